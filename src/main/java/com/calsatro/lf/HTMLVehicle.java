/*
 * Declares an empty public class with no fields or methods.
 */
package com.calsatro.lf;

public class HTMLVehicle {
}
