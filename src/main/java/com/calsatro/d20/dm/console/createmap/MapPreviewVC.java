/*
 * Draws the map as configured so far and repaints when the configuration changes. Each paint
 * resolves the grid size from the dimension view, fits the map into the panel, fills the canvas
 * colour, draws the image stretched to fit, then the grid lines, and finally a magnifier near the
 * mouse. Mouse movement records a point only when it falls inside the fitted map, and that point
 * drives the magnifier. The grid and offset drag tools are added only when there is an image.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The map as configured so far: canvas, image and grid, fitted into the canvas area, with a
 * magnifier at the mouse that shows the image at full size. With an image, the tools that drag the
 * grid and the image are offered above it.
 */
final class MapPreviewVC extends D20AbstractMVC {

	private final CreateMapReduxWRP _wrp;
	private final ConfigureMapVC _configure;
	private final MapCanvasArea _canvas;

	MapPreviewVC(CreateMapReduxWRP wrp, ConfigureMapVC configure, MapCanvasArea canvas) {
		_wrp = wrp;
		_configure = configure;
		_canvas = canvas;
	}

	@Override
	protected JComponent buildContent_Initial() {
		final RenderArea renderArea = new RenderArea();
		// A configuration change resets the panel background to contrast with the canvas and
		// repaints the shared canvas area.
		_configure.addChangeListener(ce -> {
			renderArea.setBackground(LAF.Colors.contrast(_wrp._def.getColorCanvas()));
			_canvas.repaint();
		});

		JComponent area = LAF.Area.clear();
		area.add(renderArea, BorderLayout.CENTER);

		// The drag tools act on the image, so an empty map has none.
		if (_configure.hasImage()) {
			JComponent tools = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 2));
			tools.add(LAF.Button.common(new DragToDefineGridAction(_wrp, _configure)));
			tools.add(LAF.Button.common(new DragToOffsetAction(_wrp, _configure)));
			area.add(tools, BorderLayout.NORTH);
		}
		return area;
	}

	@SuppressWarnings("serial")
	private class RenderArea extends JPanel {
		/**
		 * Holds the fitted bounds and cell size from the last paint; mouse checks use these
		 * values.
		 */
		private final Calcs _calcs = new Calcs();
		private final ZoomCalcs _zoomCalcs = new ZoomCalcs();

		/**
		 * Null when the mouse is outside the map or has left the panel, which hides the magnifier.
		 */
		private Point _mouseAt;

		RenderArea() {
			setOpaque(true);
			setBackground(LAF.Colors.contrast(_wrp._def.getColorCanvas()));

			MouseAdapter mouser = new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent me) {
					// The test uses the bounds from the previous paint, so it follows the map as
					// last drawn.
					_mouseAt = _calcs.isWithin(me.getPoint()) ? me.getPoint() : null;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent me) {
					_mouseAt = null;
					repaint();
				}
			};
			addMouseListener(mouser);
			addMouseMotionListener(mouser);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			Dimension size = getSize();

			try {
				// An unresolvable grid size shows only a centred warning and draws no map.
				_calcs.update(size, _configure._vcDim.resolve());
			} catch (UserVisibleException uve) {
				JAdvImageFactory.paintLabel(g2, size.width / 2, size.height / 2, "Invalid Grid Size", D20LF.F.common(18F), Color.YELLOW);
				return;
			}

			// Canvas, then the image over it, then the grid, and the magnifier on top.
			g2.setColor(_wrp._def.getColorCanvas());
			// Only the fitted rectangle gets the canvas colour; the rest of the panel keeps the
			// contrast background.
			g2.fillRect(_calcs._fromX, _calcs._fromY, _calcs._toX - _calcs._fromX, _calcs._toY - _calcs._fromY);

			Image img = _configure.peekImg();
			// The whole image is stretched over the fitted rectangle, so it lines up with the grid
			// drawn next.
			if (null != img)
				g2.drawImage(img, _calcs._fromX, _calcs._fromY, _calcs._toX, _calcs._toY, 0, 0, _configure.imgW(), _configure.imgH(), this);

			g2.setColor(_wrp._def.getColorGrid());
			g2.setStroke(new BasicStroke(1));
			// Rows plus one lines close the bottom edge; each step is truncated to int, so with a
			// cell of 12.5 the lines fall at 0, 12, 24, 36.
			int atY = _calcs._fromY;
			for (int y = 0; y <= _calcs._numRows; y++) {
				g2.drawLine(_calcs._fromX, atY, _calcs._toX, atY);
				atY = (int) (atY + _calcs._delta);
			}
			int atX = _calcs._fromX;
			// Columns use the same cell size as rows, so cells stay square.
			for (int x = 0; x <= _calcs._numCols; x++) {
				g2.drawLine(atX, _calcs._fromY, atX, _calcs._toY);
				atX = (int) (atX + _calcs._delta);
			}

			// The magnifier needs both an image and a mouse point inside the map.
			if (null != img && null != _mouseAt) {
				// Uses a 150-pixel magnifier, measured against the image's full-size dimensions.
				_zoomCalcs.update(150, _calcs, _mouseAt, _configure.imgW(), _configure.imgH());
				if (_zoomCalcs.isMeaningful()) {
					_zoomCalcs.renderZoom(g2, img, this);
					g2.setColor(_wrp._def.getColorGrid());
					_zoomCalcs.renderGridAndBorder(g2, true);
				}
			}
		}
	}
}
