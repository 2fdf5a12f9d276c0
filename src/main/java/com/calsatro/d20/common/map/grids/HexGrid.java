/*
 * Hex geometry backed by static state: setHeight and setBorders change fields that every later
 * buildHex and drawHex call reads, so all callers share them and they must be set before a grid is
 * drawn. buildHex turns a column and row into a closed hexagon path around that cell's centre, and
 * drawHex only strokes that path.
 */
package com.calsatro.d20.common.map.grids;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Draws a flat-topped hex grid. The hex height is set once with setHeight and every drawHex call
 * uses it: a hex of height h has side h / sqrt(3), columns sit one and a half sides apart, and odd
 * columns are shifted down by half a hex. Borders shrink each hex by that many pixels, leaving a
 * gap between neighbours.
 */
public final class HexGrid {

    private static double _height = 32.0;
    private static double _borders = 0.0;

    private HexGrid() {
    }

    public static void setHeight(double height) {
        _height = height;
    }

    public static double getHeight() {
        return _height;
    }

    public static void setBorders(double borders) {
        _borders = borders;
    }

    /**
     * The hex's side, which is also the distance from its centre to a corner.
     */
    public static double getSide() {
        return _height / Math.sqrt(3.0);
    }

    /**
     * Outlines the hex in column x, row y; the first hex's corner touches (0, 0).
     */
    public static void drawHex(int x, int y, Graphics2D g2) {
        g2.draw(buildHex(x, y));
    }

    public static Path2D.Double buildHex(int x, int y) {
        double side = getSide();
        double cx = side + x * side * 1.5;
        // Worked case with height 32: side ≈ 18.48, so hex (1, 0) has cx = 18.48 + 27.71 = 46.19
        // and, being in an odd column, cy = 16 + 16 = 32. Since -1 % 2 is -1, negative odd columns
        // are shifted too.
        double cy = _height / 2.0 + y * _height + ((x % 2 != 0) ? _height / 2.0 : 0.0);
        // When the borders exceed the side, the radius is held at 0, so the hex collapses to a
        // point instead of turning inside out.
        double r = Math.max(0.0, side - _borders);

        Path2D.Double hex = new Path2D.Double();
        for (int i = 0; i < 6; i++) {
            // Corners start at 0° and step by 60°, so two corners lie on the horizontal axis and
            // the top and bottom edges are flat.
            double angle = Math.toRadians(60.0 * i);
            double px = cx + r * Math.cos(angle);
            double py = cy + r * Math.sin(angle);
            if (i == 0)
                hex.moveTo(px, py);
            else
                hex.lineTo(px, py);
        }
        hex.closePath();
        return hex;
    }
}
