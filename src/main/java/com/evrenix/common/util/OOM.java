/*
 * Converts an OutOfMemoryError into a user-visible exception whose message tells the user to
 * restart with more memory, appending an optional detail after a space.
 */
package com.evrenix.common.util;

public class OOM extends UserVisibleException {


    public OOM(OutOfMemoryError oome) {
        this(null, oome);
    }

    public OOM(String detail, OutOfMemoryError oome) {

        super(msg(detail), oome);
    }

    private static String msg(String detail) {
        String msg = "This program has run out of available memory. Please exit and try again with a higher memory setting.";
        if (null != detail) {
            msg += (" " + detail);
        }


        return msg;
    }
}
