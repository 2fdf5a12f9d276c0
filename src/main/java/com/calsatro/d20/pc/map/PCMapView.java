/*
 * Draws the PC's view of a public map: it repaints whenever the app's image provider reports a new
 * image, paints fog of war and masks in the map's mask color, and lays the map's auto-scaling
 * images into their footprints. Creature visibility is decided by each creature, while items,
 * damage, zero hit points and numeric damage are always shown.
 */
package com.calsatro.d20.pc.map;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.ColorProvider;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.calsatro.d20.pc.PC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public final class PCMapView extends GenericMapView<PublicMapModel> implements RESImageUpdateListener {


    public PCMapView(PC app, PCMapConsoleView mapConsole) {
        super(app, app.accessGameNative(), mapConsole, true);
        buildContent();
        // Registers the view with the app's image provider, which then calls
        // recognizeUpdatedImage.
        app.accessImageProvider().addListener(this);
    }

    @Override
    public void recognizeUpdatedImage() {
        D20LF.throwIfNotEventThread();

        this.rebuildCellsVisible();
        this.makeBufferDirty();
        repaint();
    }


    private final FillColor _fillColor = new FillColor();

    /**
     * Decides polygon fills during mask painting: a null polygon and any shadow or visible polygon
     * get the map's mask color, and every other polygon gets null.
     */
    private final class FillColor implements ColorProvider {
        @Override
        public Color apply(Polygon p) {
            if (null == p) {
                // A null polygon requests the background mask color
                return _map.getMaskColor();
            } else {
                if (p.isShadow() || p.isVisible()) {
                    return _map.getMaskColor();
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    protected void paintMask(Graphics2D g2, Dimension sizeMap) {
        Color color = _fillColor.apply(null);

        boolean decorateEdges = true;

        // Fog of war is drawn only when the map has FOW polygons, with FillColor passed for both
        // color arguments.
        if (!_map.getFOWPolygons().isEmpty()) {
            ShadowRender.getInstance();
            ShadowRender.drawFOW(
                    accessApp(),
                    g2,
                    peekShadows(),
                    _map.getFOWPolygons(),
                    _map.getLights(),
                    this,
                    _fillColor,
                    _fillColor, true, true);
        }

        if (_map.isHideNegativeSpace()) {
            //Paint FOW over the ceiling layer rooms.
            paintCeilingOverlap(g2, _map.getSize(), _map.getFOWPolygons(), color);
        }

        if (_map.hasEasyFOW()) {
            paintEasyFOW(g2, _fillColor.apply(null));
        }
    }


    @Override
    protected void paintASI(Graphics2D g2orig) {
        // The first reserved floor color is set before any image paints; each image is then
        // painted into the view bounds computed from its map footprint.
        g2orig.setColor(this._imgProvider.getReservedFloorColors()[0]);

        for (AutoScalingImage asi : _map.accessBundle_AutoScalingImage().accessBundle()) {
            Rectangle asiFootprint = asi.getFootprint();
            Rectangle at = getFootprintBounds(asiFootprint);
            asi.paint(g2orig, this, at);
        }
    }

    @Override
    public boolean isCreatureVisible(AbstractCreatureInPlay creature) {
        if (creature == null) {
            return false;
        } else {
            // Non-null creatures are cast to PublicCreatureInPlay and decide their own visibility.
            return ((PublicCreatureInPlay) creature).determineIfCreatureIsVisible();
        }
    }

    @Override
    public boolean isItemVisible(PublicItemInPlay creature) {
        return true;
    }

    @Override
    public boolean showDamage() {
        return true;
    }

    @Override
    public boolean showHPZero() {
        return true;
    }
    
    @Override
    public boolean showDamageNumeric() {
    	return true;
    }
    
    @Override
    public boolean showStatus() {
    	// Status markers show only when the map's status-marker collection is non-empty.
    	return !accessMap().isShowStatusMarkers().isEmpty();
    }

}
