/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.calsatro.d20.common.lf;

public class SwingFXPanel {
}
