/*
 * Empty class with no fields, methods or supertype beyond Object.
 */
package com.calsatro.lf.gump;

public class MapView  {
}
