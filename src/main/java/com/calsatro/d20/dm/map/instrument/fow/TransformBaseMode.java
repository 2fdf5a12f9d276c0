/*
 * Base for modes that reshape the active polygon through an affine transform but only change it on
 * release. A left press copies the polygon's knots into _Tknots. Subclasses build a transform
 * during the drag and call transformPoints, which writes each transformed original knot into the
 * matching copy. draw shows the polygon translucently with the copies outlined on top. Left
 * release pokes the copies into the real knots, recomputes normals and bounds, and clears the
 * copies.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.KeyStroke;

abstract class TransformBaseMode extends ModeBase {

    /**
     * Working copies of the active polygon's knots, matched to getKnots() by index; null until the
     * first left press and emptied on each left release.
     */
    protected LinkedList<Knot> _Tknots=null;
    
    protected BasicStroke _lineStroke=new BasicStroke(1.0f);
    protected BasicStroke _anchorStroke=new BasicStroke(3.0f);
    /**
     * This field and the next give the circle diameters, in view pixels, for the anchor marker and
     * the drag-end marker.
     */
    protected float _anchorMarkerScale=10.0f;
    protected float _anchorEndMarkerScale=10.0f;
    protected AffineTransform _transform=new AffineTransform();
    /**
     * Decides whether drawHandle draws the line to the last mouse point; cleared on left release.
     */
    protected boolean _dragging=true;

    



    TransformBaseMode(MapInstrument_FogOfWar instrument) {
        super(instrument);
    }



    @Override
    public void enter() {

        // With no active polygon there is nothing to transform, so control goes straight back to
        // Manipulate mode.
        if (getActivePolygon()==null) {
            setMode(_instrument.getManipulateMode());
            return;
        }


        /* tell the active mPolygon to take care of itself */
        getActivePolygon().enterEditMode();

        /* prime polyToCursor drag segment */
        java.awt.geom.Point2D.Double mAnchor=getActivePolygon().getAnchorTranslated();
        // Starting the previous mouse point at the anchor makes the first handle line zero length.
        _wPreviousMouseAt.setLocation(mAnchor);

        repaintMapView();
        repaintInstrument();


    }


    @Override
    public void exit() {
        super.exit();

        if (getActivePolygon()==null)
            return;


        /* tell the active mPolygon to take care of itself */
        getActivePolygon().exitEditMode();

        repaintMapView();
        repaintInstrument();
    }


    @Override
    public void leftPress(MouseEvent me) {
        super.leftPress(me);

        // A fresh copy on each press means every drag starts from the kept knots, not from the
        // result of the last drag.
        _Tknots=getActivePolygon().copyKnots();
    }


    @Override
    public void rightPress(MouseEvent me) {

    }

    @Override
    public void leftRelease(MouseEvent me) {
        super.leftRelease(me);

        /* poke the knots */
        int kIndex=0;
        // Walks the real knots and _Tknots in step; _Tknots must be non-null and hold a knot for
        // every polygon knot, or get() throws.
        for (Knot k : getActivePolygon().getKnots()) {
            Knot tK=_Tknots.get(kIndex);
            k.pokeKnot(tK);
            kIndex++;
        }
        // Normals and bounds depend on knot positions, so they are recomputed only after every
        // knot has been poked.
        getActivePolygon().calcNormals();
        getActivePolygon().calcBounds();
        // Once cleared, ScaleMode's transformPoints skips its calls until the next press.
        _Tknots.clear();

        _dragging=false;
    }

    /**
     * Reads each original knot point and writes its transformed position into the point of the
     * copy with the same index, so the polygon's own points stay as they were; an identity
     * transform resets the copies.
     */
    protected void transformPoints(AffineTransform transform) {
        /* transform points */
        LinkedList<Knot> pKnots=getActivePolygon().getKnots();
        int kIndex=0;
        for (Knot k : pKnots) {
            Point2D p=k.getPoint();
            /* set Tp to Tknots point */
            Point2D Tp=_Tknots.get(kIndex).getPoint();
            /* transform it */
            transform.transform(p, Tp);
            kIndex++;
        }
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


        /* draw active MPolygon */
        Polygon polygon=getActivePolygon();
        drawPolygon(g2,_translucent,Color.BLACK,polygon);

        /* draw transformer */
        Point2D.Double t=polygon.getTranslation();
        // The copies are outlined at the polygon's own translation, so the preview sits where the
        // polygon would.
        drawOutlinedPolygon(g2,t,_Tknots);


        /* restore the transform */
        g2.setTransform(at);
        /* restore the stroke */
        g2.setStroke(s);
        /* restore the color */
        g2.setColor(c);

        super.draw(g2);

    }

    protected void drawHandle(final Graphics2D g2) {

        /* anchor location in world coordinates */
        java.awt.geom.Point2D.Double mAnchor=getActivePolygon().getAnchorTranslated();

        /* map the polyToCursor segment from _World to _View space */
        java.awt.geom.Point2D.Double vAnchor=accessMapView().mapFromWorldToView(mAnchor);

        /* paint a polyToCursor line between _World anchor and _World mouse at.  */
        if (_dragging) {
            /* draw a line immediately behind the end-point */
            //--------------------------------------------------------------
            g2.setColor(_darkColor);
            g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);

            _line.reset();
            _line.moveTo(vAnchor.getX(), vAnchor.getY());
            final Point2D.Double vPrvMouseAt=accessMapView().mapFromWorldToView(_wPreviousMouseAt);
            _line.lineTo(vPrvMouseAt.x, vPrvMouseAt.y);
            g2.draw(_line);
            //--------------------------------------------------------------
            g2.setColor(_lightColor);
            g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
            g2.draw(_line);



            // Centres the circle on the point: with diameter 10 and point (50,40), the box starts
            // at (45,35).
            final Ellipse2D circle=new Ellipse2D.Double(vPrvMouseAt.x-(_anchorEndMarkerScale/2),vPrvMouseAt.y-(_anchorEndMarkerScale/2),_anchorEndMarkerScale,_anchorEndMarkerScale);
            g2.setColor(Color.DARK_GRAY);
            g2.fill(circle);
            g2.setColor(Color.GRAY);
            g2.setStroke(_anchorStroke);
            g2.draw(circle);
        }

        final Ellipse2D circle=new Ellipse2D.Double(vAnchor.getX()-(_anchorMarkerScale/2),vAnchor.getY()-(_anchorMarkerScale/2),_anchorMarkerScale,_anchorMarkerScale);
        g2.setColor(Color.LIGHT_GRAY);
        g2.fill(circle);

        g2.setColor(Color.GRAY);
        g2.setStroke(_anchorStroke);
        g2.draw(circle);

    }

    @Override
    public boolean action(final KeyStroke key) {
        if (super.action(key))
            /* superclass has satisfied the request so */
            return true;
        else if (key.equals(HotKeys.ksDUPLICATE)) {

            /* move the anchor point to the center of the bounds */
            getActivePolygon().centerAnchor();

            final GenericMapView mapView=accessMapView();

            // After the anchor is recentred, the buffer is marked dirty and the instrument
            // repainted so the moved anchor shows.
            mapView.makeBufferDirty();
            mapView.repaint_Instrument();

            return true;
        }
        return false;
    }
 
}
