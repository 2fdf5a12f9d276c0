/*
 * Vertex version of the cell adapter: mouse pixels are resolved through getVertexCoord to grid
 * vertices before reaching the abstract callbacks. There is no out-of-bounds option, and the
 * cursor is not applied to the view here. Drags are forwarded only while the left button is held
 * and the pointer resolves to a vertex, together with a cell-sized box centred on that vertex's
 * pixel position.
 */
package com.calsatro.d20.common.map.mouse;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class GenericMapMouseAdapter_Vertex extends AbstractMapMouser{
	/**
	 * Updated on press and release even with no map; private, so subclasses cannot read it.
	 */
	private boolean _downLeft;
	private boolean _downRight;
	
	public GenericMapMouseAdapter_Vertex(GenericMapView mapView) {
		this(mapView,new Cursor(Cursor.DEFAULT_CURSOR) );
	}
	
	public GenericMapMouseAdapter_Vertex(GenericMapView mapView, Cursor customCursor) {
		super(mapView, customCursor);
	}
		
	@Override
	public final void leftPressed(MouseEvent me) {
	
		_downLeft = true;
		
		if( _mapView.hasMap() ) {			
			leftPressed(me, _mapView.getVertexCoord(new Point(me.getX(), me.getY())));
		}
	}
	
	protected abstract void leftPressed(MouseEvent me, Point location);

	@Override
	public final void rightPressed(MouseEvent me) {
		_downRight = true;
		
		if( _mapView.hasMap() ) {
			rightPressed(me, _mapView.getVertexCoord(new Point(me.getX(), me.getY())));
		}
	}
	
	protected abstract void rightPressed(MouseEvent me, Point location);

	@Override
	public final void leftReleased(MouseEvent me) {
		_downLeft = false;
		
		if( _mapView.hasMap() ) {
			leftReleased(me, _mapView.getVertexCoord(new Point(me.getX(), me.getY())));
		}
	}
	
	protected abstract void leftReleased(MouseEvent me, Point location);

	@Override
	public final void rightReleased(MouseEvent me) {
		_downRight = false;
		
		if( _mapView.hasMap() ) {
			rightReleased(me, _mapView.getVertexCoord(new Point(me.getX(), me.getY())));
		}
	}
	
	protected abstract void rightReleased(MouseEvent me, Point location);

	@Override
	public final void mouseMoved(MouseEvent me) {		
		if( _mapView.hasMap() ){
			// Whatever getVertexCoord returns, including null, is passed through unchecked.
			mouseMoved(me, _mapView.getVertexCoord(new Point(me.getX(), me.getY())));
		}
	}
	
	protected abstract void mouseMoved(MouseEvent me, Point location);

	@Override
	public final void mouseDragged(MouseEvent me) {
		
		if( _mapView.hasMap() && _downLeft ) {
			// The pixel size of one cell becomes the side length of the drag box.
			int cellWidth = _mapView.accessState().getPixelsPerCell();
			int mX = me.getX();
			int mY = me.getY();
			Point location =_mapView.getVertexCoord(new Point(mX, mY)); 
			// Drags that resolve to no vertex are dropped.
			if( location != null) {
				// Cell-sized box centered on the vertex
				Point vAt = _mapView.getVertex(location.x,location.y);
				// With cellWidth 40 and a vertex at (200,120), the box is (180,100,40,40); with an
				// odd width such as 41, integer division puts 20 px left of the vertex and 21 px
				// right.
				Rectangle cellBounds = new Rectangle( vAt.x - (cellWidth/2), vAt.y - (cellWidth/2), cellWidth, cellWidth);		
				leftDragged(me, location, cellBounds);
			}
		}
	}
	
	protected abstract void leftDragged(MouseEvent me, Point location, Rectangle cellBounds);
}
