/*
 * Static front end over one shared Log4j Logger. Each level helper first stores a marker named
 * after the calling class in a shared static field, then logs through the shared logger, so the
 * caller shows up in the marker rather than in the logger name. The int constants let log() pick a
 * helper at run time, and "severe" always goes out at Log4j's error level. Whichever class reaches
 * getLogger first, or calls initLogger last, names the logger for everyone.
 */
package com.evrenix.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

public class LoggingManager {

    /**
     * Shared by every caller; volatile so a logger set by initLogger in one thread is seen by
     * getLogger in others.
     */
    private static volatile Logger lg;
    private static transient Marker marker;

    /**
     * Only log() and initSysOutImpl compare against these values; they are never passed to Log4j
     * itself.
     */
    public static final int DEBUG = 10000;
    public static final int INFO = 20000;
    public static final int WARN = 30000;
    public static final int SEVERE = 40000;
    public static final int FATAL = 50000;

    public static void initSysOutImpl(int level) {
        // No case does anything, so the call has no effect for any level.
        switch (level) {
            case DEBUG:
                break;
            case INFO:
                break;
            case WARN:
                break;
            case SEVERE:
                break;
        }
    }

    public static boolean isLoggingEnabled(Class<?> caller, int level) {
        // Returns true for every caller and level, so a guard built on it never skips a message.
        return true;
    }

    public static synchronized void initLogger(Class<?> aClass) {
        // Replaces the shared logger for all callers, not only for aClass.
        lg = LogManager.getLogger(aClass);
    }

    // Double-checked locking; the first caller's class names the shared logger.
    public static Logger getLogger(Class<?> caller) {
        // Reading the volatile field once into a local gives the fast path a single read; only
        // when it is still null does the caller take the lock and create the logger.
        Logger ll = lg;
        if (ll == null) {
            synchronized (Logger.class) {
                initLogger(caller);
                ll = lg;
            }
        }
        return ll;
    }

    public static void warn(final Class aClass, final String msg) {
        // The marker carries the full class name, such as com.evrenix.util.History, because the
        // shared logger's own name belongs to whichever class created it.
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).warn(marker, msg);
    }

    public static void debug(final Class aClass, final String msg) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).debug(marker, msg);
    }

    public static void error(final Class aClass, final String msg) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg);
    }

    public static void info(final Class aClass, final String msg) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).info(marker, msg);
    }

    public static void fatal(final Class aClass, final String msg) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).fatal(marker, msg);
    }

    /**
     * Log4j has no severe level, so this writes at error level, the same as error().
     */
    public static void severe(final Class aClass, final String msg) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg);
    }

    /**
     * These Exception overloads behave exactly like the Throwable ones below; the compiler picks
     * them for Exception arguments as the more specific match.
     */
    public static void warn(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).warn(marker, msg, e);
    }

    public static void debug(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).debug(marker, msg, e);
    }

    public static void error(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg, e);
    }

    public static void info(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).info(marker, msg, e);
    }

    public static void fatal(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).fatal(marker, msg, e);
    }

    public static void severe(final Class aClass, final String msg, final Exception e) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg, e);
    }

    public static void warn(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).warn(marker, msg, t);
    }

    public static void debug(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).debug(marker, msg, t);
    }

    public static void error(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg, t);
    }

    public static void info(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).info(marker, msg, t);
    }

    public static void fatal(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).fatal(marker, msg, t);
    }

    public static void severe(final Class aClass, final String msg, final Throwable t) {
        marker = MarkerManager.getMarker(aClass.getName());
        getLogger(aClass).error(marker, msg, t);
    }

    /**
     * Dispatch is by exact value, so 40000 routes to severe() and lands at Log4j error level,
     * while a nearby value such as 40001 matches no case.
     */
    public static void log(Class<?> caller, int level, String msg, Throwable t) {

        switch (level) {

            case DEBUG:
                debug(caller, msg, t);
                break;
            case WARN:
                warn(caller, msg, t);
                break;
            case SEVERE:
                severe(caller, msg, t);
                break;
            case FATAL:
                fatal(caller, msg, t);
                break;
            default:
                // INFO and unknown levels
                info(caller, msg, t);
                break;

        }
    }

}
