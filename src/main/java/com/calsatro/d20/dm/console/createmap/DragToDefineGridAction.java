/*
 * Shows the map image at the drag-grid zoom and lets the user drag out a rectangle on it. While
 * the mouse hovers, a coordinate readout is drawn; while dragging, a size readout is drawn. verify
 * resolves the grid dimension from the configuration's dimension view into _mapDim. The inner
 * area's mouse handlers record the move, press and drag points, and FullSizeArea repaints after
 * each event so that paintOverlay draws from them. On release after a drag, the rectangle snapped
 * by resolveArea is handed to apply, which scales it back to image pixels.
 */
package com.calsatro.d20.dm.console.createmap;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final class DragToDefineGridAction
		extends AbstractMapToolAction
{
	private static final Logger lg = LoggingManager.getLogger( DragToDefineGridAction.class );

	private Dimension _mapDim;
	private JCheckBox _checkKeepSquare;

	DragToDefineGridAction( CreateMapReduxWRP wrp, ConfigureMapVC config )
	{
		super( wrp, "Drag to Define Grid", config );
		setEnabled( true );
	}

	@Override
	protected void addConsoleContent( Box area )
	{
		area.add( buildContentZooms() );
	}

	@Override
	protected void verify()
			throws VerificationException
	{
		// Cleared first so that if resolve throws, no dimension from an earlier verify survives.
		_mapDim = null;
		_mapDim = _config._vcDim.resolve();
	}

@Override
protected void commit()
		throws UserVisibleException
{
}

	@Override
	protected JComponent buildCanvasContent()
	{
		// The canvas is a scroll pane around the drag area, sized by the drag-grid zoom at build
		// time.
		return LAF.Area.sPane( new DragToDefineArea( new ZoomLevel( _wrp._def.getDragGridZoom() ) ) );
	}

	/**
	 * Orders the corners so width and height are non-negative, then snaps each edge down to a
	 * multiple of the zoom factor and rounds. With factor 2.5 and points (7,3) and (1,11): x 1→0
	 * and 7→5; y 3→2.5→3 and 11→10. The result is Rectangle(0,3,5,7).
	 */
	private Rectangle resolveArea( Point a, Point b )
	{
		// The factor is used as is, fractional values included.
		double zoomFactor = _wrp._def.getDragGridZoom();
		int fromX = (int) Math.round( Math.floor( Math.min( a.x, b.x ) / zoomFactor ) * zoomFactor );
		int fromY = (int) Math.round( Math.floor( Math.min( a.y, b.y ) / zoomFactor ) * zoomFactor );
		int toX = (int) Math.round( Math.floor( Math.max( a.x, b.x ) / zoomFactor ) * zoomFactor );
		int toY = (int) Math.round( Math.floor( Math.max( a.y, b.y ) / zoomFactor ) * zoomFactor );
		return new Rectangle( fromX, fromY, toX - fromX, toY - fromY );
	}

	private class DragToDefineArea
			extends FullSizeArea
	{
		private Point _moveAt, _pressAt, _dragAt;

		DragToDefineArea( ZoomLevel zoom )
		{
			super( _wrp, zoom, _config.peekImg() );

			setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ) );
		}

		/**
		 * The label shows the hovered point in image pixels, the screen coordinate divided by the
		 * zoom and truncated, and is drawn 20 pixels above the cursor. For example, zoom 2 and
		 * cursor (41,10) give "20, 5".
		 */
		private void paintMove( Graphics2D g2, Color colorGrid )
		{
			double zoomFactor = _wrp._def.getDragGridZoom();

			StringBuilder msg = new StringBuilder();
			msg.append( (int) ( _moveAt.x / zoomFactor ) ).append( ", " ).append( (int) ( _moveAt.y / zoomFactor ) );

			int atX = _moveAt.x;
			int atY = _moveAt.y - 20;
			JAdvImageFactory.paintLabel( g2, atX, atY, msg.toString(), OVERLAY_FONT, colorGrid );
		}

		private void paintDrag( Graphics2D g2, Color colorGrid )
		{
			Rectangle area = resolveArea( _pressAt, _dragAt );
			g2.draw( area );

			double zoomFactor = _wrp._def.getDragGridZoom();

			StringBuilder msg = new StringBuilder();
			// Sizes are shown in image pixels, rounded.
			msg.append( Math.round( area.width / zoomFactor ) ).append( " x " ).append( Math.round( area.height / zoomFactor ) );

			int atX = area.x + area.width / 2;
			// The label sits 10 pixels below the drag point when dragging downward and 10 above
			// otherwise, centred on the rectangle.
			int atY = _pressAt.y < _dragAt.y ? _dragAt.y + 10 : _dragAt.y - 10;
			JAdvImageFactory.paintLabel( g2, atX, atY, msg.toString(), OVERLAY_FONT, colorGrid );
		}

		@Override
		protected void paintOverlay( Graphics2D g2 )
		{
			Color colorGrid = D20LF.C.withoutAlpha( _wrp._def.getColorGrid() );
			g2.setColor( colorGrid );

			// _moveAt is cleared on press and on exit, so the drag rectangle is drawn only while
			// no hover point is set.
			if ( null != _moveAt )
			{
				paintMove( g2, colorGrid );
			}
			else if ( null != _pressAt && null != _dragAt )
			{
				paintDrag( g2, colorGrid );
			}
		}

		@Override
		protected void mouseExited( MouseEvent me )
		{
			_moveAt = null;
		}

		@Override
		protected void mousePressed( MouseEvent me )
		{
			_moveAt = null;
			_pressAt = me.getPoint();
		}

		@Override
		protected void mouseReleased( MouseEvent me )
		{
			// a plain click without dragging defines no area
			if ( null != _dragAt )
				apply( resolveArea( _pressAt, _dragAt ) );
			// Both points are reset so the next press starts a fresh drag and no rectangle is
			// drawn until then.
			_pressAt = null;
			_dragAt = null;
		}

		@Override
		protected void mouseMoved( MouseEvent me )
		{
			_moveAt = me.getPoint();
		}

		@Override
		protected void mouseDragged( MouseEvent me )
		{
			_dragAt = me.getPoint();
		}
	}

	private void apply( Rectangle area )
	{
		double zoomFactor = _wrp._def.getDragGridZoom();
		// Divides by the zoom and rounds, e.g. a snapped width of 25 at factor 2.5 gives 10.
		int w = (int) Math.round( area.width / zoomFactor );
		int h = (int) Math.round( area.height / zoomFactor );
	}
}
