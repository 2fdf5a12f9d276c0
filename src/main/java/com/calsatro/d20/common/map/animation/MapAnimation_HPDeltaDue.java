/*
 * Paints floating HP change numbers on creatures. It takes a map from creature UIN (Long) to a
 * pending HP delta, and on each paint it looks every creature up through the app. Creatures that
 * are missing, off the current map or without a delta are skipped. Each number is drawn as its
 * absolute value with a one-pixel black shadow, and its colour is chosen from the signed delta.
 * initialize must run first, because it supplies both the map view and the app used for lookups.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;

public class MapAnimation_HPDeltaDue extends MapAnimation_Abstract {

    /**
     * Transient, and set in initializeAdditional. The creature lookups in paintImmediate depend on
     * it.
     */
    private transient AbstractApp _app;
    private final Map _mapHPDeltaDue;
    private long _durationInMIllis;
    private final long _maxDuration;

    public MapAnimation_HPDeltaDue(Map mapHPDeltaDue, long durationInMIllis) {
        _mapHPDeltaDue = mapHPDeltaDue;
        _durationInMIllis = durationInMIllis;
        _maxDuration = durationInMIllis;
    }

    @Override
    protected void initializeAdditional(AbstractApp app) {
        _app = app;
    }

    private void paintCreature(Graphics2D g2, AbstractCreatureInPlay ctr, EffectImpactHPDeltaDue due) {
        GenericMapView mapView = accessMapView();

        Rectangle footprint = ctr.getFootprint();


        Rectangle boundsSource = mapView.getFootprintBounds(footprint);
        int cX = boundsSource.x + (boundsSource.width / 2);
        int cY = boundsSource.y + (boundsSource.height / 2);

        int delta = due.resolveDelta();

        // Only the magnitude is printed. Whether it is damage or healing shows only through the
        // colour chosen below from the signed delta.
        int displayDelta = Math.abs(delta);

        // The font scales with footprint height. At 20 pixels per cell and height 1 it is 20/5*2+1
        // = 9. At 9 pixels per cell it is 1*2+1 = 3, which is below 5, so nothing is drawn.
        int pixelsPerCell = mapView.accessState().getPixelsPerCell() * footprint.height;
        int fontSize = (pixelsPerCell / 5) * 2 + 1;

        if (fontSize < 5)
            return;

        Font font = D20LF.F.common(fontSize);

        // The black copy goes one pixel down and right first, and the coloured copy on top forms
        // the readable number.
        JAdvImageFactory.paintLabel(g2, cX + 1, cY + 1, Integer.toString(displayDelta), font, Color.BLACK);

        Color color = GameLogColors.resolveHPDelta(delta).getColor();
        JAdvImageFactory.paintLabel(g2, cX, cY, Integer.toString(displayDelta), font, color);
    }

    @Override
    public void paintImmediate(Graphics g, Dimension size) {
        Graphics2D g2 = (Graphics2D) g;

        GenericMapView mapView = accessMapView();

        GenericMapModel map = mapView.accessMap();
        // With no map loaded there is nothing to check creatures against, so nothing is painted.
        if (null == map)
            return;

        Iterator i = _mapHPDeltaDue.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            Long ctrUIN = (Long) entry.getKey();

            // A UIN can outlive its creature or belong to one on another map, and either case is
            // skipped rather than drawn.
            AbstractCreatureInPlay ctr = _app.accessCreature(ctrUIN);
            if (null == ctr || !ctr.isOnMap(map))
                continue;

            EffectImpactHPDeltaDue due = (EffectImpactHPDeltaDue) entry.getValue();
            if (null == due)
                continue;

            paintCreature(g2, ctr, due);
        }
    }
}
