/*
 * Lets the user place a cone-shaped area template on the grid map in two clicks and fills the
 * template's cells to match. Mouse moves snap the cursor to the map's segmentation. In FIRST_POINT
 * the anchor and cursor move together, and the first release fixes the origin. In SECOND_POINT
 * only the cursor moves, and draw turns the anchor-to-cursor direction into an angle. Each repaint
 * clears and refills the template through floodArea, which either steps diagonally itself or, by
 * angle band and radius, hands off to floodArea15Foot or floodArea90s, then paints it with an
 * orange direction arrow. The second release commits the template through the instrument's
 * commands, cancels the instrument, targets creatures beneath it and announces it.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The filled cells are rewritten during painting, so the cells committed on the second release are
 * those left by the latest floodArea call.
 */
public class TemplateMode_Cone extends TemplateMode_Abstract{
    
    /**
     * Snapped cursor location on the map; null until the first mouse move.
     */
    private Point2D _at;
    /**
     * The cone's origin: it tracks the cursor only in FIRST_POINT and stays fixed afterwards, and
     * released needs it non-null to leave FIRST_POINT.
     */
    private Point2D _anchorAt;
    /**
     * Held as a java.awt.Point, whose setLocation(double,double) rounds to the nearest integer, so
     * the radius end point computed in draw keeps whole map units only.
     */
    private Point2D _endPoint = new Point();
    /**
     * Copy of the cursor location, used only to measure its distance from the anchor.
     */
    private Point2D _direction = new Point2D.Float();
    /**
     * Unit vector from anchor to cursor; starts as (0,0) and keeps its last value whenever draw
     * skips recomputing it, so the angle then still reflects the previous direction.
     */
    private Point2D _nDirection = new Point2D.Float();
    /**
     * Zero-angle direction (grid scale, 0) set in the constructor; its y of 0 is what draw
     * compares against to pick the lower half-turn.
     */
    private Point2D _reference = new Point2D.Float();
    /**
     * Arrow geometry in pixels before rotation: the tip lies on the +x axis at the radius' pixel
     * length, and the arms sit behind it to either side. These, like the transformed points below,
     * are Points, so every coordinate set on them is rounded to a whole pixel.
     */
    private Point2D _arrowTip = new Point();
    private Point2D _arrowArmUp = new Point();
    private Point2D _arrowArmDown = new Point();
    /**
     * Receive the arrow points after AffineTransform.transform maps them into view pixels; reused
     * on every repaint.
     */
    private Point2D _transformedPoint1 = new Point();
    private Point2D _transformedPoint2 = new Point();
    private Point2D _transformedPoint3 = new Point();
    /**
     * Angle of the latest draw in radians, in the range [0, 2π), handed to floodArea and the
     * arrow.
     */
    private double _previousAngleRadians = 0.0;
    public static final double EPSILON = 0.01;
    /**
     * Map segmentation read once at construction. The flood routines use its reciprocal as a
     * sub-cell offset, while roundToSegment rereads the value from the map view on each call.
     */
    private double _segments = 2.0;
    
    /**
     * Placement steps: FIRST_POINT positions the origin, SECOND_POINT aims the cone, and NONE
     * follows the committing release.
     */
    public static class CreateStates {
        public static final int NONE = 0;
        public static final int FIRST_POINT = 1;
        public static final int SECOND_POINT = 2;
    }
    
    private int _previousState = CreateStates.NONE;
    /**
     * Starting in FIRST_POINT means the first mouse moves position the origin.
     */
    private int _currentState = CreateStates.FIRST_POINT;
    /**
     * Zero-size integer Rectangles used as the arrow shaft's end points for drawClippedLine2D, so
     * their pixel coordinates lose any fraction.
     */
    private Rectangle2D _from = new Rectangle();
    private Rectangle2D _to = new Rectangle();
    
    /**
     * Grid scale (for the angle reference) and segmentation (for the flood offsets) are taken from
     * the map view here, so later changes to either are not picked up.
     */
    public TemplateMode_Cone( MapInstrument_Template instrument, MapTemplate template){
        super(instrument);
        _template = template;
        _reference.setLocation(accessMapView().getGridScale(), 0.0);
        _segments = accessMapView().getSegmentation();
    }
    
    public String formatDropBarMessage(){
        return "Place Cone base";
    }
    
    /**
     * Placement acts on release only, so presses are ignored.
     */
    public void pressed( MouseEvent me ){
        
    }
    
    /**
     * Radius in map cells: the template vector's x times the grid scale. For example, x 3 at grid
     * scale 1 gives 3, the value floodArea treats specially, while grid scale 2 gives 6.
     */
    private double resolveRadius(){
        return _template.getVector().x*Rules.getInstance().getAbstractApp().accessMapView().getGridScale();
    }
    
    /**
     * The first release, which needs at least one earlier move to have set the anchor, moves to
     * SECOND_POINT and pins the origin at _at, which equals the anchor at that moment. The second
     * release commits. In NONE a release does nothing.
     */
    public void released( MouseEvent me ){
        if ((_anchorAt != null) && (_currentState == CreateStates.FIRST_POINT)){
            _previousState = _currentState;
            _currentState = CreateStates.SECOND_POINT;
            _template.setOrigin(_at);
        }
        else if ((_at != null) && (_currentState == CreateStates.SECOND_POINT)){
            _previousState = _currentState;
            _currentState = CreateStates.NONE;
            final MapInstrument_Template instrument = accessInstrument();
            // The order is: commit, cancel the instrument, target creatures under the cells, then
            // notify. The cells are those left by the latest floodArea call.
            instrument.accessCommands().createTemplate( _template, instrument.isSilentPlacing() );
            instrument.cancel();
            targetCreaturesBeneath(_template);
            notifyTemplateOnMap(_template);
        }
    }

    
//     originate from this point (mouse point at selection)
    public void moved(MouseEvent me){
        
        // Offset for coarse grids: none at grid scale 1, otherwise subtracting -0.5 adds half a
        // unit. For example, at grid scale 2 and segmentation 2 a map location of 4.2 rounds to
        // 4.0 and becomes 4.5. Only the FIRST_POINT branch applies it, so the anchor carries the
        // half-unit offset while the aiming cursor does not.
        double shift = (accessMapView().getGridScale() == 1) ? 0.0 : -0.5;
        
        if (_currentState == CreateStates.FIRST_POINT){
            // Anchor and cursor are computed identically here, so draw sees them as equal and only
            // shows the target marker.
            _anchorAt = accessMapView().resolveMapLocationFromPixelLocation( me.getPoint() );
            _anchorAt = roundToSegment(_anchorAt);
            _anchorAt = new Point2D.Double(_anchorAt.getX() - shift, _anchorAt.getY() - shift);
            _at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
            _at = roundToSegment(_at);
            _at = new Point2D.Double(_at.getX() - shift,_at.getY() - shift);

            // Template origin and map id follow the cursor until the first release fixes them.
            _template.setOrigin(_at);
            _template.setMapUIN(accessMapView().accessMap().getUIN());
        }
        else if (_currentState == CreateStates.SECOND_POINT){
            // Only the cursor moves now; the anchor stays where the first release left it.
            _at  = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
            _at = roundToSegment(_at);
            _at = new Point2D.Double(_at.getX(),_at.getY());
        }
        else{
            System.out.println("TemplateMode_Cone: here");
        }
        
        // The repaint is what recomputes the angle and refills the cells, through draw.
        accessMapView().repaint_Instrument();

    }

    /**
     * Dragging is handled like moving, so a press-and-drag still aims the cone.
     */
    public void dragged(MouseEvent me) {
         moved(me);
    }
    
//     Before the origin is placed only its target marker is drawn; afterwards the cone
//     is flooded toward the cursor and drawn together with a direction arrow.
    public void draw( Graphics2D g2, GenericMapView mapView ){
        
        // Nothing is drawn until the first mouse move has set both points.
        if ((_anchorAt != null) && (_at !=null)){

            double angleRadians;

            // The direction is recomputed only while aiming with the cursor off the anchor, which
            // also keeps the normalising length non-zero. Example: anchor (2,2) and cursor (5,6)
            // give length 5 and unit (0.6,0.8), and radius 3 puts the end point at (3.8,4.4),
            // stored as (4,4) in the Point.
            if ((_currentState != CreateStates.FIRST_POINT) && ((_at.getX() != _anchorAt.getX()) || (_at.getY() != _anchorAt.getY()))){
                double dx = _at.getX() - _anchorAt.getX();
                double dy = _at.getY() - _anchorAt.getY();

                _direction.setLocation(_at.getX(),_at.getY());
                float length = (float) _direction.distance(_anchorAt);
                _nDirection.setLocation(dx/length, dy/length);
                
                _endPoint.setLocation( (_nDirection.getX()*resolveRadius()) + _anchorAt.getX(), (_nDirection.getY()*resolveRadius()) + _anchorAt.getY() );
            }
            else
                _endPoint.setLocation(_at.getX(), _at.getX());
            
            // acos of the normalised dot product gives 0 to π whichever side the cursor is on.
            // When the unit vector's y is below the reference's 0, the angle is reflected to 2π
            // minus it, giving a full turn measured from +x toward +y. Example: unit (0,-1) gives
            // π/2, reflected to 3π/2. A zero vector yields π/2 through computeAngle's
            // zero-denominator case.
            angleRadians = computeAngle(_reference, _nDirection);
         
            if (_nDirection.getY() < _reference.getY())
                angleRadians = (Math.PI*2)-angleRadians;
            
            _previousAngleRadians = angleRadians;
            
            // While the origin is being positioned only the target marker is shown; the grid-scale
            // test selects between drawTarget's two variants.
            if (_currentState == CreateStates.FIRST_POINT){
                if (mapView.getGridScale() == 1)
                    D20ImageEffects.drawTarget( g2, mapView, _anchorAt, false );
                else
                   D20ImageEffects.drawTarget( g2, mapView, _anchorAt, true );
            }

            else{
                
                // The flood rewrites the template's cells on every repaint before the template
                // paints itself, and the arrow is drawn last so it sits on top.
                floodArea( mapView, _anchorAt, _endPoint,_previousAngleRadians );
                _template.paintImmediate(g2, mapView);
                
                drawOverlayAsArrow(g2, mapView, _previousAngleRadians);
        
            }
        }
    }

    /**
     * Draws the anchor marker. Then, only while aiming with the cursor off the anchor, it draws an
     * orange arrow from the anchor cell's centre out to the cone's radius along angleRadians.
     */
    private void drawOverlayAsArrow(Graphics2D g2, GenericMapView mapView, double angleRadians){

        if (mapView.getGridScale() == 1)
            D20ImageEffects.drawTarget( g2, mapView, _anchorAt, false );
        else
           D20ImageEffects.drawTarget( g2, mapView, _anchorAt, true );
        
        // On grid scales other than 1 the arrow is based on the location one unit less in both x
        // and y than the anchor.
        Point2D anchorAt = _anchorAt;
        if (mapView.getGridScale() != 1)
            anchorAt = new Point2D.Double(_anchorAt.getX() - 1.0, _anchorAt.getY() - 1.0);

        if (    (_currentState == CreateStates.SECOND_POINT)
                &&  ((_at.getX() != _anchorAt.getX()) || (_at.getY() != _anchorAt.getY()))   ) {

            // Drawing goes to a copy of the graphics so the orange colour does not stay on g2. The
            // transform is a copy of the current one, reset and built as translate-to-cell-centre
            // then rotate, so points are rotated about the origin first and then moved to the
            // centre. It only maps points and is never installed on g3.
            Graphics2D g3 = (Graphics2D)g2.create();
            AffineTransform t = g3.getTransform();
            t.setToIdentity();
            Rectangle2D ar = mapView.getCellBounds(anchorAt);
            t.translate(ar.getX() + ar.getWidth()/2f, ar.getY() + ar.getHeight()/2f);
            t.rotate(angleRadians);

            // One cell's pixel length times the grid scale, plus one pixel. For example, 20 px
            // cells at grid scale 2 give 41, so each arm is set back and out by 20.5 px before
            // rounding.
            float cellLength = mapView.resolveMapLengthInCellsToPixelLength(1f)*(float)mapView.getGridScale()+1f;

            // The tip sits at the radius converted from cells to pixels on the unrotated +x axis.
            _arrowTip.setLocation(mapView.resolveMapLengthInCellsToPixelLength((float) resolveRadius()), 0.0);
            _arrowArmUp.setLocation(_arrowTip.getX() - cellLength/2f, _arrowTip.getY()-cellLength/2f);
            _arrowArmDown.setLocation(_arrowTip.getX() - cellLength/2f, _arrowTip.getY() + cellLength/2f);

            t.transform(_arrowTip, _transformedPoint1);
            t.transform(_arrowArmUp, _transformedPoint2);
            t.transform(_arrowArmDown, _transformedPoint3);


        // The cast holds because moved always stores the anchor as a Point2D.Double, and the
        // coarse-grid copy is one too. The shaft runs from the anchor's view position plus half a
        // cell to the rotated tip; only the shaft goes through the clipped line routine, while
        // both arms are drawn unclipped.
        Point2D a = mapView.mapFromWorldToView((Point2D.Double)anchorAt);
        _from.setRect(a.getX() + ar.getWidth()/2f, a.getY() + ar.getHeight()/2f, 0.0, 0.0);
        _to.setRect(_transformedPoint1.getX(), _transformedPoint1.getY(), 0.0, 0.0);

        g3.setColor( Color.ORANGE );
        D20ImageEffects.drawClippedLine2D( g3, _from, _to );
        D20ImageEffects.drawUnClippedLine2D( g3, _transformedPoint1, _transformedPoint2);
        D20ImageEffects.drawUnClippedLine2D( g3, _transformedPoint1, _transformedPoint3);

        }
    }
    
//    angle at p0 between the directions to p1 and p2
    private double computeAngleWithPoints( Point2D p0, Point2D p1, Point2D p2 ){

        Point2D v0 = new Point2D.Double( p1.getX() - p0.getX(), p1.getY() - p0.getY() );
        Point2D v1 = new Point2D.Double( p2.getX() - p0.getX(), p2.getY() - p0.getY() );
        
        return computeAngle(v0,v1);
    
    }
    
    /**
     * Unsigned angle between two vectors, in [0, π]. If either vector has zero length the cosine
     * is taken as 0, giving π/2 rather than NaN.
     */
    private double computeAngle( Point2D v0, Point2D v1 ){
    double dotProduct = computeDotProduct(v0, v1);
    double length1 = computelength(v0);
    double length2 = computelength(v1);
    double denominator = (length1 * length2);
    
    double product = (denominator != 0.0) ? dotProduct /denominator : 0.0;
    return Math.acos(product);
    }

    private double computeDotProduct( Point2D v0, Point2D v1 ){
        return ((v0.getX() * v1.getX()) + (v0.getY() * v1.getY()));

    }
    
    public double computelength( Point2D v0 ){
        return (Math.sqrt((v0.getX() * v0.getX()) + (v0.getY() * v0.getY())));
        
    }
    
    /**
     * Clears the template, then fills it for the cone at anchor pointing along yieldAngle. Four
     * angle bands step diagonally here, with dx and dy giving the signs of growth. Any other angle
     * goes to floodArea15Foot when the radius is exactly 3, and to floodArea90s otherwise.
     */
    protected void floodArea( GenericMapView mapView, Point2D anchor, Point2D target, double yieldAngle ) {
         
        // Only this method clears, so both helpers rely on being reached through it.
        _template.clear();
        Point2D plotPoint = null;
        double radius = resolveRadius();
        double hs = mapView.getGridScale()/2;
        double shift = (mapView.getGridScale() == 1) ? 1.0 : 0.0;
        double diagonalDistance = 0.0;
        boolean diagonalIsShortStep = false;
        double dx = 1.0, dy = 1.0;
        double x0,y0,cx,cy;
        double d = 1.0;
        // Size of one sub-cell, for example 0.5 at segmentation 2, subtracted from the start
        // corner on grid scales other than 1.
        double segments = 1.0/_segments;
        
        // Each band fixes the growth direction and a start corner beside the anchor. At grid scale
        // 1 the corner lies hs plus one beyond the anchor along both growth directions. Otherwise
        // it lies hs minus one segment, with a further full unit subtracted on axes that grow
        // negatively.
        if(    (yieldAngle > 0.5135987755982988d && yieldAngle < 1.0371975511965976d)) {
            dx = 1.0;
            dy = 1.0;
            if (mapView.getGridScale() == 1){
                cx = x0 = anchor.getX() + hs + shift;
                cy = y0 = anchor.getY() + hs + shift;
            }
            else{
                cx = x0 = anchor.getX() + hs - segments;
                cy = y0 = anchor.getY() + hs - segments;
            }
        }
        else if(    (yieldAngle > 2.0843951023931955d && yieldAngle < 2.627993877991494d)) {
            dx = -1.0;
            dy = 1.0;
            if (mapView.getGridScale() == 1){
                cx = x0 = anchor.getX() - hs - shift;
                cy = y0 = anchor.getY() + hs + shift;
            }
            else{
                cx = x0 = anchor.getX() - hs - (d+segments);
                cy = y0 = anchor.getY() + hs - segments;
            }
        }
        else if(    (yieldAngle > 3.655191429188092d && yieldAngle < 4.19879020478639d)) {
            dx = -1.0;
            dy =-1.0;
            if (mapView.getGridScale() == 1){
                cx = x0 = anchor.getX() - hs - shift;
                cy = y0 = anchor.getY() - hs - shift;
            }
            else{
                cx = x0 = anchor.getX() - hs - (d+segments);
                cy = y0 = anchor.getY() - hs - (d+segments);
            }
        }
        
        else if(    (yieldAngle > 5.225987755982989d && yieldAngle < 5.769586531581287d)) {
            dx = 1.0;
            dy = -1.0;
            if (mapView.getGridScale() == 1){
                cx = x0 = anchor.getX() + hs + shift;
                cy = y0 = anchor.getY() - hs - shift;
            }
            else{
                cx = x0 = anchor.getX() + hs - segments;
                cy = y0 = anchor.getY() - hs - ((d+segments));
            }
        }
        
        else if (radius == 3) {
            floodArea15Foot(mapView,anchor,target,yieldAngle);
            return;
        }
        else{
            floodArea90s(mapView,anchor,target,yieldAngle);
            return;
        }

        
        
        // Each pass plots the corner cell, a column and a row running outward from it, then moves
        // the corner one step diagonally. diagonalDistance rises by 2 and then 1 alternately.
        // Example at radius 3: pass one fills three cells down the column and three along the row,
        // and the corner is passed to toggleCell by all three plots. The distance then becomes 2,
        // so pass two adds one cell each way from the next corner, and a distance of 3 ends the
        // loop.
        while ( diagonalDistance < radius ) {
            if (mapView.isCellOnMap(cx,cy)){
                plotPoint = new Point2D.Double(cx,cy);
                plotPoint  = roundToSegment(plotPoint);
                _template.toggleCell( plotPoint );
            }
            // Both runs start at the current diagonal distance, so they shorten as the corner
            // moves out; cells off the map are skipped rather than clipped.
            for (double verticalDistance = diagonalDistance, y = cy; (verticalDistance < radius); verticalDistance++, y+=dy ) {
                if (mapView.isCellOnMap(cx,y)){
                    plotPoint = new Point2D.Double(cx,y);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
             }
            for (double horizontalDistance = diagonalDistance, x = cx; (horizontalDistance < radius); horizontalDistance++, x+=dx ) {
                if (mapView.isCellOnMap(x,cy)){
                    plotPoint = new Point2D.Double(x,cy);
                    plotPoint  = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );                    
                }
            }
            cy = cy+dy;
            cx = cx+dx;
            diagonalDistance += (diagonalIsShortStep) ? 1.0 : 2.0;
            diagonalIsShortStep = !diagonalIsShortStep;
        }
    }
    
    /**
     * Fixed seven-cell pattern for radius 3 on the four axis bands: three cells straight out from
     * the anchor, then two cells, at offsets 2 and 3, on each neighbouring row or column. The
     * anchor itself is not plotted, no grid-scale or segment offset is applied, and an angle in
     * none of the bands plots nothing.
     */
    protected void floodArea15Foot( GenericMapView mapView, Point2D anchor, Point2D target, double yieldAngle) {
        double x0 = anchor.getX();
        double y0 = anchor.getY();
        Point2D plotPoint = null;
      
        double gridScale = mapView.getGridScale();
        

       
        // Band around +x, including angles just below a full turn. For example, anchor (10,10)
        // gives (11..13,10), (12..13,11) and (12..13,9).
        if (    (yieldAngle > 5.759586531581287d || yieldAngle < 0.5235987755982988d)) {
            for (double xa = x0+1.0; xa < (x0+4); xa+=1.0) {
                if (mapView.isCellOnMap(xa,y0) ){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
               }
            }
            y0 = y0+1.0;
            for (double xa = x0+2.0; xa < (x0+4); xa+=1.0){
                if (mapView.isCellOnMap(xa,y0)){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                    }
            }
            // the row on the other side of row 0
            y0 = y0-2;
            for (double xa = x0+2.0; xa < (x0+4); xa+=1.0) {
                if (mapView.isCellOnMap(xa,y0)){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
                }
        }
        else if (    (yieldAngle > 2.6179938779914944d && yieldAngle < 3.665191429188092d)) {
            for (double xa = x0-1; xa > (x0-4); xa-=1.0){
                if (mapView.isCellOnMap(xa,y0)){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
            y0 = y0+1.0;
            for (double xa = x0-2; xa > (x0-4); xa-=1.0){
                if (mapView.isCellOnMap(xa,y0)){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint);
                }

            }
            // the row on the other side of row 0
            y0 = y0-2.0;
            for (double xa = x0-2; xa > (x0-4); xa-=1.0){
                if (mapView.isCellOnMap(xa,y0)){
                    plotPoint = new Point2D.Double(xa,y0);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
        }
        else if (    (yieldAngle > 1.0471975511965976d && yieldAngle < 2.0943951023931953d)) {
            for (double ya = y0+1; ya < (y0+4); ya+=1.0){
                if (mapView.isCellOnMap(x0,ya)){
                    plotPoint = new Point2D.Double(x0,ya);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }

            }
            x0 += 1.0;
            for (double ya = y0+2; ya < (y0+4); ya+=1) {
                if (mapView.isCellOnMap(x0,ya)){
                    plotPoint = new Point2D.Double(x0,ya);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
            // the column on the other side of col 0
            x0 -= 2;
            for (double ya = y0+2; ya < (y0+4); ya+=1.0) {
                if (mapView.isCellOnMap(x0,ya)){
                    plotPoint = new Point2D.Double(x0,ya);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
        }
        else if (    (yieldAngle > 4.1887902047863905d && yieldAngle < 5.235987755982989d)) {
            for (double ya = y0-1; ya > (y0-4.0); ya-=1.0) {
                if (mapView.isCellOnMap(x0,ya)){
                    plotPoint = new Point2D.Double(x0,ya);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
            x0 += 1.0;
            for (double ya = y0-2.0; ya > (y0-4); ya-=1) {
                if (mapView.isCellOnMap(x0,ya)){
                    plotPoint = new Point2D.Double(x0,ya);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }

            // the column on the other side of col 0
            x0 -= 2;
             for (double ya = y0-2; ya > (y0-4); ya-=1.0) {
                 if (mapView.isCellOnMap(x0,ya)){
                     plotPoint = new Point2D.Double(x0,ya);
                     plotPoint = roundToSegment(plotPoint);
                     _template.toggleCell( plotPoint );
                 }
             }
        }
    }
    
    /**
     * Fills cones along the four axis bands for radii other than 3. Each pass plots a cell on a
     * main row or column and its mirror across the axis, then runs both outward. The main line
     * steps away from the axis by one per pass, while the mirror index d moves away on the other
     * side. An angle outside all four bands leaves the cleared template empty.
     */
    protected void floodArea90s( GenericMapView mapView, Point2D anchor, Point2D target, double yieldAngle ) {
        double x0 = 0.0;
        double y0 = 0.0;
      
        double cx = 0.0,cy = 0.0;
        // d is 0 until the first pass, so start offsets written as d+segments use segments alone.
        double d = 0.0;
        Point2D plotPoint = null;
        double radius = resolveRadius();
        double hs = mapView.getGridScale()/2;
        double segments = 1.0/_segments;
        
        double diagonalDistance = 0.0;
        boolean diagonalIsShortStep = false;
        double dx = 0.0, dy = 0.0;
        
        // Band around +x. dx is 1, so x0 always lies right of the anchor, and the else branch of
        // the next test is not reached here.
        if (    (yieldAngle > 5.759586531581287d || yieldAngle < 0.5235987755982988d)) {
        dx = 1;
        dy = 1.0;
        y0 = anchor.getY();
        x0 = anchor.getX() + dx;
        if (x0 > anchor.getX()){
            if (mapView.getGridScale() == 1){
                cx = x0 + hs;
                cy = y0;
            }
            else{
                cx = x0 + hs - (1.0+segments);
                cy = y0 - (d+segments);
            }
        }
        else{
            if (mapView.getGridScale() == 1){
                cx = x0 - hs;
                cy = y0;
            }
            else{
                cx = x0 - hs - (1.0+segments);
                cy = y0 - (d+segments);
            }
        }
            // At grid scale 1 the first pass has cy = y0, so d = 1 and the mirror row is y0-1. The
            // next pass has cy = y0+1 and d = 2, giving mirror row y0-2. Rows y0+k and y0-1-k
            // therefore pair up symmetrically about y0-0.5.
            while ( diagonalDistance < radius ) {

                if (mapView.isCellOnMap(cx,cy)){
                    plotPoint = new Point2D.Double(cx,cy);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
                d = Math.abs(y0-cy-1);

                if (mapView.isCellOnMap(cx,y0-d)){
                    plotPoint = new Point2D.Double(cx,y0-d);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }

                // Runs from one beyond the corner while the distance is under radius-1, so
                // together with the corner each row spans radius minus diagonalDistance cells.
                // Example at radius 6: rows of 6, 4, 3 and 1 cells as the distance goes 0, 2, 3
                // and 5, then 6 stops the loop.
                for (double horizontalDistance = diagonalDistance, x = cx+dx; (horizontalDistance < radius-1); horizontalDistance++, x+=dx ) {
                    if (mapView.isCellOnMap(x,cy)){
                        plotPoint = new Point2D.Double(x,cy);
                        plotPoint = roundToSegment(plotPoint);
                        _template.toggleCell( plotPoint );
                    }
                    if (mapView.isCellOnMap(x,y0-d) ){
                            plotPoint = new Point2D.Double(x,y0-d);
                            plotPoint = roundToSegment(plotPoint);
                            _template.toggleCell( plotPoint );
                    }
                }
                cx = cx+dx;
                cy = cy+dy;
                diagonalDistance += (diagonalIsShortStep) ? 1.0 : 2.0;
                diagonalIsShortStep = !diagonalIsShortStep;
            }
        }
        else if (    (yieldAngle > 2.6179938779914944d && yieldAngle < 3.665191429188092d)) {
            dx = -1.0;
            dy = 1.0;
            y0 = anchor.getY();
            x0 = anchor.getX() + dx;

            if (x0 > anchor.getX()){
                if (mapView.getGridScale() == 1){
                    cx = x0 + hs;
                    cy = y0;
                }
                else{
                    cx = x0 + hs - (d+segments);
                    cy = y0 + (d+segments);
                }
            }
            else{
                if (mapView.getGridScale() == 1){
                    cx = x0 - hs;
                    cy = y0;
                }
                else{
                    cx =  x0 - hs - (d+segments);
                    cy = y0 - (d+segments);
                }
            }
            while (  diagonalDistance < radius ) {

                if (mapView.isCellOnMap(cx,cy)){
                    plotPoint = new Point2D.Double(cx,cy);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
                d = Math.abs(y0-cy-1);

                if (mapView.isCellOnMap(cx,y0-d)){
                    plotPoint = new Point2D.Double(cx,y0-d);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint);
                }

                for (double horizontalDistance = diagonalDistance, x = cx+dx; horizontalDistance < (radius - 1); horizontalDistance++, x+=dx ) {
                    if (mapView.isCellOnMap(x,cy)){
                        plotPoint = new Point2D.Double(x,cy);
                        plotPoint = roundToSegment(plotPoint);
                        _template.toggleCell( plotPoint );
                    }
                    if (mapView.isCellOnMap(x,y0-d)){
                        plotPoint = new Point2D.Double(x,y0-d);
                        plotPoint = roundToSegment(plotPoint);
                        _template.toggleCell( plotPoint);
                    }
                }
                cx = cx+dx;
                cy = cy+dy;
                diagonalDistance += (diagonalIsShortStep) ? 1.0 : 2.0;
                diagonalIsShortStep = !diagonalIsShortStep;
            }
        }
        else if (    (yieldAngle > 1.0471975511965976d && yieldAngle < 2.0943951023931953d)) {
        dy = 1.0;
        dx = 1.0;
        y0 = anchor.getY() + dy;
        x0 = anchor.getX();
        if (y0 > anchor.getY()){
            if (mapView.getGridScale() == 1){
                cx = x0;
                cy = y0 + hs;
            }
            else{
                cx = x0 - (d+segments);
                // (2.0)*0.5 is 1, so this start is y0 + hs - (1 + segments), matching the +x
                // band's x start.
                cy = y0 + hs - (((2.0)*0.5) + (segments));
           }
        }
           
        else{
            if (mapView.getGridScale() == 1){
                cx = x0;
                cy = y0 - hs;
            }
            else{
                cx = x0 + (d+segments);
                cy =  y0 - hs - (1.0+segments);
            }

        }
            while (  diagonalDistance < radius ) {

                if (mapView.isCellOnMap(cx,cy)){
                    plotPoint = new Point2D.Double(cx,cy);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }

                d = Math.abs(x0-cx-1);

                if (mapView.isCellOnMap(x0-d,cy)){
                    plotPoint = new Point2D.Double(x0-d,cy);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint);
                }

                for (double verticalDistance = diagonalDistance, y = cy+dy; verticalDistance < (radius - 1); verticalDistance++, y+=dy ) {
                    if (mapView.isCellOnMap(cx,y) ){
                            plotPoint = new Point2D.Double(cx,y);
                            plotPoint = roundToSegment(plotPoint);
                            _template.toggleCell( plotPoint );
                    }
                    if (mapView.isCellOnMap(x0-d,y) ){
                        plotPoint = new Point2D.Double(x0-d,y);
                        plotPoint = roundToSegment(plotPoint);
                        _template.toggleCell( plotPoint );
                    }
                }
                cx = cx+dx;
                cy = cy+dy;
                diagonalDistance += (diagonalIsShortStep) ? 1.0 : 2.0;
                diagonalIsShortStep = !diagonalIsShortStep;
            }
        }
        else if (    (yieldAngle > 4.1887902047863905d && yieldAngle < 5.235987755982989d)) {
            dy = -1.0;
            dx = 1.0;
            y0 = anchor.getY() + dy;
            x0 = anchor.getX();
            
            if (y0 > anchor.getY()){
                if (mapView.getGridScale() == 1){
                    cx = x0;
                    cy = y0 + hs;
                }
                else{
                    cx = x0 + (d+segments);
                    cy = y0 + hs - (((d+segments)));
                }

            }
            else{
                if (mapView.getGridScale() == 1){
                    cx = x0;
                    cy = y0 - hs;
                }
                else{
                    cx = x0 - (d+segments);
                    cy = y0 - hs - (((d+segments)));
                }
            }
                
            
            
        while (  diagonalDistance < radius ) {

            if (mapView.isCellOnMap(cx,cy)){
                plotPoint = new Point2D.Double(cx,cy);
                plotPoint = roundToSegment(plotPoint);
                _template.toggleCell( plotPoint );
            }

            d = Math.abs(x0-cx-1);

            if (mapView.isCellOnMap(x0-d,cy)){
                plotPoint = new Point2D.Double(x0-d,cy);
                plotPoint = roundToSegment(plotPoint);
                _template.toggleCell( plotPoint );
            }

            for (double verticalDistance = diagonalDistance, y = cy+dy; verticalDistance < (radius - 1); verticalDistance++, y+=dy ) {
                if (mapView.isCellOnMap(cx,y)){
                    plotPoint = new Point2D.Double(cx,y);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
                if (mapView.isCellOnMap( x0-d,y )){
                    plotPoint  = new Point2D.Double(x0-d,y);
                    plotPoint = roundToSegment(plotPoint);
                    _template.toggleCell( plotPoint );
                }
            }
            cx = cx+dx;
            cy = cy+dy;
            diagonalDistance += (diagonalIsShortStep) ? 1.0 : 2.0;
            diagonalIsShortStep = !diagonalIsShortStep;
        }
        
        }
    }
    
    /**
     * Snaps a point to the nearest 1/segmentation of a unit and returns the same object after
     * changing it in place. Example at segmentation 2: 3.3 becomes round(6.6)/2 = 3.5 and 3.2
     * becomes 3.0. Halves round up, so -0.25 becomes 0.0.
     */
    public Point2D roundToSegment(Point2D plotPoint){
        
        double xs, ys, segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
        
        xs = Math.round(plotPoint.getX()*segments)/segments;
        ys = Math.round(plotPoint.getY()*segments)/segments;
        plotPoint.setLocation(xs,ys);
        
        
        return plotPoint;
    }
  
}
