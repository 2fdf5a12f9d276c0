/*
 * Draws a pulsing halo around either a creature footprint or a single world point. Each decay tick
 * shrinks the halo one step, and after the smallest size it jumps back to the largest. The halo
 * shape is a round rect whose corner arcs depend on the chosen style. The centre and bounds
 * objects are reused on every paint and overwritten each time, so they follow map panning and
 * zoom.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class MapAnimation_Focus extends MapAnimation_Abstract {

    /**
     * Counts down from 7 to 0, one step per decay tick, then wraps back to 7.
     */
    private int _radius;

    private static final int MAX_RADIUS = 7;
    public static final int DURATION = 1500;

    private final Point2D.Double _target;
    private final Rectangle _footprint;

    public static enum TYPE {
        ROUNDED_SQUARE,
        CIRCLE,
        SQUARE
    }

    /**
     * Transient, so it is null after deserialization. paintImmediate then treats null as
     * ROUNDED_SQUARE.
     */
    private transient TYPE _type = TYPE.ROUNDED_SQUARE;
    private final Color _c;
    private final Point _centerTarget;
    private final Rectangle _boundsTarget;

    /**
     * Point-based halo with no footprint. Its bounds come from a fixed 50-pixel box around the
     * point.
     */
    public MapAnimation_Focus(Point2D.Double target, Color c) {
        this(target, null, c);

        _type = TYPE.ROUNDED_SQUARE;
    }


    public MapAnimation_Focus(Point2D.Double mapTarget, Color c, TYPE style) {
        this(mapTarget, c);
        _type = style;
    }


    public void setType(TYPE type) {
        _type = type;
    }

    /**
     * Footprint-based halo, whose bounds are recomputed from the footprint on every paint.
     */
    public MapAnimation_Focus(Rectangle footprint, Color c) {
        this(null, footprint, c);
    }

    private MapAnimation_Focus(Point2D.Double target, Rectangle footprint, Color c) {
        _target = target;
        _footprint = footprint;
        _c = c;

        _radius = MAX_RADIUS;

        _centerTarget = new Point();

        _boundsTarget = new Rectangle();
    }

    public void recognizeDecay(int millisToDecay) {
        --_radius;
        if (_radius < 0)
            _radius = MAX_RADIUS;
    }

    public void paintImmediate(Graphics g, Dimension size) {
        // The grid scale comes from the global Rules instance, not from this animation's own map
        // view.
        int gridScale = Rules.getInstance().getAbstractApp().accessMapView().getGridScale();

        Graphics2D g2 = (Graphics2D) g;

        GenericMapView<?> mapView = accessMapView();

        if (null != _footprint) {
            mapView.applyFootprintBounds(_footprint, _boundsTarget);

            _centerTarget.setLocation(_boundsTarget.x + (_boundsTarget.width / 2), _boundsTarget.y + (_boundsTarget.height / 2));
        } else {
            // For the point form, the world point is converted to view pixels and a 50 by 50 box
            // is centred on it.
            Point2D.Double pixels = mapView.mapFromWorldToView(_target);
            _centerTarget.setLocation(pixels.x, pixels.y);

            _boundsTarget.setBounds((int) (pixels.x - 25.0D), (int) (pixels.y - 25.0D), 50, 50);
        }

        int pixelsPerCell = mapView.accessState().getPixelsPerCell() * gridScale;

        // The halo grows by a quarter cell per radius step. For example, 20 pixels per cell at
        // scale 1 gives a step of 5, so radius 7 adds 35 pixels to each side length.
        int step = pixelsPerCell / 4;

        int haloW = _boundsTarget.width + step * _radius,
                haloH = _boundsTarget.height + step * _radius;
        int haloX = _centerTarget.x - haloW / 2,
                haloY = _centerTarget.y - haloH / 2;


        // The arc divisor sets how round the corners are. With an 80-pixel halo, CIRCLE gives arcs
        // of 80 (an ellipse), ROUNDED_SQUARE gives 40, and SQUARE gives 10.
        int rounded = 2;

        if (_type == null)
            _type = TYPE.ROUNDED_SQUARE;
        switch (_type) {
            case CIRCLE:
                rounded = 1;
                break;
            case ROUNDED_SQUARE:
                rounded = 2;
                break;
            case SQUARE:
                rounded = 8;
                break;
        }

        int arcX = haloW / rounded,
                arcY = haloH / rounded;

        // The stroke is a sixth of the scaled cell size, minimum 1. For example, 20 pixels gives
        // 3.
        int strokeWidth = Math.max(1, pixelsPerCell / 6);


        g.setColor(_c);
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.drawRoundRect(haloX, haloY, haloW, haloH, arcX, arcY);
    }
}
