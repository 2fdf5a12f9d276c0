/*
 * Lets the user shift the map image under a fixed grid by dragging it. The drag area paints the
 * image displaced by _offset, in screen pixels, and overlays grid lines computed from _mapDim, so
 * verify must have succeeded before painting. A press records the grab point relative to the
 * current offset, and each drag sets a new offset from it. A release away from the press point
 * enables the commit button, and a double click clicks it. commit converts the offset to image
 * pixels, stores it in the definition, applies it to the configure view and leaves the sub-mode.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComponent;

final class DragToOffsetAction
		extends AbstractMapToolAction
{
	private Dimension _mapDim;
	private final Point _offset;

	DragToOffsetAction( CreateMapReduxWRP wrp, ConfigureMapVC config )
	{
		super( wrp, "Drag to Offset Map", config );
		// _offset starts at (0,0) and is shared: drags write it, painting reads it, and commit
		// converts it.
		_offset = new Point();

		// Commit starts disabled and is enabled only by mouseReleased.
		_buttonCommit.setEnabled( false );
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
		_mapDim = null;
		_mapDim = _config._vcDim.resolve();
	}

	@Override
	protected void commit()
			throws UserVisibleException
	{
		apply( _offset );
	}

	@Override
	protected JComponent buildCanvasContent()
	{
		return LAF.Area.sPane( new DragToOffsetArea( new ZoomLevel( _wrp._def.getDragGridZoom() ) ) );
	}

	private class DragToOffsetArea
			extends FullSizeArea
	{
		private Point _pressAt;

		DragToOffsetArea( ZoomLevel zoom )
		{
			super( _wrp, zoom, _config.peekImg() );

			setCursor( new Cursor( Cursor.MOVE_CURSOR ) );
		}

		@Override
		protected void paintImage( Graphics2D g2 )
		{
			// The whole image is scaled into _size and shifted by the offset, so the image moves
			// while the grid drawn by paintOverlay stays put.
			g2.drawImage( _config.peekImg(), _offset.x, _offset.y, _offset.x + _size.width, _offset.y + _size.height,
							0, 0, _config.imgW(), _config.imgH(), DragToOffsetArea.this );
		}

		@Override
		protected void paintOverlay( Graphics2D g2 )
		{
			// Lines stop at the smaller of the panel size and the zoomed image size.
			Dimension size = getSize();
			size.width = Math.min( size.width, _size.width );
			size.height = Math.min( size.height, _size.height );

			Color colorGrid = D20LF.C.withoutAlpha( _wrp._def.getColorGrid() );
			g2.setColor( colorGrid );
			Dimension dim = _mapDim;
			int imageW = _config.imgW();
			int imageH = _config.imgH();
			// Grid spacing is the image width divided by the column count, using integer division,
			// then zoomed. For example, a 1000-pixel image with 30 columns gives 33 before zoom.
			int dX = _wrp._def.zoom( imageW / dim.width );
			int dY = _wrp._def.zoom( imageH / dim.height );
			int maxX = _wrp._def.zoom( imageW );
			for ( int x = 0; x <= maxX; x += dX )
				g2.drawLine( x, 0, x, size.height );
			int maxY = _wrp._def.zoom( imageH );
			for ( int y = 0; y <= maxY; y += dY )
				g2.drawLine( 0, y, size.width, y );
		}

		@Override
		protected void mouseExited( MouseEvent me )
		{
		}

		@Override
		protected void mousePressed( MouseEvent me )
		{
			_pressAt = me.getPoint();
			// Keeping the grab point minus the current offset lets each drag compute the new
			// offset as mouse position minus this point, so a second drag continues from where the
			// first left off.
			_pressAt.translate( -_offset.x, -_offset.y );

			// A double click triggers commit through the button.
			if ( me.getClickCount() == 2 )
				_buttonCommit.doClick();
		}

		@Override
		protected void mouseReleased( MouseEvent me )
		{
			if ( !_pressAt.equals( me.getPoint() ) )
				_buttonCommit.setEnabled( true );
			_pressAt = null;
		}

		@Override
		protected void mouseMoved( MouseEvent me )
		{
		}

		@Override
		protected void mouseDragged( MouseEvent me )
		{
			Point mouseAt = me.getPoint();
			_offset.x = mouseAt.x - _pressAt.x;
			_offset.y = mouseAt.y - _pressAt.y;

			double zoomFactor = _wrp._def.getDragGridZoom();
			_offset.x = (int) ( _offset.x / zoomFactor * zoomFactor );
			_offset.y = (int) ( _offset.y / zoomFactor * zoomFactor );
		}
	}

	private void apply( Point offset )
	{
		double zoomFactor = _wrp._def.getDragGridZoom();
		// Divides by the zoom and truncates toward zero, e.g. offset (-7, 15) at factor 2 gives
		// (-3, 7).
		Point offsetActual = new Point( (int) ( offset.x / zoomFactor ), (int) ( offset.y / zoomFactor ) );
		_wrp._def.setOffset( offsetActual );

		_wrp.peekConfigure().applyImageOffset( offsetActual );

		_wrp.leaveSubMode();
	}
}
