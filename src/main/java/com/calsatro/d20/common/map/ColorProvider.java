/*
 * Gives the color for a polygon; as a Function it can be a lambda.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.geometry.Polygon;

import java.awt.Color;
import java.util.function.Function;

public interface ColorProvider extends Function<Polygon, Color> {
}
