/*
 * Keeps the in-memory set of web extensions, loaded once from an XML preference file at
 * construction and written back both on demand and by a JVM shutdown hook. Loading merges the
 * built-in defaults into the saved set, or uses the defaults alone when no file exists. create,
 * remove and update notify the listeners synchronously on the calling thread, and only create also
 * saves.
 */
package com.calsatro.d20.common.extensions.web.manager;

import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public class WebExtensionsManager
{
	/**
	 * Built-in entries added at class load. They form the whole set when no preference file exists
	 * and are merged into an imported set otherwise.
	 */
	private final static Set<WebExtension> defaultExtensions = new HashSet<>();
	private Logger lg = LoggingManager.getLogger(WebExtensionsManager.class);

	static
	{
		defaultExtensions.add(new WebExtension("Tabletop Guide", "https://guide.example", true, true));
		defaultExtensions.add(new WebExtension("Discord", "https://discordapp.com/channels/@me", false, true));
		defaultExtensions.add(new WebExtension("SyrinScape", "https://www.syrinscape.com/online/master/#/", false, true));
	}

	/**
	 * Import and every export resolve this same file.
	 */
	public static File definePrefFile(AbstractApp app)
	{
		return new File(app.getFixedPrefFolder(), "web_extensions.xml");
	}

	private Set<WebExtension> extensions;
	private final CommonXMLExporter<Set<WebExtension>> exporter;
	private List<ExtensionUpdatesListener> listeners = new ArrayList<>();

	public List<ExtensionUpdatesListener> getListeners()
	{
		return listeners;
	}

	private AbstractApp abstractApp;

	public WebExtensionsManager(AbstractApp app)
	{
		abstractApp = app;
		extensions = new HashSet<>();
		exporter = new CommonXMLExporter<>();
		// Must run after extensions and exporter are assigned, because the import fills extensions
		// through exporter.
		initExporter(app);
	}

	private void initExporter(AbstractApp app)
	{
		//import
		importExtensions(app);

		//save hook
		Runtime.getRuntime()
			   .addShutdownHook(getSaveThread(app));
	}

	private Thread getSaveThread(AbstractApp app)
	{
		// Each call builds a new thread. Export failures are logged, not thrown, so neither save
		// nor shutdown is interrupted.
		return new Thread(() ->
						  {
							  try
							  {
								  exporter.exportToXML(this.extensions, definePrefFile(app));
							  }
							  catch (Exception e)
							  {
								  lg.error(e);
							  }
						  });
	}

	/**
	 * Writes asynchronously and returns before the file is written.
	 */
	public void save()
	{
		getSaveThread(abstractApp).start();
	}

	private void importExtensions(AbstractApp app)
	{
		try
		{
			File file = definePrefFile(app);
			if (file.exists())
			{
				Set<WebExtension> imported = exporter.importFromXML(definePrefFile(app));
				// A default is added only when absent from the import, so where a saved entry
				// equals a default under WebExtension.equals, the saved instance is kept.
				for (WebExtension ext : defaultExtensions)
				{
					if (!imported.contains(ext))
						extensions.add(ext);
				}
				extensions.addAll(imported);
			}
			else extensions.addAll(defaultExtensions);
		}
		catch (UserVisibleException e)
		{
			e.printStackTrace();
			// A failed import leaves the set empty, without the defaults.
			extensions.clear();
		}
	}

	public Set<WebExtension> getExtensions()
	{
		return extensions;
	}

	public AbstractApp getAbstractApp()
	{
		return abstractApp;
	}

	/**
	 * Only notifies listeners; the set is not changed and nothing is saved.
	 */
	public void update(WebExtension web)
	{
		listeners.forEach(el -> el.update(web));
	}

	public boolean remove(WebExtension web)
	{
		// Listeners hear only of actual removals. The file is not rewritten here, so the removal
		// persists at the next save or at shutdown.
		if (extensions.remove(web))
		{
			listeners.forEach(el -> el.delete(web));
			return true;
		}
		return false;
	}

	public WebExtension create(String name, String link, Long uin, boolean heavy, boolean selected)
	{
		WebExtension web;
		// A null uin picks the constructor without one.
		if (uin == null)
		{
			web = new WebExtension(name, link, selected, heavy, false);
		}
		else
		{
			web = new WebExtension(name, link, uin, selected, heavy, false);
		}
		extensions.add(web);
		save();
		listeners.forEach(el -> el.create(web));
		return web;
	}
}
