/*
 * Draws a map marker at a size that shrinks with each decay tick. The marker's map coordinates are
 * converted to pixels on every paint, and the marker paints itself at that point using the app's
 * image provider.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

public class MapAnimation_FindMarker extends MapAnimation_Abstract {

    private final MapMarker _marker;

    /**
     * Measured in cells. It starts at 3, drops by one on each decay tick and is held at 1.
     */
    private int _radius;

    private static final int MAX_RADIUS = 3;
    public static final int DURATION = 600;

    public MapAnimation_FindMarker(MapMarker marker) {
        _marker = marker;
        _radius = MAX_RADIUS;
    }

    public void recognizeDecay(int millisToDecay) {
        --_radius;
        if (_radius < 1)
            _radius = 1;
    }

    public void paintImmediate(Graphics g, Dimension size) {
        Graphics2D g2 = (Graphics2D) g;

        GenericMapView mapView = accessMapView();

        int pixelsPerCell = mapView.accessState().getPixelsPerCell();

        Point toPixel = mapView.resolvePixelLocationFromMapLocation(new Point2D.Float(_marker.getX(), _marker.getY()));
        // The pixel size passed to the marker is the radius times the cell size. At 20 pixels per
        // cell that is 60, then 40, then 20 for every later frame.
        _marker.paintImmediate(g2, toPixel, _radius * pixelsPerCell, 1.0f, true, mapView.accessApp().accessImageProvider(), mapView);
    }
}
