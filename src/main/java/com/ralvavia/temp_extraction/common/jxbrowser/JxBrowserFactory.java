/*
 * Owns one shared Chromium engine for the application and hands out browsers from it. initCore
 * builds the engine with a free remote-debugging port, a per-app cache directory and auto-detected
 * proxy, and adds a crash handler that rebuilds it. The get*Browser methods create the engine on
 * first use, open a browser and register it with the current app to record its index. All state is
 * static, so the instance setters for mode and proxy rules affect every factory and the next
 * engine built.
 */
package com.ralvavia.temp_extraction.common.jxbrowser;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.util.Util;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.ProprietaryFeature;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.net.proxy.AutoDetectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.DirectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.Proxy;
import com.teamdev.jxbrowser.net.proxy.SystemProxyConfig;
import com.teamdev.jxbrowser.net.proxy.UrlProxyConfig;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Logger;

public class JxBrowserFactory {

    private final static Logger lg = LoggingManager.getLogger(JxBrowserFactory.class);


    /**
     * Replaced, not closed, by each initCore call; null until the first one.
     */
    private static Engine engine;
    private static Proxy proxy;
    private static String path;

    /**
     * When non-null it overrides the heavy flag in initCore; set by setMode, getLightWeightBrowser
     * and getHeavyweightBrowser, and kept for later builds, including crash restarts.
     */
    private transient static RenderingMode mode;
    /**
     * Start time in milliseconds of the latest initCore, used as the last cache directory segment
     * so each engine gets a fresh data directory.
     */
    private static long count = 0L;
    /**
     * Index the app returned for the most recently registered browser, shared by all factories; -1
     * until a browser is registered.
     */
    private static int index = -1;

    /**
     * Read by setProxyMode for CUSTOM; empty until setCustomProxyRules is called.
     */
    private static String _proxyURL = "";
    private static String _exceptions = "";


    public static void initCore(final AbstractApp abstractApp, boolean heavy){
        // The mode chosen next prefers a preset static mode; otherwise heavy decides, so mode null
        // and heavy true gives HARDWARE_ACCELERATED.
        count = System.currentTimeMillis();

        /*
         * By default Chromium Browser Engine uses hardware acceleration(GPU)
         * for rendering which results in better performance. In case of problems
         * with particular PC you can switch to offscreen(CPU) rendering mode
         */
        RenderingMode mode = JxBrowserFactory.mode != null ? JxBrowserFactory.mode : (heavy ? RenderingMode.HARDWARE_ACCELERATED : RenderingMode.OFF_SCREEN);

        // first free port from 9222 upwards
        int PORT = 9222;
        // If 9222 and 9223 are taken, the debugging port becomes 9224.
        while (!Util.CheckForAvailablePort(PORT)){
            PORT++;
        }

        Path cachePath;
        // Without an app all engines share cache/psa under the working directory; with one the
        // path is cache/role/username/start-millis, so two builds for one user in different
        // milliseconds never share a directory.
        if(abstractApp == null){
            cachePath = Paths.get(System.getProperty("user.dir"), "cache", "psa");
        }else{
            cachePath = Paths.get(System.getProperty("user.dir"), "cache", abstractApp.accessRole(), abstractApp.accessUsername(), String.valueOf(count));
        }

        engine = Engine.newInstance(EngineOptions.newBuilder(mode)
                .disableWebSecurity()
                .disableSandbox()
                .disableChromiumTraffic()
                .language(Language.ENGLISH_US)
                .enableAutoplay()
                .allowFileAccessFromFiles()
                .enableProprietaryFeature(ProprietaryFeature.AAC)
                .enableProprietaryFeature(ProprietaryFeature.H_264)
                .enableProprietaryFeature(ProprietaryFeature.WIDEVINE)
                .userDataDir(cachePath)
                .addSwitch("--enable-begin-frame-scheduling")
                .remoteDebuggingPort(PORT)
                .build());

        // Each new engine starts with auto-detected proxy settings until setProxyMode changes
        // them.
        proxy = engine.proxy();
        proxy.config(AutoDetectProxyConfig.newInstance());

        engine.on(EngineCrashed.class, event -> {
            int exitCode = event.exitCode();
            lg.error("Chromium/JxBrowser engine crashed with exit code: " + exitCode + ". Attempting restart");
            // Rebuilds only if the engine reports closed, through initCore(abstractApp), so heavy
            // is false unless a static mode is set.
            if(engine.isClosed()) {
                initCore(abstractApp);
            }
        });

        engine.on(EngineClosed.class, event -> {
            lg.info("JxBrowser engine closed normally.");
            if(abstractApp != null && abstractApp.accessPreferences().accessBoolean("enableBrowserLayers")){
            }
        });

        initBrowser();
        lg.debug("JxBrowser core initialized");
    }

    public static void initCore(AbstractApp abstractApp){
        // With no static mode set, this falls back to OFF_SCREEN.
        initCore(abstractApp, false);
    }

    /**
     * Allow manual setting of rendering mode
     * @param mode RenderingMode.OFF_SCREEN | RenderingMode.HARDWARE_ACCELERATED
     */
    public void setMode(RenderingMode mode) {
        // Writes the static field through the instance, so it affects all factories and the next
        // engine built, not one already running.
        this.mode = mode;
    }

    public static Engine getEngine(){
        return engine;
    }

    public int getIndex(){
        // Static value: the latest browser registered by any factory, not necessarily the
        // caller's.
        return index;
    }


    /**
     * Hook for browser configuration; currently does nothing
     */
    public static void initBrowser(){
    }

    /**
     * Allows for setting custom proxy rules with URL directives
     * @param proxyURL Full web address of proxy server i.e. https://proxy.example:3128
     * @param exceptions Exceptions for which the proxy should be ignored (use ; to separate) i.e. 203.0.113.*
     */
    public void setCustomProxyRules(String proxyURL, String exceptions){
        // Only stores the values; they take effect when setProxyMode is later called with CUSTOM.
        _proxyURL = proxyURL;
        _exceptions = exceptions;
    }

    /**
     * getMode returns 0 to 4 in declaration order; setProxyMode switches on the constants, not on
     * these numbers.
     */
    public enum PROXY_MODE{

        AUTO_DETECT(0),
        DIRECT(1),
        PAC(2),
        SYSTEM(3),
        CUSTOM(4);

        private int mode;
        PROXY_MODE(int mode){
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    public static void setProxyMode(PROXY_MODE mode){
        // Requires an existing engine. PAC leaves the current proxy configuration in place.
        Proxy proxy = getEngine().proxy();
        switch (mode){
            case AUTO_DETECT:
                proxy.config(AutoDetectProxyConfig.newInstance());
                break;
            case DIRECT:
                proxy.config(DirectProxyConfig.newInstance());
                break;
            case PAC:
                break;
            case SYSTEM:
                proxy.config(SystemProxyConfig.newInstance());
                break;
            case CUSTOM:
                proxy.config(CustomProxyConfig.newInstance(_proxyURL, _exceptions));
                break;
            default:
                proxy.config(UrlProxyConfig.newInstance(_proxyURL));
        }
    }


    public static Browser getLightWeightSwingBrowser(){
        Browser browser;
        try {
            // Builds the engine with heavy false when none exists; an init failure is logged and
            // browser creation is still attempted, and an IllegalStateException from newBrowser is
            // logged and gives null.
            if (engine == null) {
                System.out.println("init core with heavy as false");
                initCore(Rules.getInstance().getAbstractApp(), false);
            } else {
                initBrowser();
            }
        }catch (Exception x){
            lg.error(JxBrowserFactory.class, x);
        }
        try {
            browser = engine.newBrowser();

            // Without an app the browser is returned unregistered and index keeps its previous
            // value.
            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);

            }
            return browser;
        }catch (IllegalStateException ise){
            lg.error(JxBrowserFactory.class, ise);
        }
        return null;
    }

    public static Browser getHeavyweightSwingBrowser(){
        Browser browser;
        try {
            // An init failure triggers one more initCore. If newBrowser then throws
            // IllegalStateException, the engine is rebuilt through initCore(app), which passes
            // heavy false, and the new browser is unmuted before registering; exceptions in that
            // retry reach the caller.
            if (engine == null) {
                initCore(Rules.getInstance().getAbstractApp(), true);
            } else {
                initBrowser();
            }
        }catch (Exception ae){
            initCore(Rules.getInstance().getAbstractApp(), true);
        }
        try {
            browser = engine.newBrowser();

            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);
            }
            return browser;
        }catch (IllegalStateException ise){
            initCore(Rules.getInstance().getAbstractApp());
            browser =  engine.newBrowser();
            browser.audio().unmute();
            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);

            }
            return browser;
        }
    }

    public static Browser getLightWeightBrowser(){
        lg.info("Creating OFF_SCREEN browser instance.");
        // Set before any engine is built, so this engine and later ones render OFF_SCREEN
        // regardless of heavy; the retry path matches getHeavyweightSwingBrowser.
        mode = RenderingMode.OFF_SCREEN;
        Browser browser;
        try {
            if (engine == null) {
                initCore(Rules.getInstance().getAbstractApp());
            } else {
                initBrowser();
            }
        }catch (Exception ae){
            initCore(Rules.getInstance().getAbstractApp());
        }
        try {
            browser = engine.newBrowser();

            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);

            }
            return browser;
        }catch (IllegalStateException ise){
            initCore(Rules.getInstance().getAbstractApp());
            browser =  engine.newBrowser();
            browser.audio().unmute();
            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);

            }
            return browser;
        }
    }

    public static Browser getHeavyweightBrowser(){
        lg.info("Creating HARDWARE_ACCELERATED browser instance.");
        // As getLightWeightBrowser, but the mode kept for later builds is HARDWARE_ACCELERATED.
        mode = RenderingMode.HARDWARE_ACCELERATED;
        Browser browser;
        try {
            if (engine == null) {
                initCore(Rules.getInstance().getAbstractApp());
            } else {
                initBrowser();
            }
        }catch (Exception ae){
            initCore(Rules.getInstance().getAbstractApp());
        }
        try {
            browser = engine.newBrowser();

            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);
            }
            return browser;
        }catch (IllegalStateException ise){
            initCore(Rules.getInstance().getAbstractApp());
            browser =  engine.newBrowser();
            browser.audio().unmute();
            if(Rules.getInstance().getAbstractApp() != null){
                index = Rules.getInstance().getAbstractApp().registerBrowser(browser);
            }
            return browser;
        }
    }




}
