/*
 * Draws a blinking line from the acting creature to its target, together with an outline around
 * the target. The attack and skill cases each have their own branch. A solid line means success
 * and a dashed one means failure. initialize sets the flash flag and prepares the target's
 * transient state, and each decay call toggles the flag. paintImmediate reads the flag together
 * with the current map scale, so the line follows zoom changes and alternates between faint and
 * full colour.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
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

public class MapAnimation_Action extends MapAnimation_Abstract {

    /**
     * Transient and reset to true on each initialize, so a deserialized copy starts its blink in
     * the faint phase.
     */
    private transient boolean _flash;

    private DeclaredCreatureAction _action;
    private boolean _isSuccess;

    MapAnimation_Action(DeclaredCreatureAction action, boolean isSuccess) {
        _action = action;
        _isSuccess = isSuccess;
    }

    @Override
    protected void initializeAdditional(AbstractApp app) {
        _flash = true;
        // The target's transient state has to be set up here, before paintImmediate asks it for
        // isVisible and accessFootprint.
        _action.getTarget().initializeTransient(app);
    }

    /**
     * Each decay tick flips the phase, so the drawing alternates between faint and full colour
     * while the animation runs.
     */
    public void recognizeDecay(int millisToDecay) {
        _flash = !_flash;
    }

    public void paintImmediate(Graphics g, Dimension size) {
        GenericMapView mapView = accessMapView();

        Target_Abstract target = (_action.getTarget());
        // A hidden target gets no line and no outline.
        if (!target.isVisible())
            return;

        Point centerTarget = null;
        Rectangle boundsTarget = null;
        Rectangle footprint = target.accessFootprint();
        // A target without a footprint still lets the source-side clearing run, but no line is
        // drawn and no target outline either.
        if (null != footprint) {
            boundsTarget = mapView.getFootprintBounds(footprint);
            centerTarget = new Point(boundsTarget.x + (boundsTarget.width / 2), boundsTarget.y + (boundsTarget.height / 2));
        }

        // Only attacks and skills are drawn. A DeclaredCreatureAction that is neither falls
        // through both branches and paints nothing.
        if (_action instanceof DeclaredCreatureAttack) {
            DeclaredCreatureAttack action = (DeclaredCreatureAttack) _action;

            Rectangle boundsSource = mapView.getFootprintBounds(action.getAttacker().getFootprint());
            Point centerSource = new Point(boundsSource.x + (boundsSource.width / 2), boundsSource.y + (boundsSource.height / 2));

            Graphics2D g2 = (Graphics2D) g;

            Color color = D20LF.Team.color((action.getAttacker().getTemplate()).getTeam());

            int pixelsPerCell = mapView.accessState().getPixelsPerCell();
            int scale = mapView.getGridScale();

            // The faint phase uses alpha 30.
            if (_flash)
                color = D20LF.C.withAlpha(color, 30);

            g2.setColor(color);

            // The width is a tenth of the on-screen cell size, with a minimum of 1. For example,
            // 20 pixels per cell at scale 1 gives 2, while 8 pixels per cell gives 0, which is
            // raised to 1.
            int strokeWidth = Math.max((pixelsPerCell * scale) / 10, 1);
            g2.setStroke(_isSuccess ?
                    new BasicStroke(strokeWidth) :
                    D20LF.FX.strokeDashed(strokeWidth));

            if (null != centerTarget)
                g2.drawLine(centerSource.x, centerSource.y, centerTarget.x, centerTarget.y);

            action.getAttacker();

            // Only the bounding box of the rounded clip shape is used, to decide which area to
            // clear.
            Shape borderSource = AbstractCreatureInPlay.clip_RoundedRectangle(boundsSource, pixelsPerCell);

            // clearRect fills with the background colour, so a fully transparent background erases
            // the part of the line already drawn over the source creature. This only works because
            // the line is drawn first, which leaves it visible only in the gap between the two
            // creatures.
            g2.setBackground(new Color(0, 0, 0, 0));  // Transparent
            Rectangle borderBounds = borderSource.getBounds();
            g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

            if (null != boundsTarget) {
                // The target area is cleared in the same way, and the outline is drawn after the
                // clear so that it survives.
                borderBounds = boundsTarget.getBounds();
                g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

                g2.setColor(color);
                g2.draw(boundsTarget);
            }
        } else if (_action instanceof DeclaredCreatureSkill) {
            DeclaredCreatureSkill action = (DeclaredCreatureSkill) _action;

            Rectangle boundsSource = mapView.getFootprintBounds(action.getActor().getFootprint());
            Point centerSource = new Point(boundsSource.x + (boundsSource.width / 2), boundsSource.y + (boundsSource.height / 2));

            Graphics2D g2 = (Graphics2D) g;

            Color color = D20LF.Team.color((action.getActor().getTemplate()).getTeam());

            int pixelsPerCell = mapView.accessState().getPixelsPerCell();
            int scale = mapView.getGridScale();

            // Uses the same 30-alpha faint phase, width formula and solid-or-dashed choice as the
            // attack branch.
            if (_flash)
                color = D20LF.C.withAlpha(color, 30);

            g2.setColor(color);

            int strokeWidth = Math.max((pixelsPerCell * scale) / 10, 1);
            g2.setStroke(_isSuccess ?
                    new BasicStroke(strokeWidth) :
                    D20LF.FX.strokeDashed(strokeWidth));

            if (null != centerTarget)
                g2.drawLine(centerSource.x, centerSource.y, centerTarget.x, centerTarget.y);

            action.getActor();

            Shape borderSource = AbstractCreatureInPlay.clip_RoundedRectangle(boundsSource, pixelsPerCell);

            // The line is cleared from inside the source and target boxes so that it shows only
            // between them.
            g2.setBackground(new Color(0, 0, 0, 0));  // Transparent
            Rectangle borderBounds = borderSource.getBounds();
            g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

            if (null != boundsTarget) {
                borderBounds = boundsTarget.getBounds();
                g2.clearRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);

                g2.setColor(color);
                g2.draw(boundsTarget);
            }
        }

    }
}
