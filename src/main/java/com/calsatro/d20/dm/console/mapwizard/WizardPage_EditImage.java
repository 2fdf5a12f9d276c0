/*
 * Wizard page that fits a grid to the acquired image. The image and its size are fixed at
 * construction. The grid start _offset and the typed cell size are the page's working state.
 * GridArea paints the image at the definition's zoom, with grid lines from _offset every peekPPS()
 * pixels. A drag in GridArea is unzoomed to image pixels and passed to defineCell, which sets both
 * the size text and the offset. processNext checks the size, stores the values in the definition,
 * builds the trimmed image and returns the finishing page.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Lays the map's grid over the acquired image. Dragging across one cell of the image's own grid
 * sets the cell size and where the grid starts; the size can also be typed. Next trims the image
 * to whole cells from the grid's start, optionally rescales it, and sizes the map in cells.
 */
final class WizardPage_EditImage extends MapWizardPage {

	/**
	 * The cell size, in pixels, of an image that is rescaled.
	 */
	static final int RESCALED_PPS = 100;

	/**
	 * The zoom choices; 1.0 shows the image at its own pixel size.
	 */
	private static final Double[] ZOOMS = { 0.25, 0.5, 1.0, 2.0, 3.0 };

	private static final Font OVERLAY_FONT = D20LF.F.common(Font.BOLD, 16.0F);

	private final Image _img;
	private final int _imgW, _imgH;

	private JTextField _textPPS;
	private JCheckBox _checkRescale;
	private GridArea _area;

	/**
	 * Where the grid starts in the image, in image pixels.
	 */
	private final Point _offset;

	WizardPage_EditImage(MapWizardWRP wrp, Image img) {
		super(wrp);
		_img = img;
		// Image.getWidth and getHeight return -1 while the size is not yet known, so the image is
		// expected to be loaded by the time this page is built.
		_imgW = img.getWidth(wrp);
		_imgH = img.getHeight(wrp);
		// defineCell changes this point's fields, and processNext writes it back to the definition
		// with setOffset.
		_offset = _wrp._def.getOffset();
	}

	@Override
	public boolean processCancel() {
		return false;
	}

	@Override
	public boolean isFinisher() {
		return false;
	}

	@Override
	protected void activate() {
		// Next is always enabled; the checks take place in processNext.
		_wrp.setEnabledNext(true);
	}

	@Override
	protected JComponent buildContent() {
		_textPPS = D20LF.T.fieldNonNegInt(Integer.toString(_wrp._def.getPixelsPerCell()), 18);
		_textPPS.setColumns(4);
		// Only Enter repaints the grid with the new size. Plain typing does not, although any
		// later repaint picks up the text through peekPPS.
		_textPPS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_area.repaint();
			}
		});

		_checkRescale = LAF.Check.common("Rescale to " + RESCALED_PPS + " pixels per cell");
		_checkRescale.setSelected(_wrp._def.isRescale());

		final JComboBox<Double> comboZoom = D20LF.Spcl.combo(ZOOMS);
		comboZoom.setSelectedItem(_wrp._def.getDragGridZoom());
		comboZoom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The zoom is stored before updateSize, because updateSize computes the area's
				// size from the definition's zoom.
				_wrp._def.setDragGridZoom((Double) comboZoom.getSelectedItem());
				_area.updateSize();
			}
		});

		JComponent console = Box.createHorizontalBox();
		console.add(D20LF.Pnl.labeled("Pixels per Cell", _textPPS));
		console.add(Box.createHorizontalStrut(8));
		console.add(D20LF.Pnl.labeled("Zoom", comboZoom));
		console.add(Box.createHorizontalStrut(8));
		console.add(_checkRescale);
		console.setBorder(D20LF.Brdr.padded(4));

		_area = new GridArea();

		JComponent area = LAF.Area.clear();
		area.add(LAF.Label.common("Drag across one cell of the image's grid, or enter its size:"), BorderLayout.NORTH);
		area.add(LAF.Area.sPane(_area), BorderLayout.CENTER);
		area.add(D20LF.Pnl.adjustable(console), BorderLayout.SOUTH);
		return area;
	}

	/**
	 * The typed cell size, or the last valid one while the text is not a valid size.
	 */
	private int peekPPS() {
		try {
			// Used while painting, so text that is not a valid size falls back to the stored cell
			// size instead of failing.
			return ConfigureMapVC.acquirePPS(_textPPS);
		} catch (UserVisibleException uve) {
			return _wrp._def.getPixelsPerCell();
		}
	}

	/**
	 * A cell dragged in the image: its larger side becomes the cell size, and the grid starts where
	 * the cell does, brought within the first cell.
	 */
	private void defineCell(Rectangle cell) {
		// A drag of 48 by 50 gives a cell size of 50 pixels.
		int pps = Math.max(cell.width, cell.height);
		// A drag with no width and no height defines nothing, which also keeps the modulo below
		// from dividing by zero.
		if (pps < 1)
			return;
		_textPPS.setText(Integer.toString(pps));
		// The offset becomes the remainder: a cell dragged at x 130 with size 50 gives an offset
		// of 30, so grid lines at 30, 80, 130 and so on still pass through the dragged cell.
		_offset.x = cell.x % pps;
		_offset.y = cell.y % pps;
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		int pps;
		try {
			// Unlike peekPPS, Next does not fall back to the stored size: an invalid entry stops
			// the page.
			pps = ConfigureMapVC.acquirePPS(_textPPS);
		} catch (UserVisibleException uve) {
			_textPPS.requestFocus();
			throw new UserVisibleException("Please enter a valid number of Pixels per Cell.");
		}

		// Only whole cells after the offset count: a width of 1030 with offset 30 and size 50
		// gives 1000 / 50 = 20 cells, and any pixels left past the last whole cell are dropped.
		int unitsW = (_imgW - _offset.x) / pps;
		int unitsH = (_imgH - _offset.y) / pps;
		// Fails when not even one whole cell fits after the offset, in either direction.
		if (unitsW < 1 || unitsH < 1)
			throw new UserVisibleException("The image is smaller than one cell of " + pps + " pixels.");

		// The definition is changed only after every check has passed.
		_wrp._def.setPixelsPerCell(pps);
		_wrp._def.setOffset(_offset);
		_wrp._def.setRescale(_checkRescale.isSelected());
		_wrp._def.pokeDimension(new Dimension(unitsW, unitsH));

		return new WizardPage_FinishMap(_wrp, produceImage(pps, unitsW, unitsH, _checkRescale.isSelected()));
	}

	/**
	 * The image from the grid's start, trimmed to whole cells, and rescaled to
	 * {@value #RESCALED_PPS} pixels per cell when asked.
	 */
	private BufferedImage produceImage(int pps, int unitsW, int unitsH, boolean rescale) {
		// With rescaling each cell becomes 100 pixels: 20 by 15 cells at 50 pixels per cell gives
		// a source of 1000 by 750 and a result of 2000 by 1500. Without rescaling the result keeps
		// the source's 1000 by 750.
		int cellPixels = rescale ? RESCALED_PPS : pps;
		int w = unitsW * cellPixels;
		int h = unitsH * cellPixels;

		BufferedImage img = JAdvImageFactory.newImageARGB(w, h);
		Graphics2D g2 = img.createGraphics();
		// Bilinear interpolation smooths the result when rescaling changes the image's size.
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The source rectangle starts at the offset and covers exactly unitsW by unitsH cells, and
		// it is stretched over the whole new image.
		g2.drawImage(_img, 0, 0, w, h, _offset.x, _offset.y, _offset.x + unitsW * pps, _offset.y + unitsH * pps, _wrp);
		g2.dispose();
		return img;
	}

	/**
	 * The image at the chosen zoom with the grid over it; dragging defines a cell.
	 */
	@SuppressWarnings("serial")
	private class GridArea extends JPanel {
		/**
		 * Both points are in zoomed component coordinates, and both are null when no drag is in
		 * progress.
		 */
		private Point _pressAt, _dragAt;

		GridArea() {
			setOpaque(true);
			setBackground(LAF.Colors.contrast(_wrp._def.getColorGrid()));
			setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			updateSize();

			MouseAdapter mouser = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent me) {
					_pressAt = me.getPoint();
					// Clearing the drag point means a press that is never dragged does not reuse
					// the point from an earlier drag.
					_dragAt = null;
				}

				@Override
				public void mouseDragged(MouseEvent me) {
					_dragAt = me.getPoint();
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent me) {
					// A plain click without dragging defines nothing.
					if (null != _pressAt && null != _dragAt)
						defineCell(unzoom(resolveDrag()));
					_pressAt = null;
					_dragAt = null;
					repaint();
				}
			};
			addMouseListener(mouser);
			addMouseMotionListener(mouser);
		}

		void updateSize() {
			// The preferred size is the zoomed image size, so the scroll pane can scroll across
			// the whole image at any zoom.
			setPreferredSize(new Dimension(_wrp._def.zoom(_imgW), _wrp._def.zoom(_imgH)));
			revalidate();
			repaint();
		}

		private Rectangle resolveDrag() {
			// Normalizes a drag made in any direction: pressing at (100, 80) and dragging to (60,
			// 120) gives x 60, y 80, width 40, height 40.
			return new Rectangle(Math.min(_pressAt.x, _dragAt.x), Math.min(_pressAt.y, _dragAt.y),
					Math.abs(_pressAt.x - _dragAt.x), Math.abs(_pressAt.y - _dragAt.y));
		}

		private Rectangle unzoom(Rectangle r) {
			MapWizardDefinition def = _wrp._def;
			// Each coordinate and each side is unzoomed separately.
			return new Rectangle(def.unzoom(r.x), def.unzoom(r.y), def.unzoom(r.width), def.unzoom(r.height));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			MapWizardDefinition def = _wrp._def;

			g2.drawImage(_img, 0, 0, def.zoom(_imgW), def.zoom(_imgH), 0, 0, _imgW, _imgH, this);

			// The grid color is drawn without its alpha, so the lines show at full strength over
			// the image and the contrasting background.
			Color colorGrid = D20LF.C.withoutAlpha(def.getColorGrid());
			g2.setColor(colorGrid);
			g2.setStroke(new BasicStroke(1));
			int pps = peekPPS();
			int maxX = def.zoom(_imgW);
			int maxY = def.zoom(_imgH);
			// Lines are placed in image pixels and then zoomed. With offset 30, size 50 and width
			// 1030 they fall at 30, 80, … 1030; the test is <= so that a line lying exactly on the
			// edge is drawn. No line is drawn left of or above the offset.
			for (int x = _offset.x; x <= _imgW; x += pps)
				g2.drawLine(def.zoom(x), 0, def.zoom(x), maxY);
			for (int y = _offset.y; y <= _imgH; y += pps)
				g2.drawLine(0, def.zoom(y), maxX, def.zoom(y));

			if (null != _pressAt && null != _dragAt) {
				Rectangle drag = resolveDrag();
				g2.setStroke(new BasicStroke(2));
				g2.draw(drag);
				Rectangle cell = unzoom(drag);
				// The label sits 12 pixels below the drag rectangle, centered on it, and gives the
				// cell size in image pixels, not zoomed pixels.
				JAdvImageFactory.paintLabel(g2, drag.x + drag.width / 2, drag.y + drag.height + 12,
						cell.width + " x " + cell.height, OVERLAY_FONT, colorGrid);
			}
		}
	}
}
