/*
 * Rebuilds an Area's outline from its path iterator, one closed sub-path at a time, in a fixed
 * 1000-point buffer. Each point within 0.00001 on both axes of the last kept point is dropped, and
 * each sub-path whose shoelace area is at most 0.01 is skipped. The result is a new Area only when
 * something was removed; otherwise, or on input the code cannot handle, the caller's Area comes
 * back unchanged. pathArea reuses the same buffer to total sub-path areas. Calls on one instance
 * share _buffer, _coords and _path, so they must not overlap.
 */
package com.calsatro.d20.common.geometry;

import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;

import org.apache.logging.log4j.Logger;

public final class ShadowRepair {
    private static final Logger lg = LoggingManager.getLogger(ShadowRepair.class);

    /**
     * Holds the points of the current sub-path, including the repeated start point added on close.
     * scrubArea gives up at 1000 points, but pathArea does no bounds check.
     */
    private final double[][] _buffer = new double[1000][2];
    private final double[] _coords = new double[6];
    /**
     * Collects only the sub-paths that scrubArea keeps. It is reset at the start of each call.
     */
    private final GeneralPath _path = new GeneralPath();

    /**
     * Read once at construction, so a later change to the log level does not affect the trace
     * lines in scrubArea.
     */
    private final boolean isTrace = lg.isTraceEnabled();

    private static final double MERGE_THRESHHOLD = 0.00001;
    /**
     * Both axes must differ by less than the threshold. For example, x values 197.55676107179048
     * and 197.5567610717904 differ by about 1e-13, so the point merges.
     */
    private static boolean shouldMerge(double x2, double y2, double x1, double y1) {
        return Math.abs(x1 - x2) < MERGE_THRESHHOLD && Math.abs(y1 - y2) < MERGE_THRESHHOLD;
    }

    /**
     * A sub-path is kept only when its area is strictly greater than this.
     */
    private static final double MIN_REQUIRED_AREA = 0.01;

    /**
     * Prints one {type,x,y} row per segment, the same layout the TEST_ tables use, so the output
     * can be pasted back into fabricate.
     */
    private static void debugAreaExtractPath(Area area) {
        StringBuilder dbg = new StringBuilder("Area path:\n{\n");
        PathIterator iter = area.getPathIterator(null);
        double coords[] = new double[6];
        while (!iter.isDone()) {
            int segmentType = iter.currentSegment(coords);

            dbg.append("  {").append(segmentType).append(',');
            dbg.append(coords[0]).append(',').append(coords[1]);
            dbg.append("},\n");

            iter.next();
        }
        dbg.append("};");
        lg.trace(dbg.toString());
    }

    private static void exportDebugImage(Area area) {
        Rectangle bounds = area.getBounds();

        // Adding 1 to the maximum bounds keeps the far right and bottom edge pixels inside the
        // image, which starts at the origin.
        int sizeX = (int) (bounds.getMaxX() + 1);
        int sizeY = (int) (bounds.getMaxY() + 1);
        BufferedImage dImg = JAdvImageFactory.newFilled(sizeX, sizeY, Color.WHITE);

        Graphics2D dG = (Graphics2D) dImg.getGraphics();
        dG.setColor(Color.BLUE);
        dG.draw(area);
        dG.dispose();

        try {
            File file = new File("debug/scrub.png");
            FileCommon.ensurePathExists(file);
            // The file path is logged at warn level only when trace logging is off.
            if (!lg.isTraceEnabled())
                lg.warn("Writing debug file: " + file.getAbsolutePath());
            D20ImageUtil.writeToFile(file, dImg, new JLabel(), D20ImageUtil.Format.PNG);
        } catch (Exception e) {
            lg.error("Failed to write debug image", e);
        }
    }

    /**
     * Rows are {segment type, x, y}, using PathIterator constants: 0 is moveTo, 1 is lineTo, 4 is
     * close. There are two sub-paths: a thin sliver with near-duplicate points, and a larger
     * polygon.
     */
    private static final double[][] TEST_A = new double[][]{
            {0.0, 197.55676236863766, 300.51891843368844},
            {1.0, 197.55676107179048, 300.5189224249769},
            {1.0, 197.5567610717904, 300.5189224249769},
            {1.0, 279.9999993069355, 327.9999997689785},
            {1.0, 279.9999993069356, 327.9999997689785},
            {1.0, 197.5567623686376, 300.51891843368844},
            {4.0, 197.5567623686376, 300.51891843368844},
            {0.0, 280.0, 328.0},
            {1.0, 280.0, 440.66552734375},
            {1.0, 280.0, 566.409049329126},
            {1.0, 280.00000000000006, 566.409049329126},
            {1.0, 304.0, 583.8460693359375},
            {1.0, 349.8359069824219, 604.2535400390625},
            {1.0, 398.9131774902344, 614.6852416992188},
            {1.0, 449.0868225097656, 614.6852416992188},
            {1.0, 479.2965067605753, 608.2639715248353},
            {1.0, 479.296506760576, 608.2639715248353},
            {1.0, 471.5199890136719, 575.5999755859375},
            {1.0, 471.7958984375, 543.6421508789062},
            {1.0, 472.0, 520.0},
            {1.0, 472.0, 453.8937072753906},
            {1.0, 472.0, 424.2101135253906},
            {1.0, 658.9329203577355, 424.2101135253906},
            {1.0, 664.0, 376.0},
            {1.0, 658.9550041465759, 328.0},
            {4.0, 658.9550041465759, 328.0}
    };

    /**
     * The sliver sub-path from TEST_A on its own. Its corners lie about 4e-6 apart at one end, so
     * its shoelace area (roughly 0.0002) is below MIN_REQUIRED_AREA.
     */
    private static final double[][] TEST_B = new double[][]{
            {0.0, 197.55676236863766, 300.51891843368844},
            {1.0, 197.55676107179048, 300.5189224249769},
            {1.0, 197.5567610717904, 300.5189224249769},
            {1.0, 279.9999993069355, 327.9999997689785},
            {1.0, 279.9999993069356, 327.9999997689785},
            {4.0, 197.5567623686376, 300.51891843368844},
    };

    /**
     * The larger sub-path from TEST_A on its own.
     */
    private static final double[][] TEST_C = new double[][]{
            {0.0, 280.0, 328.0},
            {1.0, 280.0, 440.66552734375},
            {1.0, 280.0, 566.409049329126},
            {1.0, 280.00000000000006, 566.409049329126},
            {1.0, 304.0, 583.8460693359375},
            {1.0, 349.8359069824219, 604.2535400390625},
            {1.0, 398.9131774902344, 614.6852416992188},
            {1.0, 449.0868225097656, 614.6852416992188},
            {1.0, 479.2965067605753, 608.2639715248353},
            {1.0, 479.296506760576, 608.2639715248353},
            {1.0, 471.5199890136719, 575.5999755859375},
            {1.0, 471.7958984375, 543.6421508789062},
            {1.0, 472.0, 520.0},
            {1.0, 472.0, 453.8937072753906},
            {1.0, 472.0, 424.2101135253906},
            {1.0, 658.9329203577355, 424.2101135253906},
            {1.0, 664.0, 376.0},
            {1.0, 658.9550041465759, 328.0},
            {4.0, 280.0, 328.0}
    };

    /**
     * A single sub-path that runs out to about x=605.76 and back to the point (544, 376.16) it
     * left from, forming a near-zero-width spike.
     */
    private static final double[][] TEST_D = new double[][]{
            {0.0, 400.0, 304.0},
            {1.0, 400.0, 352.0},
            {1.0, 400.0, 515.3611742870273},
            {1.0, 417.18487548828125, 519.013916015625},
            {1.0, 454.81512451171875, 519.013916015625},
            {1.0, 491.623046875, 511.190185546875},
            {1.0, 526.0, 495.88458251953125},
            {1.0, 543.6976283488493, 483.02649370283365},
            {1.0, 543.8369140625, 466.8927307128906},
            {1.0, 544.0, 448.0},
            {1.0, 544.0, 406.9001159667969},
            {1.0, 544.0, 376.1575927734375},
            {1.0, 605.759812647559, 396.83430712020106},
            {1.0, 605.7598126475591, 396.83430712020106},
            {1.0, 605.7598140796083, 396.83430271282015},
            {1.0, 605.7598140796084, 396.83430271282015},
            {1.0, 544.0, 376.1575927734375},
            {1.0, 612.1997042088208, 376.1575927734375},
            {1.0, 616.0, 340.0},
            {1.0, 612.216267788077, 304.0},
            {4.0, 612.216267788077, 304.0}
    };

    /**
     * The first column is cast to int and replayed as path calls. Any other segment type is logged
     * and skipped.
     */
    private static Area fabricate(double[][] points) {
        GeneralPath test = new GeneralPath();
        for (int i = 0; i < points.length; i++) {
            int segmentType = (int) points[i][0];
            if (segmentType == PathIterator.SEG_MOVETO) {
                test.moveTo(points[i][1], points[i][2]);
            } else if (segmentType == PathIterator.SEG_LINETO) {
                test.lineTo(points[i][1], points[i][2]);
            } else if (segmentType == PathIterator.SEG_CLOSE) {
                test.closePath();
            } else
                lg.warn("Unsupported segmentType: " + segmentType);
        }
        return new Area(test);
    }

    /**
     * numPoints must be at least the number of segments, or indexing overflows. A close row shares
     * data[0]'s array instead of copying it, and an unsupported segment leaves its row null.
     */
    private static double[][] pathToArray(PathIterator iter, int numPoints) {
        double data[][] = new double[numPoints][];
        double[] coords = new double[6];
        for (int i = 0; !iter.isDone(); i++, iter.next()) {
            int segmentType = iter.currentSegment(coords);
            if (segmentType == PathIterator.SEG_MOVETO) {
                data[i] = new double[]{coords[0], coords[1]};
            } else if (segmentType == PathIterator.SEG_LINETO) {
                data[i] = new double[]{coords[0], coords[1]};
            } else if (segmentType == PathIterator.SEG_CLOSE) {
                data[i] = data[0];
            } else
                lg.warn("Unsupported segmentType: " + segmentType);

        }
        return data;
    }

    /**
     * Shoelace formula, with each term (x_j + x_i)(y_j - y_i) and j being the previous vertex. The
     * absolute value makes winding order irrelevant. Example for a unit square with its start
     * repeated, (0,0),(1,0),(1,1),(0,1),(0,0): the only nonzero term is (1+1)(0-1) = -2, and |-2 ×
     * 0.5| = 1.
     */
    private static double polygonArea(double[][] data, int numPoints) {
        double area = 0;
        int j = numPoints - 1; // The last vertex is the 'previous' one to the first

        for (int i = 0; i < numPoints; i++) {
            area += (data[j][0] + data[i][0]) * (data[j][1] - data[i][1]);
            j = i;  //j is previous vertex to i
        }
        return Math.abs(area * 0.5);
    }


    // Rebuilds the area without near-duplicate points and negligibly small sub-paths.
    Area scrubArea(Area area) {
        // The Area's iterator yields only moveTo, lineTo and close for straight-edged shapes.
        // Curved shapes reach the unsupported branch below.
        PathIterator iter = area.getPathIterator(null);
        boolean altered = false;
        _path.reset();

        // numPoints is set by each moveTo and cleared after each close. Once the buffer is full,
        // the original area is returned untouched.
        for (int numPoints = 0; !iter.isDone(); ) {
            if (numPoints >= _buffer.length) {
                lg.warn("Area too big for buffer");
                return area;
            }

            int segmentType = iter.currentSegment(_coords);

            if (segmentType == PathIterator.SEG_MOVETO) {
                _buffer[0][0] = _coords[0];
                _buffer[0][1] = _coords[1];
                numPoints = 1;
            } else if (segmentType == PathIterator.SEG_LINETO) {
                // The comparison is against the last kept point, not the last raw point, so a run
                // of close points collapses to its first. A lineTo before any moveTo would make
                // prev equal -1.
                int prev = numPoints - 1;
                if (shouldMerge(_coords[0], _coords[1], _buffer[prev][0], _buffer[prev][1])) {
                    altered = true;
                    if (isTrace)
                        lg.trace("Skipping mergeable point");
                } else {
                    _buffer[numPoints][0] = _coords[0];
                    _buffer[numPoints][1] = _coords[1];
                    numPoints++;
                }
            } else if (segmentType == PathIterator.SEG_CLOSE) {
                // Repeating the start point makes polygonArea's wrap-around pair contribute zero,
                // and the rebuilt path ends where it began. This closing point is not
                // merge-checked.
                _buffer[numPoints][0] = _buffer[0][0];
                _buffer[numPoints][1] = _buffer[0][1];
                numPoints++;

                double subArea = polygonArea(_buffer, numPoints);
                if (subArea > MIN_REQUIRED_AREA) {
                    if (numPoints <= 2) {
                        lg.warn("subArea has insufficient number of points");
                        return area;
                    }

                    if (isTrace)
                        lg.trace("Allowing subArea: " + subArea);

                    // Every buffered point is emitted, including the repeated start point, before
                    // closePath.
                    _path.moveTo(_buffer[0][0], _buffer[0][1]);
                    for (int i = 1; i < numPoints; i++)
                        _path.lineTo(_buffer[i][0], _buffer[i][1]);
                    _path.closePath();
                } else {
                    if (isTrace)
                        lg.trace("Ignoring subArea because area: " + subArea + " is beneath required threshhold");

                    // Dropping a whole sub-path also counts as an alteration, so a new Area is
                    // built.
                    altered = true;
                }

                numPoints=0;
            } else {
                // Quadratic and cubic segments are not handled, so the input is returned as is.
                lg.warn("Unsupported segmentType: " + segmentType);
                return area;
            }

            // next
            iter.next();
        }


        // When nothing was merged or dropped, the caller's own Area instance is returned and _path
        // is discarded.
        if (altered)
            return new Area(_path);
        else
            return area;
    }

    /**
     * Sums the shoelace area of each closed sub-path without merging points, and logs each
     * sub-area at warn level. The iterator is consumed. Points are written into _buffer with no
     * size check, so more than 1000 points in one sub-path overflows it.
     */
    public double pathArea(PathIterator iter) {
        double totalArea = 0;

        int numPoints = 0;
        double[][] data = _buffer;

        double[] coords = new double[6];

        while (!iter.isDone()) {
            int segmentType = iter.currentSegment(coords);

            if (segmentType == PathIterator.SEG_MOVETO) {
                _buffer[0][0] = coords[0];
                _buffer[0][1] = coords[1];
                numPoints = 1;
            } else if (segmentType == PathIterator.SEG_LINETO) {
                _buffer[numPoints][0] = coords[0];
                _buffer[numPoints][1] = coords[1];
                numPoints++;
            } else if (segmentType == PathIterator.SEG_CLOSE) {
                _buffer[numPoints][0] = _buffer[0][0];
                _buffer[numPoints][1] = _buffer[0][1];
                numPoints++;

                double area = polygonArea(data, numPoints);
                lg.warn("Sub area: " + area);
                totalArea += area;
            } else {
                lg.warn("Unsupported segmentType: " + segmentType);
            }

            iter.next();
        }

        return totalArea;
    }

    /**
     * Builds the TEST_D shape and writes its outline, unscrubbed, to debug/scrub.png.
     */
    public static void main(String[] args) {
        D20.initLog4J();

        Area area = fabricate(TEST_D);

        exportDebugImage(area);
    }
}
