/*
 * Starts one app subclass by class and keeps the instance in a static field, so a later exit call
 * can shut it down. appMain checks the class against the definitions, logs, creates and registers
 * the instance, then calls initApp; exit takes the instance out under the class lock, calls
 * shutdownApp and ends the JVM.
 */
package com.calsatro.common.launcher;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of a standalone app: {@link #appMain} creates the app, which sets itself up in
 * {@link #initApp()}, and {@link #exit(int)} shuts the running app down before the JVM ends.
 */
public abstract class GenericApp {
	private static final Log logger = LogFactory.getLog(GenericApp.class);

	private static GenericApp _runningApp;

	private AppDefinitions _definitions;

	protected abstract void initApp() throws Throwable;

	protected abstract void shutdownApp() throws Throwable;

	public final String getVersion() {
		return _definitions.getVersion();
	}

	/**
	 * Creates an instance of appClass, which must be one of the apps the definitions name, and
	 * initializes it.
	 */
	public static void appMain(String[] args, Class<? extends GenericApp> appClass, AppDefinitions definitions) throws Throwable {
		// Compared with Class.getName, so a nested class must be listed in its binary form, e.g.
		// "pkg.Outer$Inner".
		int index = Arrays.asList(definitions.getAppClassNames()).indexOf(appClass.getName());
		if (index < 0)
			throw new IllegalArgumentException(appClass.getName() + " is not one of the defined apps");
		logger.info("Starting " + definitions.getAppDescriptions()[index] + " " + definitions.getVersion()
				+ (args.length == 0 ? "" : " with " + Arrays.toString(args)));

		// Needs a no-argument constructor; without one, getDeclaredConstructor throws
		// NoSuchMethodException.
		GenericApp app = appClass.getDeclaredConstructor().newInstance();
		app._definitions = definitions;
		// Registered before initApp, so an exit call made during initialization still shuts this
		// app down.
		synchronized (GenericApp.class) {
			_runningApp = app;
		}
		app.initApp();
	}

	/**
	 * Shuts the running app down, if any, and ends the JVM with exitCode.
	 */
	public static void exit(int exitCode) {
		GenericApp app;
		synchronized (GenericApp.class) {
			app = _runningApp;
			// Cleared under the lock, so a second exit call does not shut the app down twice.
			_runningApp = null;
		}
		if (app != null) {
			try {
				app.shutdownApp();
			} catch (Throwable t) {
				logger.error("Error shutting down", t);
			}
		}
		// Runs even when shutdownApp threw, since that Throwable is only logged.
		System.exit(exitCode);
	}

	/**
	 * Logs the message and, when asked and a screen is available, shows it in an error dialog.
	 */
	public static void displayFatalErrorMessage(boolean showDialog, String message, Throwable t) {
		logger.fatal(message, t);
		// A headless JVM cannot show a dialog, so there the message is only logged.
		if (showDialog && !GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, message, "Fatal Error", JOptionPane.ERROR_MESSAGE);
	}
}
