/*
 * Turns polygons and lights into Java2D shapes in view pixels and paints them in a fixed order:
 * regions from back to front with lit areas cut out of shadow regions, then light fills and rings,
 * then outlines and labels. All painting methods are static. The single instance exists only to
 * own the visibility mask, which drawFOW replaces on every player paint and other code reads
 * through peek. Each helper saves the paint, stroke, colour or font it changes and puts it back,
 * so the caller's Graphics2D state is unchanged afterwards.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowCaster;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Optional;

/**
 * Paints fog-of-war regions, lights and the shadows walls cast, in view pixels. A region is filled
 * with the colour its fill provider gives it (null leaves it unpainted); a region that takes part
 * in shadow casting is lit away wherever a light reaches. On a player's map the dark area is also
 * kept as a visibility mask, black where fogged and white elsewhere, for deciding which creatures
 * the player can see.
 */
public final class ShadowRender {

    private static final ShadowRender INSTANCE = new ShadowRender();

    private static final Stroke SEGMENT_STROKE = new BasicStroke(2f);
    /**
     * A dashed 1.5 px line, 6 px drawn and 4 px skipped, used for the radius rings around lights
     * on views that are not a player's.
     */
    private static final Stroke RING_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f);

    /**
     * Holds the last visibility mask built for a player's view.
     */
    public static final class VisibilityMask {
        /**
         * Volatile, so a reader on another thread sees the latest image without locking. Each
         * paint stores a newly built image and never draws into the old one.
         */
        private volatile BufferedImage _mask;

        /**
         * The mask in view pixels, or null before the first fogged paint.
         */
        public BufferedImage peek() {
            return _mask;
        }

        /**
         * Package-private, so only map code can replace the mask.
         */
        void poke(BufferedImage mask) {
            _mask = mask;
        }
    }

    private final VisibilityMask _visibilityMask = new VisibilityMask();

    private ShadowRender() {
    }

    public static ShadowRender getInstance() {
        return INSTANCE;
    }

    public VisibilityMask accessVisibilityMask() {
        return _visibilityMask;
    }

    // ---------------------------------
    // outlines

    public static GeneralPath buildPolygon(Polygon polygon, SpaceMap map) {
        // With even-odd filling, a self-crossing outline leaves its doubly covered parts empty
        // when it is filled or turned into an Area.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        applyPolygon(polygon, path, map);
        return path;
    }

    /**
     * Appends the polygon's outline to the path: each knot is moved into world space, then mapped
     * by the space map.
     */
    public static void applyPolygon(Polygon polygon, GeneralPath path, SpaceMap map) {
        Point2D.Double world = new Point2D.Double();
        boolean first = true;
        for (Knot knot : polygon.getKnots()) {
            // The same world point is reused for every knot. A new point is built from it for each
            // mapping call, so the reused buffer is never handed out.
            polygon.localToWorldSpace(knot.getPoint(), world);
            Point2D.Double at = map.mapFromWorldToView(new Point2D.Double(world.x, world.y));
            if (first) {
                path.moveTo(at.x, at.y);
                first = false;
            } else
                path.lineTo(at.x, at.y);
        }
        // The !first test skips closing when the polygon has no knots, because closing a path with
        // no starting point throws. Open polygons stay open polylines.
        if (!first && polygon.isClosed())
            path.closePath();
    }

    // ---------------------------------
    // fog of war

    /**
     * Paints the regions, then the lights, then (while regions are edited) their outlines and
     * labels. A player's view works out the lights it may see and keeps the visibility mask.
     */
    public static void drawFOW(AbstractApp app, Graphics2D g2, ShadowCaster shadows, LinkedList<Polygon> polys,
                               LinkedList<Light> lights, GenericMapView view, ColorProvider fill,
                               ColorProvider segment, boolean editing, boolean forPlayer) {
        // The caller's antialiasing hint is saved here and restored at the end.
        Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Area lit = null;
        // A lit area is worked out only when there is a shadow caster, a loaded map and at least
        // one light. Otherwise shadow regions are painted in full.
        if (null != shadows && view.hasMap() && !lights.isEmpty()) {
            // A player's view passes its username (empty if the app has none). Other views pass
            // none.
            Optional<String> user = forPlayer ? Optional.ofNullable(app.accessUsername()) : Optional.empty();
            try {
                shadows.compute(view.accessMap(), true, user);
                lit = shadows.peekCombinedVisibleArea();
            } catch (RuntimeException e) {
                // If the shadow pass throws, fog is painted unlit instead of the whole paint
                // failing.
                lit = null;
            }
        }

        // Collects every region that is actually painted, after lights are cut out of it, to build
        // the player mask.
        Area dark = new Area();
        // The list's head is the front region, so painting runs from the back.
        for (java.util.Iterator<Polygon> i = polys.descendingIterator(); i.hasNext(); ) {
            Polygon polygon = i.next();
            Color color = fill.apply(polygon);
            // A null colour means the region is neither painted nor counted as dark.
            if (null == color)
                continue;
            Area area = new Area(buildPolygon(polygon, view));
            // Only regions flagged as shadow are lit away. Other regions stay filled even where a
            // light reaches.
            if (null != lit && polygon.isShadow())
                area.subtract(lit);
            g2.setColor(color);
            g2.fill(area);
            // A fill with alpha 0 is still drawn but does not count as dark, so the mask stays
            // white there.
            if (color.getAlpha() > 0)
                dark.add(area);
        }

        // Lights are painted after every region so their fills sit on top. Rings are shown only on
        // non-player views.
        if (null != shadows)
            paintLights(g2, shadows, lights, view, !forPlayer);

        if (editing)
            paintOutlines(g2, polys, view, segment, forPlayer);

        // Only player views replace the mask. Other views leave the last mask as it was.
        if (forPlayer)
            INSTANCE._visibilityMask.poke(buildMask(view, dark));

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }

    /**
     * The cheap form used while fog is not shown: outlines and light positions only.
     */
    public static void drawFOWLite(Graphics2D g2, ShadowCaster shadows, LinkedList<Polygon> polys, LinkedList<Light> lights,
                                   GenericMapView view, ColorProvider fill, ColorProvider segment, boolean editing,
                                   boolean forPlayer) {
        paintOutlines(g2, polys, view, segment, forPlayer);
        // Player views get outlines only. Other views also get an 8 px dot for each visible light,
        // yellow when the light has no fill.
        if (forPlayer)
            return;
        Color color = g2.getColor();
        for (Light light : lights) {
            if (!light.isVisible())
                continue;
            Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(light.getPosition().x, light.getPosition().y));
            // The 8 px box starts 4 px up and left of the light's point, which centres the dot on
            // it.
            Ellipse2D dot = new Ellipse2D.Double(at.x - 4, at.y - 4, 8, 8);
            g2.setColor(null == light.getFill() ? Color.YELLOW : light.getFill());
            g2.fill(dot);
            g2.setColor(Color.BLACK);
            g2.draw(dot);
        }
        g2.setColor(color);
    }

    private static void paintLights(Graphics2D g2, ShadowCaster shadows, LinkedList<Light> lights, GenericMapView view, boolean showRings) {
        Paint paint = g2.getPaint();
        Stroke stroke = g2.getStroke();
        // A light's radius is given in cells, so it is scaled by pixels per cell. For example, 6
        // cells at 40 px per cell gives 240 px. The result is held at 1 or more because
        // RadialGradientPaint rejects a radius of zero or less.
        double ppc = view.accessState().getPixelsPerCell();
        for (Light light : lights) {
            if (!light.isVisible())
                continue;
            // This reads whatever compute left for this light. When it is null or empty, or the
            // light has no fill, the fill is skipped but the rings are still drawn.
            Area area = shadows.peekVisibleArea(light);
            Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(light.getPosition().x, light.getPosition().y));
            float radius = (float) Math.max(1.0, light.getRadius() * ppc);

            if (null != area && !area.isEmpty() && null != light.getFill()) {
                // The gradient is centred on the light and spans its radius. Its fractions must
                // rise strictly within 0 to 1 and match the colours in length, or
                // RadialGradientPaint throws.
                if (light.isUseGradient())
                    g2.setPaint(new RadialGradientPaint(new Point2D.Double(at.x, at.y), radius, light.getGradientFractions(), light.getGradientColors()));
                else
                    g2.setPaint(light.getFill());
                g2.fill(area);
            }

            if (showRings) {
                // Both rings use the dashed stroke. The inner ring is half the radius: 120 px for
                // a 240 px ring.
                g2.setStroke(RING_STROKE);
                if (null != light.getRing()) {
                    g2.setPaint(light.getRing());
                    g2.draw(new Ellipse2D.Double(at.x - radius, at.y - radius, radius * 2, radius * 2));
                }
                if (null != light.getInnerRing()) {
                    float inner = radius / 2f;
                    g2.setPaint(light.getInnerRing());
                    g2.draw(new Ellipse2D.Double(at.x - inner, at.y - inner, inner * 2, inner * 2));
                }
            }
        }
        // Restores the paint and stroke that the fills and rings replaced.
        g2.setPaint(paint);
        g2.setStroke(stroke);
    }

    private static void paintOutlines(Graphics2D g2, LinkedList<Polygon> polys, GenericMapView view, ColorProvider segment, boolean forPlayer) {
        Stroke stroke = g2.getStroke();
        Color color = g2.getColor();
        Font font = g2.getFont();
        g2.setStroke(SEGMENT_STROKE);
        // Outlines run in list order, front region first, which is the opposite of the fill order.
        for (Polygon polygon : polys) {
            // With no segment provider, or a null edge colour, no outline is drawn, but the label
            // may still appear.
            Color edge = (null == segment) ? null : segment.apply(polygon);
            GeneralPath path = buildPolygon(polygon, view);
            if (null != edge) {
                g2.setColor(edge);
                g2.draw(path);
            }
            // A label needs the region's own show flag, and on a player view it also needs the
            // public flag.
            if (polygon.isShowLabel() && (!forPlayer || polygon.isPublicLabel()))
                paintLabel(g2, polygon, path.getBounds());
        }
        g2.setStroke(stroke);
        g2.setColor(color);
        g2.setFont(font);
    }

    /**
     * Name and elevation, centred in the region.
     */
    private static void paintLabel(Graphics2D g2, Polygon polygon, Rectangle bounds) {
        String text = polygon.getName();
        // The heights are added only when either one is non-zero, for example "Tower [10.0 /
        // 20.0]".
        if (polygon.getHeightElevation() != 0.0 || polygon.getHeightSize() != 0.0)
            text += " [" + polygon.getHeightElevation() + " / " + polygon.getHeightSize() + "]";
        // The bold font is derived from the current one. paintOutlines restores the caller's font
        // afterwards.
        g2.setFont(g2.getFont().deriveFont(Font.BOLD, 12f));
        FontMetrics fm = g2.getFontMetrics();
        // The text is centred horizontally by half its width. Half the ascent only roughly centres
        // it vertically.
        int x = (int) bounds.getCenterX() - fm.stringWidth(text) / 2;
        int y = (int) bounds.getCenterY() + fm.getAscent() / 2;
        g2.setColor(Color.BLACK);
        // Black is drawn 1 px down and right under white text, so the label stays readable on any
        // fill.
        g2.drawString(text, x + 1, y + 1);
        g2.setColor(Color.WHITE);
        g2.drawString(text, x, y);
    }

    private static BufferedImage buildMask(GenericMapView view, Area dark) {
        // Each side is held at 1 or more because BufferedImage rejects a zero size, as when a view
        // has not been laid out yet.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        // No alpha channel: white means visible and black means fogged. The dark area is already
        // in view pixels, so it lines up with the view.
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = mask.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, w, h);
        g2.setColor(Color.BLACK);
        g2.fill(dark);
        g2.dispose();
        return mask;
    }
}
