/*
 * Pairs a fog-of-war polygon with the shape that GenericMapView.normalize gives for it at
 * construction.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Shape;

public class FogOfWarRegion {
    public final Polygon polygon;
    public final Shape shape;

    public FogOfWarRegion(final Polygon polygon) {
        this.polygon = polygon;
        this.shape = GenericMapView.normalize( polygon );
    }
}
