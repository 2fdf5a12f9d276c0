/*
 * Attack-only version of the action animation. It draws a line in the attacker's team colour from
 * the attacker to the target and outlines the target. The line is solid on a hit and dashed on a
 * miss, and it blinks between faint and full colour as decay ticks toggle the flash flag.
 * initialize must run first, since it sets the map view, the flag and the target's transient
 * state.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.target.Target_Abstract;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class MapAnimation_Attack extends MapAnimation_Abstract {

    /**
     * Transient, and set to true again on each initialize.
     */
    private transient boolean _flash;

    private DeclaredCreatureAttack _attack;
    private boolean _isHit;

    MapAnimation_Attack(DeclaredCreatureAttack attack, boolean isHit) {
        _attack = attack;
        _isHit = isHit;
    }

    @Override
    protected void initializeAdditional(AbstractApp app) {
        _flash = true;
        _attack.getTarget().initializeTransient(app);
    }

    /**
     * Toggles on every decay tick, which gives the blink.
     */
    public void recognizeDecay(int millisToDecay) {
        _flash = !_flash;
    }

    public void paintImmediate(Graphics g, Dimension size) {
        GenericMapView mapView = accessMapView();

        Target_Abstract target = (_attack.getTarget());
        // A hidden target suppresses the whole drawing.
        if (!target.isVisible())
            return;

        Point centerTarget = null;
        Rectangle boundsTarget = null;
        Rectangle footprint = target.accessFootprint();
        // Without a footprint there is no target centre, so the line and the target outline are
        // both skipped.
        if (null != footprint) {
            boundsTarget = mapView.getFootprintBounds(footprint);
            centerTarget = new Point(boundsTarget.x + (boundsTarget.width / 2), boundsTarget.y + (boundsTarget.height / 2));
        }

        Rectangle boundsSource = mapView.getFootprintBounds(_attack.getAttacker().getFootprint());
        Point centerSource = new Point(boundsSource.x + (boundsSource.width / 2), boundsSource.y + (boundsSource.height / 2));

        Graphics2D g2 = (Graphics2D) g;

        Color color = D20LF.Team.color((_attack.getAttacker().getTemplate()).getTeam());

        int pixelsPerCell = mapView.accessState().getPixelsPerCell();
        int scale = mapView.getGridScale();

        // The faint phase draws at alpha 30.
        if (_flash)
            color = D20LF.C.withAlpha(color, 30);

        g2.setColor(color);

        // Width is a tenth of the scaled cell size, but never below 1. For example, 30 pixels at
        // scale 1 gives 3.
        int strokeWidth = Math.max((pixelsPerCell * scale) / 10, 1);
        g2.setStroke(_isHit ?
                new BasicStroke(strokeWidth) :
                D20LF.FX.strokeDashed(strokeWidth));

        if (null != centerTarget)
            g2.drawLine(centerSource.x, centerSource.y, centerTarget.x, centerTarget.y);

        _attack.getAttacker();

        Shape borderSource = AbstractCreatureInPlay.clip_RoundedRectangle(boundsSource, pixelsPerCell);

        // Clearing with a transparent background after the line is drawn erases the line inside
        // the attacker's box, so it appears to start at the edge of the attacker's box. The same
        // happens at the target box below.
        g2.setBackground(new Color(0, 0, 0, 0));  // Transparent
        Rectangle borderBounds = borderSource.getBounds();
        g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

        if (null != boundsTarget) {
            borderBounds = boundsTarget.getBounds();
            g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

            // The outline is drawn after the clear; otherwise the clear would wipe it out.
            g2.setColor(color);
            g2.draw(boundsTarget);
        }
    }
}
