/*
 * Checked exception for an unsupported operation; the String constructor appends its argument to
 * the fixed prefix instead of replacing it.
 */
package com.calsatro.d20.common.rest.exceptions;

public class UnsupportedFunctionalityException extends Exception {

    public UnsupportedFunctionalityException() {
        super("This functionality not supported.");
    }

    public UnsupportedFunctionalityException(String s) {
        super("This functionality not supported. " + s);
    }

}
