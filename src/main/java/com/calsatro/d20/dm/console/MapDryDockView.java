/*
 * Previews an image on a canvas with a square grid drawn over it, and lets the user pan the image
 * by dragging with the left mouse button. Grid extent comes from suggestMapSize, which rounds the
 * image's pixel size up to whole cells. The same canvas colour, image offset and cell size are
 * used to render a BufferedImage and to attach an auto-scaling floor image to a map model.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.win.MGWinUtil;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class MapDryDockView extends JComponent {
	public static Color COLOR_CANVAS = Color.WHITE, COLOR_GRID = D20LF.C.Map.grid(), COLOR_MASK = Color.BLACK;

	private Image _img;
	private Dimension _mapSizeInPixels;
	private int _pixelsPerCell;
	private final Point _offset;
	private Point _mousePrior;

	private Color _colorGrid = COLOR_GRID, _colorCanvas = COLOR_CANVAS, _colorMask = COLOR_MASK;

	public void setGridColor(Color color) {
		this._colorGrid = color;
	}

	public Color getGridColor() {
		return this._colorGrid;
	}

	public void setCanvasColor(Color color) {
		this._colorCanvas = color;
	}

	public Color getCanvasColor() {
		return this._colorCanvas;
	}

	public Color getMaskColor() {
		return this._colorMask;
	}

	public void setMaskColor(Color colorMask) {
		this._colorMask = colorMask;
	}

	MapDryDockView() {
		this._img = null;
		// Without an image, a default 200x160 pixel area and 50 pixels per cell are used.
		this._mapSizeInPixels = defineMapSize();
		this._pixelsPerCell = definePixelsPerCell();
		this._offset = new Point(0, 0);

		Mouser mouser = new Mouser();
		addMouseListener(mouser);
		addMouseMotionListener(mouser);
	}

	private int definePixelsPerCell() {
		return 50;
	}

	private Dimension defineMapSize() {
		return new Dimension(200, 160);
	}

	/**
	 * Resizes the preferred size to the image, or back to the default when null, then forces a
	 * layout pass so the enclosing container picks up the new size.
	 */
	public void assignImage(Image img) {
		this._img = img;
		if (null != img) {
			this._mapSizeInPixels = new Dimension(img.getWidth(this), img.getHeight(this));
		} else {
			this._mapSizeInPixels = defineMapSize();
		}
		setPreferredSize(this._mapSizeInPixels);
		invalidate();

		MGWinUtil.forceValidate(this);
		repaint();
	}

	/**
	 * Rounds each dimension up to whole cells. For example, 200x160 pixels at 50 per cell gives 4
	 * by 3 with a remainder of 10, so the result is 4x4. pixelsPerCell must be positive, since it
	 * is used as a divisor.
	 */
	public Dimension suggestMapSize() {
		int w = this._mapSizeInPixels.width / this._pixelsPerCell;
		int h = this._mapSizeInPixels.height / this._pixelsPerCell;

		if (this._mapSizeInPixels.width % this._pixelsPerCell != 0) w++;
		if (this._mapSizeInPixels.height % this._pixelsPerCell != 0) h++;

		return new Dimension(w, h);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		// The canvas fill covers the whole cell-rounded area, so the grid always ends on a full
		// cell even where the image is smaller.
		final Rectangle backdrop = resolveBackgrop();
		g2.setColor(this._colorCanvas);
		g2.fillRect(backdrop.x, backdrop.y, backdrop.width, backdrop.height);

		if (null != this._img)
			g2.drawImage(this._img, this._offset.x, this._offset.y, this);

		paintGrid(g2, backdrop, this._pixelsPerCell, this._colorGrid);
	}

	private Rectangle resolveBackgrop() {
		Dimension mapSize = suggestMapSize();
		return new Rectangle(0, 0, this._pixelsPerCell * mapSize.width, this._pixelsPerCell * mapSize.height);
	}

	/**
	 * The loops include the last edge, so n cells produce n+1 lines. For example, a 200-pixel-wide
	 * backdrop at 50 per cell draws vertical lines at 0, 50, 100, 150 and 200.
	 */
	private static void paintGrid(Graphics2D g2, Rectangle b, int pixelsPerCell, Color color) {
		g2.setColor(color);
		g2.setStroke(new BasicStroke(1.0f));
		final int delta = pixelsPerCell;
		int lastY = b.y + b.height;
		int lastX = b.x + b.width;

		for (int y = b.y; y <= lastY; y += delta) {
			g2.drawLine(b.x, y, lastX, y);
		}

		for (int x = b.x; x <= lastX; x += delta) {
			g2.drawLine(x, b.y, x, lastY);
		}
	}

	/**
	 * Panning only runs between a left press and its release. Each drag moves the offset by the
	 * change since the previous point and then makes the current point the new reference.
	 */
	private class Mouser extends EliteMouseAdapter implements MouseMotionListener {

		protected void leftPressed(MouseEvent me) {
			_mousePrior = me.getPoint();
		}

		protected void leftReleased(MouseEvent me) {
			_mousePrior = null;
		}

		private Image _img;

		public void mouseDragged(MouseEvent me) {
			if (null != _mousePrior) {
				Point at = me.getPoint();
				if (null != at) {
					_offset.translate(at.x - _mousePrior.x, at.y - _mousePrior.y);
					_mousePrior = at;
					repaint();
				}
			}
		}

		public void mouseMoved(MouseEvent me) {
		}
	}

	/**
	 * Adds a floor image covering the map's full size under the given id, and does nothing when no
	 * image is loaded.
	 */
	public void attachToMap(DMMapModel map, short id) {
		if (null != this._img) {
			Dimension mapSize = map.getSize();
			AutoScalingImage asi = new AutoScalingImage(
					id,
					new Rectangle(0, 0, mapSize.width, mapSize.height),
					"Map Floor",
					true,
					false);
			map.accessBundle_AutoScalingImage().addASI(asi);
		}
	}

	/**
	 * The result has the canvas colour and the panned image but no grid lines.
	 */
	public BufferedImage resolveImage() {
		Rectangle backgrop = resolveBackgrop();
		BufferedImage bImg = new BufferedImage(backgrop.width, backgrop.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) bImg.getGraphics();

		g2.setColor(this._colorCanvas);
		g2.fill(resolveBackgrop());

		g2.drawImage(this._img, this._offset.x, this._offset.y, this);
		return bImg;
	}

	public boolean hasImage() {
		return null != this._img;
	}

	public int getPixelsPerCell() {
		return this._pixelsPerCell;
	}

	/**
	 * Only repaints, so the preferred size stays as set by assignImage while the grid and rounded
	 * backdrop change.
	 */
	public void setPixelsPerCell(int pixelsPerCell) {
		this._pixelsPerCell = pixelsPerCell;
		repaint();
	}
}
