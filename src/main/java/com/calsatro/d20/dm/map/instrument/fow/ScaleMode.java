/*
 * Scales the active polygon about its anchor while the left button is dragged. The base class
 * copies the knots on a left press. Each drag uses the world distance from the anchor to the mouse
 * directly as the scale factor for those copies. A left release keeps the result and returns to
 * Manipulate mode. A right release first resets the copies to scale 1.0.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.MathUtilities;
import com.calsatro.lf.HTMLBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.KeyStroke;

final class ScaleMode extends TransformBaseMode {
    ScaleMode(final MapInstrument_FogOfWar instrument) {
        super(instrument);
    }


    @Override
    protected void finishShowDropbarMessage(HTMLBuilder html) {
        html.append("Drag handle towards or away from center.").br();
        html.append("On release Scale Mode will exit.");
        html.ulOn();
        html.li().append("<b><font color=#F7FE2E>S</font></b> - Return to Manipulate Mode.");
        html.ulOff();
    }


    @Override
    public String getName() {
        return "Scale";
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void leftPress(MouseEvent me) {
        super.leftPress(me);
    }


    @Override
    public void rightRelease(MouseEvent me) {
        super.rightRelease(me);
        // Scale 1.0 rebuilds the copies from the untouched knots, so the drag is discarded before
        // the mode is left.
        this.transformPoints(1.0);
        setMode(_instrument.getManipulateMode());
        repaintInstrument();
    }


    @Override
    public void leftRelease(MouseEvent me) {
        setMode(_instrument.getManipulateMode());
        repaintInstrument();
        // This runs after the mode switch, and the base release pokes the scaled copies into the
        // polygon.
        super.leftRelease(me);
    }

    @Override
    public void mouseDrag(final MouseEvent me) {

        super.mouseDrag(me);

        // The raw distance is the factor: with the mouse 3 world units from the anchor, a knot 1
        // unit from it moves to 3 units; at 0.5 units the polygon halves.
        double distance=calcLength(_wMouseAt);
        transformPoints(distance);
        // Turns the handle line back on after leftRelease switched it off.
        _dragging=true;
        repaintInstrument();

    }


    @Override
    public void draw(final Graphics2D g2) {

        //----------------------------------------------------------------------------------
        /* save the transform */
        final AffineTransform at=g2.getTransform();
        /* save the stroke */
        final Stroke s=g2.getStroke();
        /* save the color */
        final Color c=g2.getColor();
        //----------------------------------------------------------------------------------

        /* draw anchor handle */
        drawHandle(g2);

        /* restore the transform */
        g2.setTransform(at);
        /* restore the stroke */
        g2.setStroke(s);
        /* restore the color */
        g2.setColor(c);

        super.draw(g2);

    }



    @Override
    public boolean action(final KeyStroke key) {
        if (super.action(key))
            /* superclass has satisfied the request so */
            return true;
        else if (key.equals(HotKeys.ksTOGGLE_SCALE)) {
            setMode(_instrument.getManipulateMode());
            return true;
        }
        return false;
    }


    private double calcLength(Point2D.Double p) {
        /* anchor location in world coordinates */
        java.awt.geom.Point2D.Double mAnchor=getActivePolygon().getAnchorTranslated();
        return MathUtilities.distanceBetweenTwoPoints(mAnchor, p);
    }
    

    /**
     * Maps each point to anchor + scale * (point - anchor): with anchor (2,3) and scale 2, a knot
     * at (3,3) lands at (4,3). Nothing happens before the first press or after leftRelease has
     * cleared the copies.
     */
    private void transformPoints(double scale) {

        if (_Tknots!=null && (!_Tknots.isEmpty())) {
            Point2D anchor=getActivePolygon().getAnchorTranslation();
            _transform.setToIdentity();
            _transform.translate(anchor.getX(),anchor.getY());
            _transform.scale(scale, scale);
            _transform.translate(-anchor.getX(),-anchor.getY());
            transformPoints(_transform);
        }
    }
 
}
