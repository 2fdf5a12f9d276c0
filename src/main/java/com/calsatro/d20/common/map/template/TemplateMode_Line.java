package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Two-click placement of a line template. The first release fixes the origin and the second fixes
 * the direction. The length comes from the template vector, not from the mouse distance.
 */
public class TemplateMode_Line extends TemplateMode_Abstract {

	/**
	 * The current mouse location and the origin of the line, both snapped to segments
	 */
	private Point2D _at, _anchorAt;

	/**
	 * The temporary endPoint where the template line ends while the user is drawing it,
	 * and the direction vectors used to compute it.
	 */
	private Point2D _endPoint = new Point2D.Double(), _direction = new Point2D.Float(), _nDirection = new Point2D.Double(), _reference=new Point2D.Double();

	private Point2D _arrowTip=new Point2D.Double(), _arrowArmUp=new Point2D.Double(), _arrowArmDown=new Point2D.Double() ;

	private Point2D _transformedPoint1=new Point2D.Double(), _transformedPoint2=new Point2D.Double(), _transformedPoint3=new Point2D.Double() ;

	/**
	 * For snapping creation points to increments
	 */
	private double _segments=2;
	/**
	 * In grid squares
	 */
	private double _width=1;

	/**
	 * States advance FIRST_POINT, SECOND_POINT, NONE, and only in that order.
	 */
	public static class CreateStates {
		public static final int NONE = 0;
		public static final int FIRST_POINT = 1;
		public static final int SECOND_POINT = 2;
	}

	private int _previousState = CreateStates.NONE, _currentState=CreateStates.FIRST_POINT;

	private Rectangle2D _from=new Rectangle2D.Double(),_to=new Rectangle2D.Double();

	public TemplateMode_Line(MapInstrument_Template instrument, MapTemplate container){
		super(instrument);
		_template = container;
		// _reference is the +x axis that arrow angles are measured from.
		_reference.setLocation(1,0);
		_segments=accessMapView().getSegmentation();
	}

	@Override
	public String formatDropBarMessage(){
		return "Place Line base";
	}

	public void pressed(MouseEvent me){
	}

	private int resolveLength(){
		// Template vector x times the grid scale, cast to int, plus half a grid scale by integer
		// division: vector x 4 and scale 5 give 20 + 2 = 22.
		return (int) gridScale(_template.getVector().x) + accessMapView().getGridScale()/2;
	}

	public void released(MouseEvent me){
		// The first release fixes the origin and map. The second, only after a move has set _at,
		// places the template and ends the instrument. In NONE, releases do nothing.
		if (_anchorAt !=null && _currentState== CreateStates.FIRST_POINT) {
			_previousState = _currentState;
			_currentState=CreateStates.SECOND_POINT;
			_template.setOrigin(_anchorAt);
			_template.setMapUIN(accessMapView().accessMap().getUIN());
		}else if (_at != null && _currentState==CreateStates.SECOND_POINT) {
			_previousState = _currentState;
			_currentState=CreateStates.NONE;
			MapInstrument_Template instrument=accessInstrument();
			instrument.accessCommands().createTemplate(_template, instrument.isSilentPlacing());
			instrument.cancel();
			targetCreaturesBeneath(_template);
			notifyTemplateOnMap(_template);
		}
	}

	public void moved(MouseEvent me){
		// Here anchor and mouse come from the same point, so draw leaves the end on the anchor and
		// floods only the origin.
		if (_currentState==CreateStates.FIRST_POINT) {
			_anchorAt = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
			// Snaps to steps of 1/_segments: with _segments 2, x 3.3 becomes round(6.6)/2 = 3.5.
			_anchorAt=new Point2D.Double(Math.round(_anchorAt.getX()*_segments)/_segments,Math.round(_anchorAt.getY()*_segments)/_segments);
			_at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
			_at=new Point2D.Double(Math.round(_at.getX()*_segments)/_segments,Math.round(_at.getY()*_segments)/_segments);
			_template.setOrigin(_anchorAt);
		}
		else if (_currentState==CreateStates.SECOND_POINT) {
			_at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
			_at=new Point2D.Double(Math.round(_at.getX()*_segments)/_segments,Math.round(_at.getY()*_segments)/_segments);
		}
		accessMapView().repaint_Instrument();
	}

	public void dragged(MouseEvent me){
		// Dragging previews the same way as moving.
		moved(me);
	}

	public void draw(Graphics2D g2, GenericMapView tablemap){
		if (_anchorAt ==null || _at==null)
			return;
		// Skipped when the mouse sits on the anchor, where length would be zero and the division
		// below would give NaN.
		if (_currentState != CreateStates.FIRST_POINT && (_at.getX()!=_anchorAt.getX() || _at.getY()!=_anchorAt.getY())) {		//Use the click origin with the mouselocation and assign it to endPoint
			final double dx = _at.getX() - _anchorAt.getX(), dy = _at.getY() - _anchorAt.getY();
			_direction.setLocation(_at.getX(), _at.getY());
			float length = (float) _direction.distance(_anchorAt);
			// Example: anchor (0,0), mouse (3,4): length 5, unit (0.6,0.8). With resolveLength()
			// 22 the end is (13.2,17.6).
			_nDirection.setLocation( dx / length, dy / length);
			_endPoint.setLocation(_nDirection.getX() * resolveLength() + _anchorAt.getX(), _nDirection.getY() * resolveLength() + _anchorAt.getY());
		} 
		else _endPoint.setLocation(_at.getX(), _at.getY());	//Set the endPoint directly to the current mouse location and continue
		floodArea(tablemap, _anchorAt, _endPoint,_template.getWidth());
		_template.paintImmediate(g2, tablemap);
		drawOverlayAsArrow(g2, tablemap, _reference,_nDirection);
	}

	private void drawOverlayAsArrow(Graphics2D g2, GenericMapView mapengine, final Point2D origin, final Point2D endPoint){
		D20ImageEffects.drawTarget(g2, mapengine, _anchorAt, false);		//draw target at startpoint;
		if (_currentState == CreateStates.SECOND_POINT && (_at.getX()!=_anchorAt.getX() || _at.getY()!=_anchorAt.getY())) {	//Draw arrowheadline				
			double angleRadians = computeAngle(_reference, _nDirection);	//Angle between the reference axis and the line direction (0..PI).
			// Example: direction (0,-1) gives PI/2 and becomes 3*PI/2; with y pointing down,
			// rotating (1,0) by that lands on (0,-1).
			if(_nDirection.getY() < _reference.getY())					//Mirror the angle for directions pointing upwards.
				angleRadians=2*Math.PI-angleRadians;

			// Drawing on a copy keeps the colour change off the caller's Graphics2D.
			Graphics2D g2Safe=(Graphics2D) g2.create();
			AffineTransform transform=g2Safe.getTransform();
			// getTransform returns a copy, so this transform only computes points by hand and is
			// never set on g2Safe.
			transform.setToIdentity();
			Rectangle2D ar=mapengine.getCellBounds(_anchorAt);
			transform.translate(ar.getX()+ar.getWidth()/2,ar.getY()+ar.getHeight()/2);
			transform.rotate(angleRadians);
			float cellLength=(float) gridScale(mapengine.resolveMapLengthInCellsToPixelLength(1f));
			cellLength+=1;

			//Compute the location in the view of the arrowtip and -arms without transformation
			_arrowTip.setLocation(mapengine.resolveMapLengthInCellsToPixelLength(resolveLength()),0);
			// The arrow is built along +x from the anchor cell centre and rotated afterwards. The
			// arms sit half a cell back and half a cell aside, so each meets the shaft at 45
			// degrees.
			_arrowArmUp.setLocation(_arrowTip.getX()-cellLength/2,_arrowTip.getY()-cellLength/2);
			_arrowArmDown.setLocation(_arrowTip.getX()-cellLength/2,_arrowTip.getY()+cellLength/2);
	
			//Transform the points to the correct location in the world with the correct angle.
			transform.transform(_arrowTip,_transformedPoint1);
			transform.transform(_arrowArmUp,_transformedPoint2);
			transform.transform(_arrowArmDown,_transformedPoint3);

			Point2D a=mapengine.mapFromWorldToView((Point2D.Double) _anchorAt);	//Calculate where the anchor is on the map.
			_from.setRect(a.getX()+ ar.getWidth()/2, a.getY()+ar.getHeight()/2, 0, 0);	//Calculate from where the line has to begin.	
			_to.setRect(_transformedPoint1.getX(), _transformedPoint1.getY(), 0, 0);
			g2Safe.setColor(Color.ORANGE);

			D20ImageEffects.drawClippedLine2D(g2Safe, _from, _to);							//Draw a line from to
			D20ImageEffects.drawUnClippedLine2D(g2Safe, _transformedPoint1, _transformedPoint2);		//Draw arrow first arm
			D20ImageEffects.drawUnClippedLine2D(g2Safe, _transformedPoint1, _transformedPoint3);		//Draw arrow second arm

		}

	}

	/**
	 * Angle between anchor-to-mouse and anchor-to-reference, in 0..PI.
	 */
	private double computeAngleWithPoints( Point2D anchor, Point2D mousePoint, Point2D reference){
		Point2D a=new Point2D.Double(mousePoint.getX()-anchor.getX(),mousePoint.getY()-anchor.getY());
		Point2D b=new Point2D.Double(reference.getX()-anchor.getX(),reference.getY()-anchor.getY());
	return computeAngle(a, b);
	}

	private double computeAngle( Point2D a, Point2D b){
		double dotProduct=computeDotProduct(a, b);
		double length1=computelength(a);
		double length2=computelength(b);
		double divLength=length1*length2;
		// With a zero-length vector the ratio stays 0 and the angle is PI/2.
		double divResult=0;
		if(divLength!=0)
			divResult= dotProduct/divLength;
		return Math.acos(divResult);
	}

	private double computeDotProduct(Point2D a, Point2D b){
		return a.getX()*b.getX()+a.getY()*b.getY(); //dotproduct=a.x*b.x+a.y*b.y
	}

	public double computelength(Point2D a){
		return Math.sqrt((a.getX()*a.getX()+a.getY()*a.getY()));
	}



	/**
	 * Alternative to draw that marks the end with a circular reticle. It uses the three-argument
	 * floodArea, so the template is not cleared first and the last _width is kept.
	 */
	public void drawWithCircleOverlay(Graphics2D g2, GenericMapView mapengine){
		if (_anchorAt ==null || _at==null)
			return;
		if (_currentState != CreateStates.FIRST_POINT && (_at.getX()!=_anchorAt.getX() || _at.getY()!=_anchorAt.getY())) {		//Use the click origin with the mouselocation and assign it to endPoint
			{
				double dx = _at.getX() - _anchorAt.getX(), dy = _at.getY() - _anchorAt.getY();
				_direction.setLocation(_at.getX(), _at.getY());
				double length = _direction.distance(_anchorAt);
				_direction.setLocation( dx / length, dy / length);
				_endPoint.setLocation(_direction.getX() * resolveLength() + _anchorAt.getX(), _direction.getY() * resolveLength() + _anchorAt.getY());
			} 
		}
		else 
			_endPoint.setLocation(_at.getX(), _at.getY());	//Set the endPoint directly to the current mouse location and continue
		Point2D plotPoint = floodArea(mapengine, _anchorAt, _endPoint);
		_template.paintImmediate(g2, mapengine);
		drawOverlayAsCircle(g2, mapengine, _anchorAt, plotPoint);
	}

	private double gridScale(double input){
		return input * accessMapView().getGridScale();
	}

	private void drawOverlayAsCircle(Graphics2D g2, GenericMapView mapengine,final Point2D anchorAt, final Point2D plotPoint) {
		//Draw the target marker at the anchor.
		D20ImageEffects.drawTarget(g2, mapengine, _anchorAt, false);				//Draw the image
		Rectangle2D ar=mapengine.getCellBounds(_anchorAt);
		Point2D a=mapengine.mapFromWorldToView((Point2D.Double) _anchorAt);
		Point2D b=mapengine.mapFromWorldToView((Point2D.Double) plotPoint);
		//Compute the locations for the line.

		_from.setRect(gridScale(a.getX()+ ar.getWidth()/2), gridScale(a.getY()+ar.getHeight()/2), 0, 0);
		_to.setRect(gridScale(b.getX()+ ar.getWidth()/2), gridScale(b.getY()+ar.getHeight()/2), 0, 0);
		g2.setColor(Color.ORANGE);

		D20ImageEffects.drawClippedLine2D(g2, _from, _to);

		//Create the reticle at the end of the line
		Rectangle2D er=mapengine.getCellBounds(plotPoint);

		Rectangle2D targetBounds=mapengine.getCellBounds(plotPoint);
		// pp is an eighth of a cell, so pp*thickness/4 is a quarter cell. With 64 pixels per cell
		// the half-cell reticle starts 16 pixels in, is centred, and its stroke is 8 pixels.
		double thickness=8,pp=mapengine.accessState().getPixelsPerCell()/thickness;
		double ex=er.getX()+targetBounds.getWidth()/2-pp*thickness/4;
		double ey=er.getY()+targetBounds.getHeight()/2-pp*thickness/4;

		Ellipse2D reticle=new Ellipse2D.Double(ex,ey,targetBounds.getWidth()/2,targetBounds.getHeight()/2);

		Graphics2D g3=(Graphics2D) g2.create();
		g3.setColor(D20LF.C.withAlpha(Color.WHITE, 250));
		g3.fill(reticle);

		g3.setColor(D20LF.C.withAlpha(Color.BLUE, 100));
		g3.setStroke(new BasicStroke((float) Math.max(1.0, pp)));
		g3.draw(reticle);
		g3.dispose();
	}

	protected Point2D floodArea( GenericMapView mapengine, final Point2D P0, final Point2D P1, final double width){
		// The template is emptied and rebuilt on every call, so each repaint shows only the
		// current endpoint and width.
		_template.clear();
		_width=width;
		return floodArea(mapengine, P0, P1);	
	}

	/**
	 * 
	 * @param P0 coordinates of click  (x0, y0)
	 * @param P1 coordinates of the line end point (x1, y1)
	 */
	protected Point2D floodArea( GenericMapView mapengine, final Point2D P0, final Point2D P1)
	{
		// Walks Bresenham steps of one map unit from P0 toward P1, snapping each on-map point to
		// segments and adding cells up to resolveLength(). Unlike the four-argument overload, it
		// neither clears the template nor changes _width. P1 is taken to the nearest whole step from
		// P0, so the walk meets it even when the aim is off the grid axes.
		double x0=P0.getX(),y0=P0.getY(),x1=x0+Math.round(P1.getX()-x0),y1=y0+Math.round(P1.getY()-y0);

		double dy = y1 - y0;
		double dx = x1 - x0;

		int scale = Rules.getInstance().getAbstractApp().accessMapView().getGridScale();

		// Width is in map units, _width squares times scale. With _width 2 and scale 5 it is 10
		// and mw below is ceil(10/5) = 2. Width equals 1 only when _width*scale is 1.
		double width=_width*scale;

		int stepy;
		if (dy < 0) {
			dy = -dy;
			stepy = -1;
		} else {
			stepy = 1;
		}

		int stepx;
		if (dx < 0) {
			dx = -dx;
			stepx = -1;
		} else {
			stepx = 1;
		}

		dy = 2 * dy; // dy is now 2*dy
		dx = 2 * dx; // dx is now 2*dx  	

		Point2D plotPoint=null, prevPlotPoint = new Point2D.Double();
		if(mapengine.isCellOnMap(x0, y0)) { //Draw point at click origin if it is on the map.
			plotPoint =new Point2D.Double(x0, y0);
			final double segments=Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
			double x=Math.round(plotPoint.getX()*segments)/segments;
			double y=Math.round(plotPoint.getY()*segments)/segments;

			plotPoint.setLocation(x, y);		
		}
		if (plotPoint != null)
			prevPlotPoint.setLocation(plotPoint.getX(),plotPoint.getY());
		final int length=resolveLength();
		boolean isShortStep=true;
		int distance=0;
		boolean otherAxisStepped = false;
		Point2D e1,e2;
		if (dx > dy) {          // x is the driving axis
			double fraction = 2 * dy - dx;  // first error
			/*
			 * Bresenham's algorithm.
			 */
			while (x0 != x1) {
				if (fraction >= 0) {
					y0 += stepy;
					fraction -= dx;			// reset error
					otherAxisStepped = true;		//For the step counter that determines length of this line.
				}
				x0 += stepx;
				if(otherAxisStepped){					//Small hack to determine length of line correctly on a 1-2-1-2....
					// Each step that also moves the other axis adds 1 and 2 alternately, so
					// diagonals cost 1-2-1-2: four diagonal steps add 1+2+1+2 = 6, and straight
					// steps add 1 each. isShortStep is never reset, so the alternation runs across
					// the whole line.
					distance+=(isShortStep) ? 1 : 2;
					isShortStep=(isShortStep) ? false : true;
					otherAxisStepped=false;
				}
				else
					distance++;
				fraction += dy;			// new error
				if(mapengine.isCellOnMap(x0, y0)) {
					plotPoint=new Point2D.Double(x0,y0);
					final double segments=Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
					double x=Math.round(plotPoint.getX()*segments)/segments;
					double y=Math.round(plotPoint.getY()*segments)/segments;

					plotPoint.setLocation(x, y);
					// Cells are added only while distance is within resolveLength(). The first
					// on-map cell past it returns the last cell added, which is where
					// drawWithCircleOverlay puts its reticle.
					if (distance<=length){		//Take user selected length in grid from line origin.

						if(width==1){	//Standaard line (one square width)
							if (!_template.accessCells().contains(plotPoint))//Only add when not moving on the same square in the grid.
								_template.toggleCell(plotPoint);
						}
						else {			//For creating a line with a width (more than one square).
							e1=P1;			//For accessing the endPoint
							e2=P1; 			//As well as this one.
							final double segment=1/_segments*scale;
							double mw = Math.ceil(width/scale);
							if (mw%2 == 0){				//If the width is 2,4.6,8,10...
								// i runs from 1 while below width/2 + segment, so width 10 with
								// segment 2.5 gives i = 1..7, each pass toggling one cell on
								// either side.
								for(double i=1; i<width/2+segment;i++ ){
									double shift=0;
									if(P1.getX()<P0.getX())
										shift=1/_segments;
									// Cells within half a square of the origin along the driving
									// axis get no band. When the line runs toward lower x, that
									// zone grows by one segment.
									if(Math.abs(plotPoint.getX()-P0.getX())<scale/2+shift)
										continue;
									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i-segment);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i+segment);	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i-segment);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i+segment);	
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i+segment);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i-segment);	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);
								}
							}
							else if (mw==1){						//For a width of one cell.
								for(double i=1; i<scale/2;i++ ){
									if(Math.abs(plotPoint.getX()-P0.getX())<scale/2)
										continue;
									_template.toggleCell(plotPoint);

									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);	
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);
								}
							}
							else {		//For odd widths of three cells and more.
								// This continue jumps to the next Bresenham step, so prevPlotPoint
								// is not updated for cells this close to the origin.
								if(Math.abs(plotPoint.getX()-P0.getX())<scale/2)
									continue;
								_template.toggleCell(plotPoint);
								for(double i=1; i<mw*(double)scale/2;i++ ){
									if(Math.abs(plotPoint.getX()-P0.getX())<scale/2)
										continue;
		
									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX(), plotPoint.getY()-i);
										e2=new Point2D.Double(plotPoint.getX(), plotPoint.getY()+i);	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);

								}
							}
						}
						prevPlotPoint.setLocation(plotPoint.getX(),plotPoint.getY());
					}
					else
						return prevPlotPoint;
				}
			}
		}	
		else {                  // y is the driving axis
			double fraction = 2 * dx - dy;
			while (y0 != y1) {
				if (fraction >= 0) {
					x0 += stepx;
					fraction -= dy;
					otherAxisStepped = true;		//For the step counter that determines length of this line.
				}
				y0 += stepy;
				if(otherAxisStepped){					//Small hack to determine length of line correctly on a 1-2-1-2....
					// Same alternating diagonal count as the x-driven branch: 1, then 2, then 1
					// again.
					distance+=(isShortStep) ? 1 : 2;
					isShortStep=(isShortStep) ? false : true;
					otherAxisStepped=false;
				}
				else
					distance++;
				fraction += dx;
				if(mapengine.isCellOnMap(x0, y0)) {
					plotPoint=new Point2D.Double(x0,y0);
					final double segments=Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
					double x=Math.round(plotPoint.getX()*segments)/segments;
					double y=Math.round(plotPoint.getY()*segments)/segments;

					plotPoint.setLocation(x, y);
					if (distance<=length)
					{
						if(width==1){		//Standaard line (one square width)
							if (!_template.accessCells().contains(plotPoint))//Only add when not moving on the same square in the grid.
								_template.toggleCell(plotPoint);
						}
						else {		//For creating a line with a width (more than one square.
							e1=P1;			//For accessing the endPoint
							e2=P1; 			//As well as this one.
							final double segment=1/_segments*scale;
							double mw = Math.ceil(width/scale);
							if (mw%2 == 0){				//If the width is 2,4.6,8,10...
								for(double i=1; i<width/2+segment;i++ ){
									double shift=0;
									if(P1.getY()<P0.getY())
										shift=1/_segments;
									if(Math.abs(plotPoint.getY()-P0.getY())<scale/2+shift)
										continue;
									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i-segment, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i+segment, plotPoint.getY());	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i-segment, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i+segment, plotPoint.getY());	
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()-i+segment, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()+i-segment, plotPoint.getY());	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);
								}
							}
							else if (mw==1){						//For a width of one cell.
								for(double i=1; i<scale/2;i++ ){
									if(Math.abs(plotPoint.getY()-P0.getY())<scale/2)
										continue;
									_template.toggleCell(plotPoint);

									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());	
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);
								}
							}
							else {		//For odd widths of three cells and more.
								if(Math.abs(plotPoint.getY()-P0.getY())<scale/2)
									continue;
								_template.toggleCell(plotPoint);
								for(double i=1; i<mw*(double)scale/2;i++ ){
									if(Math.abs(plotPoint.getY()-P0.getY())<scale/2)
										continue;
		
									if(P1.getY()==P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());	
									}
									if(P1.getY()>P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());
									}
									if(P1.getY()<P0.getY()){
										e1=new Point2D.Double(plotPoint.getX()-i, plotPoint.getY());
										e2=new Point2D.Double(plotPoint.getX()+i, plotPoint.getY());	
									}
									_template.toggleCell(e1);
									_template.toggleCell(e2);

								}
							}
						
						}
						prevPlotPoint.setLocation(plotPoint.getX(),plotPoint.getY());
					}
					else
						return prevPlotPoint;
				}
			}
		}
		// If the origin is off the map and no cell was plotted, this is still the initial (0,0).
		return prevPlotPoint;
	}





}
