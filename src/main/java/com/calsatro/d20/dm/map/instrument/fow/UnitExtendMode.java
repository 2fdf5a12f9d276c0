package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.MathUtilities;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.Segment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.KeyStroke;

/**
 * Edits polygon edges in steps of one unit, with grid snapping forced on and the polygon kept
 * aligned to a grid corner. Only selected segments of length 1 or less are edited.
 */
final class UnitExtendMode extends EditMode {

    /**
     * Holds the snapping state found on enter, which exit restores.
     */
    private boolean _originalSnapping;
    private final GeneralPath _extendingEdgeVisual=new GeneralPath();
    private final Segment _extendingSegment=new Segment();



    UnitExtendMode(MapInstrument_FogOfWar instrument) {
        super(instrument);
    }


    @Override
    public void enter() {

        /* force cell-to-cell snapping */
        _originalSnapping=_instrument.peekGridSnapping();
        _instrument.pokeGridSnapping(true);


        /* force global normal lock */
        _normalLockTranslation=true;

        if (getActivePolygon()==null) {
            setMode(_instrument.getManipulateMode());
            return;
        }


        /* snap poly-to-corner */
        snapToCorner();

        getActivePolygon().enterEditMode();

        repaintMapView();
    }


    @Override
    public void exit() {
        /* restore the original snapping state */
        _instrument.pokeGridSnapping(_originalSnapping);

        if (getActivePolygon()==null)
            return;


        getActivePolygon().exitEditMode();

        repaintMapView();
    }


    @Override
    public void leftPress(MouseEvent me) {
        super.leftPress(me);

        // Once a longer segment is dropped here, leftRelease edits only segments of length 1 or
        // less.
        if (_segment!=null && _segment.computeLength()>1)
            /* segment is invalid so null it. */
            _segment=null;
    }


    @Override
    public void leftRelease(MouseEvent me) {

        // After a polygon drag, the release only re-snaps the polygon to a grid corner; no edge is
        // edited.
        if (_polygonDragged)
            snapToCorner();
        else {
            /* get select point in world coordinates */
            Point2D.Double wp=accessMapView().mapFromViewToWorld(_mouseAt,true);
            /* get the corner coordinate we should be at */
            Point2D.Double cp=getUpperLeftCornerInWorld(wp);

            // Also false when no segment is selected, for example after leftPress dropped a long
            // one.
            if (_segment!=null && _segment.computeLength()<=1) {
                /* we had a selected segment so get its two end points. */
                Point2D.Double ps=_segment.getSegStart().getPoint();
                Point2D.Double pe=_segment.getSegEnd().getPoint();
                
                Polygon ap=getActivePolygon();
                /* translate seg start point to world space */
                Point2D.Double wps=ap.localToWorldSpace(ps.x,ps.y);
                /* translate seg end point to world space */
                Point2D.Double wpe=ap.localToWorldSpace(pe.x,pe.y);
                /* translate corner point to local space */
                Point2D.Double lcp=ap.worldToLocalSpace(cp.x,cp.y);
                /* compute the midpoint of the selected segment */
                MathUtilities.findMidPointOfSegment(wps,wpe,accessMapView().peekShadows()._p3);
                
                // Only exact vertical is detected. Every other segment is treated as horizontal,
                // so edges are assumed to be axis-aligned.
                if (MathUtilities.areEqual(ps.x,pe.x))
                    /* segment is vertical. */
                    handleVerticalSegment(cp,lcp,ps,pe,accessMapView().peekShadows()._p3);
                else
                    /* segment is horizontal. */
                    handleHorizontalSegment(cp,lcp,ps,pe,accessMapView().peekShadows()._p3);

                /* calc _Polygon normals */
                getActivePolygon().calcNormals();
                /* calc _Polygon _World bounds */
                getActivePolygon().calcBounds();
                /* move the anchor point to the center of the bounds */
                getActivePolygon().centerAnchor();
            }
        }
        
        // The edge edit finishes before super.leftRelease runs.
        super.leftRelease(me);
    }

    @Override
    public void mouseMove(MouseEvent me) {
        super.mouseMove(me);
        
        /* get mouse 'at' in _World coordinates */
        Point2D.Double wp=accessMapView().mapFromViewToWorld(_mouseAt,true);
        // Clearing the knot on every move keeps any knot from staying selected in this mode.
        _knot=null;

        /* track cursor. */
        if (_segment!=null && _segment.isSegmentActive())
        {
            Point2D.Double cp=getUpperLeftCornerInWorld(wp);
            Point2D.Double ps=_segment.getSegStart().getPoint();
            Point2D.Double pe=_segment.getSegEnd().getPoint();
            /* is it horizontal (case where ps x = pe x means vertical) */
            if (MathUtilities.areEqual(ps.x,pe.x))
            {}
            else
            {
                // findFirstCorner leaves p1 on the found corner. p2 becomes the other end of a
                // one-unit horizontal cell edge. Example: cp (4,7) with corner 2 gives p1 (5,8)
                // and p2 (4,8).
                int corner=findFirstCorner(cp,_instrument.p1());
                if (corner==1)
                    _instrument.p2().setLocation(cp.x+1,cp.y+1);
                else if (corner==2)
                    _instrument.p2().setLocation(cp.x,cp.y+1);
                else if (corner==3)
                    _instrument.p2().setLocation(cp.x,cp.y);
                else if (corner==0)
                    _instrument.p2().setLocation(cp.x+1,cp.y);
            }
        }
        repaintInstrument();

    }


    /**
     * Probes the top-left, bottom-left, then bottom-right corner of the cell at cp against the
     * polygon's segments. If none hits, it returns 3 (top-right) without probing it. Overwrites p
     * with the returned corner.
     */
    private int findFirstCorner(Point2D.Double cp,Point2D.Double p) {
        
        double ppc=accessMapView().accessState().getPixelsPerCell();
        
        /* probe the cell corners in turn until one lies on a segment */
        int corner=0;
        p.setLocation(cp.x,cp.y);
        Segment segment=getActivePolygon().getSegmentUnderCursor(p, ppc);
        if (segment==null)
        {
            corner=1;
            p.setLocation(cp.x,cp.y+1);
            segment=getActivePolygon().getSegmentUnderCursor(p, ppc);
            if (segment==null)
            {
                corner=2;
                p.setLocation(cp.x+1,cp.y+1);
                segment=getActivePolygon().getSegmentUnderCursor(p, ppc);
                if (segment==null)
                {
                    corner=3;
                    p.setLocation(cp.x+1,cp.y);
                }
            }

        }
        return corner;    
    }

    @Override
    public void mouseDrag(final MouseEvent me) {

        super.mouseDrag(me);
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
        /* get polygon translation */
        Point2D.Double t=getActivePolygon().getTranslation();
        /* first map polygon translation in _World coordinates to _Map pixel coordinates */
        Point2D.Double wt=accessMapView().mapFromWorldToPixel(t.getX(), t.getY());
        /* now translate the g2d coordinate system to pixel coordinates */
        g2.translate(wt.getX(), wt.getY());

        /* draw selected edge segment */
        _line.reset();
        if (_segment!=null && _segment.isSegmentActive()) {
            g2.setStroke(_segmentStrokeActive);
            /* how long is the segment. */
            if (_segment.computeLength()<=1)
                g2.setColor(_activeSegmentHighlightColor);
            else
                g2.setColor(_invalidSegmentHighlightColor);


            Point2D.Double ps=_segment.getSegStart().getPoint();
            Point2D.Double pe=_segment.getSegEnd().getPoint();
            /* in _World coordinates. */
            _mp1.setLocation(ps.x, ps.y);
            /* in pixel map coordinates. */
            java.awt.geom.Point2D.Double ls=accessMapView().mapFromWorldToView(_mp1);
            /* in _World coordinates. */
            _mp2.setLocation(pe.x, pe.y);
            /* in pixel map coordinates. */
            java.awt.geom.Point2D.Double le=accessMapView().mapFromWorldToView(_mp2);
            /* tell our visual how to render ourselves (in pixel coordinates) */
            _line.moveTo(ls.x, ls.y);
            _line.lineTo(le.x, le.y);
            /* now render ourselves. */
            g2.draw(_line);
        }

        /* restore the transform */
        g2.setTransform(at);
        /* restore the stroke */
        g2.setStroke(s);
        /* restore the color */
        g2.setColor(c);



    }

    @Override
    public boolean action(final KeyStroke key) {
        
        if (super.action(key))
            /* superclass has satisfied the request so */
            return true;
        else if (key.equals(HotKeys.ksTOGGLE_UNIT_EXTEND)) {
            setMode(_instrument.getManipulateMode());
            return true;
        }
        return false;
    }

    
    /**
     * Snaps the transformed bounds' minimum corner to the grid and translates the polygon by the
     * result. Uses p1 as scratch, so p1 is overwritten.
     */
    private void snapToCorner() {
        /* get the corners */
        final Rectangle2D bounds=getActivePolygon().getBoundsTransformed();
        /* only the minX & minY are required */
        _instrument.p1().setLocation(bounds.getMinX(),bounds.getMinY());
        /* get snapped corner in world coordinates. */
        updateCornerInWorld(_instrument.p1(),_corner);
        /* now translate active polygon by offset. */
        getActivePolygon().translateRelativeToBounds(_corner.x,_corner.y);
    }
    
    
    /**
     * Moves the segment to the top or bottom edge of the cell at cp, whichever is nearer the
     * midpoint; ties go to the top. The x ends become local 0 and 1 while keeping direction. p1
     * and p2 are overwritten.
     */
    private void handleHorizontalSegment(Point2D.Double cp,Point2D.Double lcp,Point2D.Double ps, Point2D.Double pe,Point2D.Double mid) {
        /* compute distances from mid of the two horizontal edges */
        _instrument.p1().setLocation(cp.x,cp.y);
        _instrument.p2().setLocation(cp.x+1,cp.y);
        double distanceT=MathUtilities.distanceToSegment(_instrument.p1(),_instrument.p2(),mid);
        _instrument.p1().setLocation(cp.x,cp.y+1);
        _instrument.p2().setLocation(cp.x+1,cp.y+1);
        double distanceB=MathUtilities.distanceToSegment(_instrument.p1(),_instrument.p2(),mid);
        
        // With distanceT equal to distanceB, the top edge wins.
        if (distanceT<=distanceB)
        {
            /* snap ps & pe to top. */
            if (ps.x>pe.x)
            {
                /* pe is on the left. */
                ps.setLocation(1,lcp.y);
                pe.setLocation(0,lcp.y);
            }
            else
            {
                /* ps is on the left. */
                ps.setLocation(0,lcp.y);
                pe.setLocation(1,lcp.y);
            }
        }
        else
        {
            /* snap ps & pe to bottom. */
            if (ps.x>pe.x)
            {
                /* pe is on the left. */
                ps.setLocation(1,lcp.y+1);
                pe.setLocation(0,lcp.y+1);
            }
            else
            {
                /* ps is on the left. */
                ps.setLocation(0,lcp.y+1);
                pe.setLocation(1,lcp.y+1);
            }
        }
    }
    
    
    /**
     * Same as the horizontal case but for the left or right cell edge; ties go to the left. The y
     * ends become local 0 and 1 while keeping direction. p1 and p2 are overwritten.
     */
    private void handleVerticalSegment(Point2D.Double cp,Point2D.Double lcp,Point2D.Double ps, Point2D.Double pe,Point2D.Double mid) {
        /* compute distances from mid of the two vertical edges */
        _instrument.p1().setLocation(cp.x,cp.y);
        _instrument.p2().setLocation(cp.x,cp.y+1);
        double distanceL=MathUtilities.distanceToSegment(_instrument.p1(),_instrument.p2(),mid);
        _instrument.p1().setLocation(cp.x+1,cp.y);
        _instrument.p2().setLocation(cp.x+1,cp.y+1);
        double distanceR=MathUtilities.distanceToSegment(_instrument.p1(),_instrument.p2(),mid);
        
        if (distanceL<=distanceR)
        {
            /* snap ps & pe to left. */
            if (ps.y>pe.y)
            {
                /* pe is top. */
                ps.setLocation(lcp.x,1);
                pe.setLocation(lcp.x,0);
            }
            else
            {
                /* ps is top. */
                ps.setLocation(lcp.x,0);
                pe.setLocation(lcp.x,1);
            }
        }
        else
        {
            /* snap ps & pe to right. */
            if (ps.y>pe.y)
            {
                /* pe is above. */
                ps.setLocation(lcp.x+1,1);
                pe.setLocation(lcp.x+1,0);
            }
            else
            {
                /* ps is above. */
                ps.setLocation(lcp.x+1,0);
                pe.setLocation(lcp.x+1,1);
            }
        }
    }

}
