/*
 * Plain stand-in for TUIOFX (a touch-table device toolkit that no registry serves): the members this program calls.
 * No TUIO device is attached here, so no touch or tangible events ever arrive.
 */
package org.tuiofx;

public final class TuioFX {

    private TuioFX() {
    }

    /** Switches on JavaFX's touch handling for every scene in this JVM. */
    public static void enableJavaFXTouchProperties() {
        System.setProperty("com.sun.javafx.touch", "true");
        System.setProperty("com.sun.javafx.multiTouch", "true");
        System.setProperty("com.sun.javafx.virtualKeyboard", "none");
    }
}
