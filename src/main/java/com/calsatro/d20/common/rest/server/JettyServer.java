/*
 * Starts an embedded Jetty server from the constructor, trying one port after another until one
 * binds. Each attempt chains three handlers: static files from the campaign RES directory, a
 * redirect from "/" to "/index.html", and a servlet context running a Spring DispatcherServlet
 * whose context scans com.calsatro.d20. After the server starts, the AbstractApp is pushed into
 * the named Spring beans and into every mapper that implements RequiresApp. A port conflict moves
 * on to the next port, while any other failure ends the attempts and is only logged.
 */
package com.calsatro.d20.common.rest.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.rest.controller.CreatureREST;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;
import com.calsatro.d20.common.rest.mapping.mappers.api.RequiresApp;
import com.calsatro.d20.common.rest.service.AdditionalDataService;
import com.calsatro.d20.common.rest.service.CreatureService;
import com.calsatro.d20.common.rest.service.GameLogService;
import com.calsatro.d20.common.rest.service.ImageService;

import java.io.IOException;
import java.net.BindException;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RedirectRegexRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.rewrite.handler.RewritePatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteRegexRule;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * It provides with configuration for Jetty server with all additional components.
 * It allows to set default port/location of application location/contex path.
 * it uses similar to app-base view implementation with {@link RewriteHandler}.
 */
public class JettyServer {
	
	private static final Logger logger = LoggingManager.getLogger(JettyServer.class);
	
	private static final int DEFAULT_PORT = 8090;
	
	private static final String CONTEXT_PATH = "/";
	
	
	private static final String CONFIG_LOCATION_PACKAGE = "com.calsatro.d20";
	
	private static final String MAPPING_URL = "/";
	
	private static final String WEBAPP_DIRECTORY = "webapp";
	
	private AbstractApp abstractApp;
	
	/**
	 * Replaced on every attempt by getWebApplicationContext. It stays null if the first attempt
	 * fails before the servlet context is built.
	 */
	private WebApplicationContext applicationContext;
	
	public WebApplicationContext accessWebApplicationContext(){
	  return this.applicationContext;
	}
	
	public JettyServer(AbstractApp app) {
		this.abstractApp = app;
		
		// A configured port of 0 means the default. For example, 0 gives 8090, so ports 8090 to
		// 8110 (21 in all, since maxport is inclusive) are tried.
		int port = app.getJettyPort()!=0?app.getJettyPort():DEFAULT_PORT;
				
			int maxport = port + 20;
			boolean ok = false;
			try {
				// port++ hands the current value to the attempt before advancing. The loop ends on
				// the first success or when an exception escapes, and it returns silently if all
				// 21 ports conflict.
				while (!ok && port <= maxport)
					ok = startJetty(port++);
	
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
	}

	private boolean startJetty(int port) throws Exception {
	    
		Server server = new Server(port);
		logger.info("Starting jetty server at port " + port);
	    
    // Set before the start succeeds, so after a failed attempt the app holds that attempt's port
    // until the next attempt overwrites it.
    abstractApp.setJettyPort(port);
    
		HandlerList handlers = new HandlerList();
		
		RewriteHandler rewrite = new RewriteHandler();
		rewrite.setRewriteRequestURI(true);
		rewrite.setRewritePathInfo(false);
		rewrite.setOriginalPathAttribute(".");
		
    RedirectPatternRule redirect = new RedirectPatternRule();
    redirect.setPattern(".");
    redirect.setLocation("./index.html");
    rewrite.addRule(redirect);
    
    RewritePatternRule oldToNew = new RewritePatternRule();
    oldToNew.setPattern(".");
    oldToNew.setReplacement("./index.html");
    rewrite.addRule(oldToNew);

    RewriteRegexRule reverse = new RewriteRegexRule();
    reverse.setRegex("/([^/]*)/(.*)");
    reverse.setReplacement("/$2/$1");
    rewrite.addRule(reverse);        

		// The handlers are tried in this order, and each runs only while the request is still
		// unhandled. Files found in the campaign directory are therefore served before Spring sees
		// the request.
		handlers.setHandlers(new Handler[] { 
				this.createResourceHandler(),   //just browse resources by jetty embedded server directly
				getRedirectHandler(),           //handler specific for spring requests. Handler is the same for jetty and spring (in chain)
				getServletContextHandler() });  //spring handler
		
		server.setHandler(handlers);
		
		// A hook is added on every attempt, including failed ones. Each hook stops its server only
		// if that server is still started.
		addRuntimeShutdownHook(server);
		
		try {
			server.start();
			
			// Must follow start, because the ContextLoaderListener refreshes the Spring context
			// only during startup, so the beans do not exist before then. A failure here, such as
			// a missing bean, is not a port conflict, so it stops the server and ends the port
			// loop.
			injectAppInstance();

			logger.info("Server started at port " + port);
			return true;
		} catch (Exception e) {
			server.stop(); // frees the threads the failed start took, before the next port is tried
			// The BindException may arrive wrapped in another exception, which is why the whole
			// cause chain is checked.
			if (!isPortConflict(e))
				throw e;
			logger.debug("Failed to start server due to conflicting ports! " + port);
			return false;
		}
	}

	/**
	 * For example, an IOException whose cause is a BindException returns true. A chain with no
	 * BindException ends at null and returns false.
	 */
	private static boolean isPortConflict(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof BindException)
				return true;
		return false;
	}

private Handler getRedirectHandler() {
	RewriteHandler rewrite = new RewriteHandler();
	rewrite.setRewriteRequestURI(true);
	rewrite.setRewritePathInfo(true);
	
	RedirectRegexRule redirectRoot = new RedirectRegexRule();
	// Matches only the bare root path, which gets a client redirect. All other paths pass on to
	// the Spring handler.
	redirectRoot.setRegex("^/$");
	redirectRoot.setReplacement("/index.html");
	rewrite.addRule(redirectRoot);
	
	return rewrite;
}

/**
 * Method which sets resource base directory to application resource hold folder (% campaign dir %)
 */
	private ResourceHandler createResourceHandler() {
		ResourceHandler resource_handler = new ResourceHandler();
		resource_handler.setResourceBase(abstractApp.accessCampaign().getRES().getAbsolutePath());
		// A directory with no index.html gets a file listing instead of falling through to Spring.
		resource_handler.setDirectoriesListed(true);
		resource_handler.setWelcomeFiles(new String[]{ "./index.html" });
		return resource_handler;
	}
	/**
	 * This method obtains classes and interfaces that depends on {@link AbstractApp} instance and sets it
	 */
	private void injectAppInstance(){
	  ((CreatureREST)applicationContext.getBean("creatureREST")).setAbstractApp(abstractApp);
	  ((CreatureService)applicationContext.getBean("creatureService")).setAbstractApp(abstractApp);
	  ((AdditionalDataService)applicationContext.getBean("additionalDataService")).setAbstractApp(abstractApp);
	  ((ImageService)applicationContext.getBean("imageService")).setAbstractApp(abstractApp);
	  ((GameLogService)applicationContext.getBean("gameLogService")).setAbstractApp(abstractApp);
	  injectAppToMappers();
	}

	private void injectAppToMappers() {
	  @SuppressWarnings("unchecked")
    Map<String, Mapper> mappers = (Map<String, Mapper>) applicationContext.getBean("fieldsMappers");
	  for(Mapper mapper : mappers.values())
	    if(mapper instanceof RequiresApp)
	      ((RequiresApp)mapper).setAbstractApp(abstractApp);
	}
	
	private ServletContextHandler getServletContextHandler() throws IOException {
		
        ServletContextHandler contextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// ClassPathResource.getURI throws if "webapp" is not on the classpath. This happens
		// outside startJetty's try, so it ends all port attempts.
		contextHandler.setResourceBase(new ClassPathResource(WEBAPP_DIRECTORY).getURI().toString());
		contextHandler.setContextPath(CONTEXT_PATH);
        WebApplicationContext webAppContext =  getWebApplicationContext();
        DispatcherServlet dispatcherServlet = new DispatcherServlet(webAppContext);
        ServletHolder springServletHolder = new ServletHolder("mvc-dispatcher", dispatcherServlet);
        // One context serves both the dispatcher and the listener that refreshes it. Mapping "/"
        // sends every request reaching this handler to Spring.
        contextHandler.addServlet(springServletHolder, MAPPING_URL);
        contextHandler.addEventListener(new ContextLoaderListener(webAppContext));
        
		return contextHandler;
	}

	private WebApplicationContext getWebApplicationContext() {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		// A location that is not a class name is scanned as a package, so every annotated
		// component under com.calsatro.d20 is picked up.
		context.setConfigLocation(CONFIG_LOCATION_PACKAGE);
		this.applicationContext = context;
		return context;
	}

	private void addRuntimeShutdownHook(final Server server) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				if (server.isStarted()) {
					server.setStopAtShutdown(true);
					try {
						server.stop();
					} catch (Exception e) {
						logger.error("Error while stopping jetty server: " + e.getMessage(), e);
					}
				}
			}
		}));
	}
}
