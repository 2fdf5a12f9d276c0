/*
 * Starts the desktop application and holds app-wide constants. main calls init, which loads AWT
 * and sets up error capture, console logging and the JavaFX runtime through a JFXPanel. It then
 * tries Steam, sets system properties, registers XStream aliases and the look and feel, applies an
 * optional launch file, forces the en_US locale, and builds and shows the main frame. A failure in
 * that sequence is logged as a warning (SilentInitException) or as fatal with an error dialog, and
 * then ends in doExit(-1). doExit is the shared shutdown path: it stops error capture, deletes the
 * cache folder, then exits JavaFX and the JVM.
 */
package com.calsatro.d20;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.Segment;
import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.mac.MacHandler;
import com.calsatro.d20.common.util.XML;
import com.calsatro.lf.SwingSafe;
import com.calsatro.util.ErrCaptureStream;
import com.sengent.common.control.exception.InitializationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public final class D20 {
    private static final Logger lg = LoggingManager.getLogger(D20.class);

    public static final String PRODUCT_NAME = "D20PRO";
    public static final String PRODUCT_NAME_MARKETPLACE = "D20PRO Marketplace";
    public static String VERSION = "3.10.28";
    public static boolean VERSION_IS_BETA = false;
    public static boolean ALLOW_EXPORT = true;

    public static final String TRIAL_HANDSHAKE = "TrialSuccessTS";

    public static final String TRIAL_HANDSHAKE2 = "TrialSuccessTS2";

    public static final String TRIAL_HANDSHAKE3 = "TrialSuccessTS3";

    public static final String SUPPORT_EMAIL = "contact@vendor.example";

    private static final String LOG4J_FILENAME = "log4j.prp";

    public static final String COMMENT = "#";

    public static final String GUEST_LICENSE_NAME = "Guest";

    public static final CountDownLatch latch = new CountDownLatch(1);

    public interface ExitCode {
        int NORMAL = 0;

        int CANT_APP_INIT = -3;

        int READ_ONLY_FILESYSTEM = -7;
    }

    public interface FileExtension {
        String CTR = "d20_ctr";
        String MAP = "d20_map";
        String HANDOUT = "d20_handout";
        String PLUGIN = "d20_plugin";
        String MARKER = "markers";
        String STATUS = "status";
        String FEATURE = "d20_feature";
        String POOL = "d20_pool";
        String CTS = "d20_cts";
        String FEATURE_TRIGGER = "d20_trigger";
        String SCRIPT = "d20_script";
        String DD2VTT = "dd2vtt";
    }

    private D20() {
    }

    /**
     * Sets logging and Java2D properties, then installs a log4j setup built in code: one console
     * appender named stdout attached to a root logger at ERROR. Under this setup, the info and
     * debug lines that init writes afterwards fall below the root level and are not printed.
     */
    public static void initLog4J() {
        System.setProperty("log4j1.compatibility", "true");
        // Disables message lookups in log4j
        System.setProperty("log4j2.formatMsgNoLookups", "true");

        // Fixes the Java2D UI scale at 2 instead of deriving it from the display.
        System.setProperty("sun.java2d.uiScale.enabled", "true");
        System.setProperty("sun.java2d.uiScale", "2");

        String pathAndName = D20LF.Pth.res() + LOG4J_FILENAME;

        File f = new File(pathAndName);

        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();

        AppenderComponentBuilder console = builder.newAppender("stdout", "Console");


        builder.add(console);

        RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.ERROR);
        rootLogger.add(builder.newAppenderRef("stdout"));

        builder.add(rootLogger);
        org.apache.logging.log4j.core.config.Configurator.initialize(builder.build());
    }

    public static void initAWT() {
        // Forces the AWT toolkit to load; init calls this before anything else.
        Toolkit.getDefaultToolkit();
    }

    /**
     * Runs on the JavaFX thread, so the runtime must already be up; constructing the JFXPanel
     * passed in is what starts it.
     */
    public static void initJFX(JFXPanel fxPanel) throws InterruptedException {
        Platform.runLater(() -> {
            Scene scene = new Scene(new Group());
            fxPanel.setScene(scene);
        });
    }

    /**
     * Registers XML element names for map geometry. Nested and library classes get explicit names
     * below, e.g. Point2D.Double is written as Point2D and Polygon.Types as PolygonType.
     */
    private static void initXstream() {
        {
            Class<?>[] types = new Class<?>[]{
                    Polygon.class,
                    Knot.class,
                    Segment.class,
                    Light.class
            };
            XML.simpleAlias(types);
        }

        // manual types
        XML.alias("Point2D", Point2D.Double.class);
        XML.alias("PolygonType", Polygon.Types.class);
        XML.alias("EdgeType", Segment.EdgeType.class);
        XML.alias("FeatureEffect", FeatureEffect.class);
    }

    /**
     * A SteamException or a false init result is ignored, so startup goes on without Steam;
     * callbacks run once, and only when the Steam client reports it is running.
     */
    private static void initSteam() {
        try {
            SteamAPI.loadLibraries();

            if (!SteamAPI.init()) {
            }
        } catch (SteamException e) {
        }
        if (SteamAPI.isSteamRunning()) {
            SteamAPI.runCallbacks();
        }
        //Don't put other steam init code here, only startup
    }

    /**
     * Sets en_US as the default locale and in the user.language and user.country properties,
     * whatever the host uses.
     */
    private static void initLocale() {
        Locale us = new Locale("en", "US");
        Locale.setDefault(us);
        System.setProperty("user.language", "en");
        System.setProperty("user.country", "US");
    }

    private static void init(String[] args) throws InitializationException {
        initAWT();

        ErrCaptureStream.registerErrorCaptureLogging();

        initLog4J();
        // Keeps the JavaFX runtime alive when its last window closes; it is set a second time just
        // before the frame is built.
        Platform.setImplicitExit(false);

        // JFXPanel is a Swing component, so it is created on the event thread; creating it starts
        // JavaFX, and initJFX then gives it an empty scene. This is posted, not awaited, so init
        // goes on at once.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFXPanel panel = new JFXPanel();
                try {
                    D20.initJFX(panel);
                } catch (Exception e) {
                    D20.lg.error("Failed to initialize JavaFX: " + e.getMessage());
                }
            }
        });

        // Any exception from Steam setup is swallowed so it cannot abort startup.
        try {
            // Start the Steam API
            initSteam();
        } catch (Exception e) {
        }

        // configure JxBrowser
        System.setProperty("jxbrowser.license.key", "JXBROWSER_LICENSE_KEY");
        System.setProperty("jxbrowser.jsaccessible.off", "true");

        // PdfBox: use pure Java CMYK conversion
        System.setProperty("org.apache.pdfbox.rendering.UsePureJavaCMYKConversion", "true");

        lg.info("D20PRO version: " + VERSION);
        lg.info("Java version: " + System.getProperty("java.version", "?") + "/" + System.getProperty("os.arch"));
        lg.info("Operating System: " + System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
        lg.info("Path: " + System.getProperty("user.dir"));
        lg.info("Java Path: " + System.getProperty("java.home"));

        // Log JVM arguments
        List<String> aList = ManagementFactory.getRuntimeMXBean().getInputArguments();
        for(String val : aList) {
            lg.info("Params: " + val);
        }

        // Dumps every system property, one per line, at debug level.
        lg.debug("System Properties:\n" + ObjectLibrary.formatCollection(System.getProperties().entrySet(), "\n"));

        initXstream();

        LAF.initLookAndFeel();

        // A launch file named in the arguments becomes connection and auto-logon system
        // properties, set here before the main frame is built below.
        String launchFile = extractLaunchFile(args);
        lg.debug("Launch file: " + launchFile);
        if (null != launchFile) {
            processLaunchFile(launchFile);
        }

        initLocale();

        System.setProperty("sun.java2d.d3d", "false");
        System.setProperty("sun.java2d.dpiaware", "true");
        System.setProperty("sun.java2d.opengl", "true");
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        System.setProperty("java.net.preferIPv4Stack", "true");

        // Disables implicit exiting of FX
        Platform.setImplicitExit(false);

        JFrame f = new LiveFrameWRP().buildFrame();

        f.setIconImages(LAF.Icons.frame());

        // Passing null centres the frame on the screen.
        f.setLocationRelativeTo(null);

        MacHandler.initialize(new MacHandler.LiveAppAdapter(f));

        // The frame is shown through SwingSafe.runWait from this main thread rather than by
        // calling setVisible directly here.
        SwingSafe.runWait(new SafeRunnable("init") {
            @Override
            protected void safeRun() {
                f.setVisible(true);
            }
        });
    }

    /**
     * Builds an undecorated black panel with the version label on top, the product image in the
     * middle and a Loading... label below, then packs, centres and shows it. The caller gets the
     * frame back and must dispose of it; showSimpleDialog uses a new one as its dialog owner.
     */
    public static JFrame buildAndShowSplashWindow() {
        JLabel label = D20LF.L.labelCommon("Loading...", 12);
        label.setForeground(D20LF.C.onBlack());

        JPanel area = LAF.Area.color(Color.BLACK);
        area.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        area.add(D20LF.L.version(), BorderLayout.NORTH);
        area.add(new JLabel(new ImageIcon(LAF.Icons.product())), BorderLayout.CENTER);
        area.add(label, BorderLayout.SOUTH);

        JPanel wrap = new JPanel(new BorderLayout());
        wrap.add(area, BorderLayout.CENTER);
        wrap.setBorder(BorderFactory.createRaisedBevelBorder());

        JFrame splash = new JFrame(PRODUCT_NAME);
        splash.setIconImages(LAF.Icons.frame());

        splash.setUndecorated(true);
        splash.getContentPane().add(wrap);
        splash.pack();
        splash.setLocationRelativeTo(null);
        splash.setVisible(true);

        return splash;
    }

    /**
     * Marks an expected startup failure: main logs it as a warning and exits with -1 without the
     * error dialog.
     */
    @SuppressWarnings("serial")
    public static class SilentInitException extends InitializationException {
        public SilentInitException(String message) {
            super(message);
        }

        public SilentInitException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Shows an error over a new splash frame. JOptionPane.createDialog returns a modal dialog, so
     * setVisible blocks until the user dismisses it, and main calls doExit only afterwards.
     */
    private static void showSimpleDialog(String msg, String title) {
        JOptionPane pane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE);

        JDialog dlg = pane.createDialog(buildAndShowSplashWindow(), title);
        try {
            // Centre the dialog on the screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension size = dlg.getSize();
            // For a 1920x1080 screen and a 400x150 dialog this gives 960 - 200 = 760 and 540 - 75
            // = 465.
            dlg.setLocation(screenSize.width / 2 - size.width / 2,
                    screenSize.height / 2 - size.height / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dlg.setVisible(true);
    }

    /**
     * On success main just returns and the visible frame keeps the app running; every failure path
     * ends in doExit(-1).
     */
    public static final void main(String[] args) {
        boolean success = false;

        try {
            init(args);
            success = true;
        } catch (SilentInitException sie) {
            lg.warn("Failed to initialize", sie);
        } catch (Throwable t) {
            lg.fatal("Unexpected throwable initializing app", t);

            showSimpleDialog("Failed to initialize.\n" + ObjectLibrary.buildCollapsedExceptionMessage(t), "Error");
        }

        if (!success) {
            doExit(-1);
        }
    }

    /**
     * Joins all arguments with spaces and returns the trimmed text after the executable name held
     * in exec, which includes a trailing space. For arguments ending in that name followed by
     * game.xml, the result is game.xml; a path split over several arguments is rejoined with
     * single spaces. Without the marker, or with nothing after it, the result is null.
     */
    private static String extractLaunchFile(String[] args) {
        String rtn = null;
        if (args.length == 0) {
            lg.debug("No command line args");
        } else {
            // Get args and flatten
            String flattenedArgs = ObjectLibrary.formatArray(args, " ");
            lg.debug("Command line args: " + flattenedArgs);
            int index;

            // Windows case (executable is passed in)
            String exec = "D20PRO.exe ";
            index = flattenedArgs.indexOf(exec);
            if (index >= 0) {
                String remainder = flattenedArgs.substring(index + exec.length()).trim();
                if (!remainder.isEmpty()) {
                    rtn = remainder;
                }
            }
        }
        return rtn;
    }

    /**
     * Keys read from the launch XML by processLaunchFile.
     */
    static public class LaunchKey {
        public static final String ALIAS = "alias";
        public static final String IP = "IP";
        public static final String PASSWORD = "password";
        public static final String PORT = "port";
        public static final String HTTP_PORT = "http_port";
    }

    /**
     * Reads five keys from the launch XML; if any is missing it returns without setting a
     * property, so a partial file has no effect. Otherwise it copies them into d20Pro.* system
     * properties and sets App and Autologon.
     */
    private static void processLaunchFile(String filename) {
        try {
            XMLConfiguration config = new XMLConfiguration(filename);

            String alias = config.getString(LaunchKey.ALIAS);
            String IP = config.getString(LaunchKey.IP);
            String password = config.getString(LaunchKey.PASSWORD);
            String port = config.getString(LaunchKey.PORT);
            String httpPort = config.getString(LaunchKey.HTTP_PORT);

            lg.info(LaunchKey.ALIAS + ": " + alias);
            lg.info(LaunchKey.IP + ": " + IP);
            // Only whether a password exists is logged, never its value.
            lg.info(LaunchKey.PASSWORD + ": " + (null == password ? null : "****"));
            lg.info(LaunchKey.PORT + ": " + port);
            lg.info("http port: " + httpPort);

            // Perform basic validation of file
            if (null == alias) return;
            if (null == IP) return;
            if (null == password) return;
            if (null == port) return;
            if (null == httpPort) return;

            // Process uses system properties. Write to them
            System.setProperty("d20Pro.alias", alias);
            System.setProperty("d20Pro.IP", IP);
            System.setProperty("d20Pro.port", port);
            System.setProperty("d20Pro.password", password);
            System.setProperty("d20Pro.http_port", httpPort);

            System.setProperty("App", "PC");
            System.setProperty("Autologon", "true");
        } catch (ConfigurationException ce) {
            lg.warn("Failed to parse XML", ce);
        }
    }

    /**
     * Lower-cases the user name, so GM and gm both map to key_gm.dat in the licenses folder; a
     * null name throws NullPointerException.
     */
    public static File getDLCKeyFile(String username) {
        return new File(D20LF.Pth.licenses(), "key_" + username.toLowerCase() + ".dat");
    }

    /**
     * Relative path, so it resolves against the working directory.
     */
    public static File getUserDir() {
        return new File("user");
    }

    public static void doShutdownStream() {
        ErrCaptureStream.shutdownErrorCaptureLogging();
    }

    /**
     * Stops error capture first, then deletes the cache folder under the working directory,
     * ignoring failures, then ends JavaFX and finally the JVM with the given code.
     */
    public static void doExit(int exitCode) {
        D20.doShutdownStream();

        //delete the cache on exit
        File cache = new File(System.getProperty("user.dir") + "/cache/");
        try {
            FileUtils.deleteDirectory(cache);
        } catch (IOException e) {
            // not important
        }

        // end FX manually
        Platform.exit();

        System.exit(exitCode);
    }

    /**
     * Boolean.getBoolean is true only when the system property DevOff equals true, ignoring case,
     * e.g. -DDevOff=true; an absent or other value gives false.
     */
    public static boolean isOfflineMode() {
        return Boolean.getBoolean("DevOff");
    }

    /**
     * Runs the Swing event-thread check and then the JavaFX application-thread check.
     */
    public static void throwIfGUIThread() {
        SwingSafe.throwIfEventThread();
        JFXThread.throwIfApplicationThread();
    }

}
