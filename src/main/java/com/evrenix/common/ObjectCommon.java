/*
 * Static object helpers that add null checks, null-safe equality, quiet closing and exception and
 * list formatting to an inherited library class; every method stands alone and no state is kept.
 */
package com.evrenix.common;

import com.calsatro.common.ObjectLibrary;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * The com.evrenix object helpers: those of {@link ObjectLibrary}, which it inherits, and a few
 * checks and conveniences of its own.
 */
public class ObjectCommon extends ObjectLibrary {

    /**
     * Protected rather than private, so subclasses can still extend the helpers.
     */
    protected ObjectCommon() {}

    /**
     * @throws NullPointerException naming the argument, if obj is null
     */
    public static void throwIfNull(Object obj, String name) {
        if (null == obj) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean safeEquals(Object a, Object b) {
        // When a is null only another null is equal; otherwise a's own equals decides, so the
        // result can differ from safeEquals(b, a) if the two equals methods disagree.
        return (null == a) ? (null == b) : a.equals(b);
    }

    /**
     * The messages of the throwable and its causes, one per line, for showing to a user.
     */
    public static String summarizeException(Throwable t) {
        // A null throwable gives the empty string without reaching the inherited builder.
        return (null == t) ? "" : buildCollapsedExceptionMessage(t);
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                // Only IOException is swallowed; a runtime exception thrown by close still
                // propagates.
                closeable.close();
            } catch (IOException ioe) {
                // Nothing is left to do with a stream that fails to close.
            }
        }
    }

    /**
     * Joins the items with ", ".
     */
    public static String formatList(List<?> items) {
        // Delegates to the inherited two-argument formatList with the separator.
        return formatList(items, ", ");
    }
}
