/*
 * Static helpers for images and map marks. The blur works on an ARGB copy because the convolve and
 * rescale operations need a BufferedImage. The fit and target drawers change stroke, colour or
 * interpolation only while drawing and put them back afterwards. Target marks take their cell
 * rectangles from the map view, and the clipped line finds where it crosses each edge from the
 * rectangle centres.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImageObserver;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;

/**
 * Image and drawing effects: scaling, blurring, best-fit drawing, and the target marks drawn on
 * the map. The class cannot be instantiated.
 */
public class D20ImageEffects {

	private D20ImageEffects() {
	}

	private static BufferedImage toARGB(Image img) {
		// getWidth and getHeight give -1 for an image not yet loaded, so each size is kept at
		// least 1.
		BufferedImage b = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = b.createGraphics();
		g2.drawImage(img, 0, 0, null);
		g2.dispose();
		return b;
	}

	/**
	 * A 5x5 box blur; with darken the result is also dimmed to 60% brightness, for text on top.
	 */
	public static Image blurImage(Image img, boolean darken) {
		final int k = 5;
		final float[] weights = new float[k * k];
		// Each of the 25 weights is 0.04 and they sum to 1, so overall brightness is kept.
		java.util.Arrays.fill(weights, 1f / (k * k));
		BufferedImage src = toARGB(img);
		// EDGE_NO_OP copies the outer two pixels on each side unblurred, since the 5x5 kernel
		// cannot be centred there.
		BufferedImage blurred = new ConvolveOp(new Kernel(k, k, weights), ConvolveOp.EDGE_NO_OP, null).filter(src, null);
		if (darken)
			blurred = new RescaleOp(new float[]{0.6f, 0.6f, 0.6f, 1f}, new float[4], null).filter(blurred, null);
		return blurred;
	}

	/**
	 * A smoothly scaled copy of the given size.
	 */
	public static Image rescale(Image img, int width, int height, ImageObserver obs) {
		// The target size is used as given; proportions are not kept.
		BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = b.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(img, 0, 0, width, height, obs);
		g2.dispose();
		return b;
	}

	/**
	 * Draws the image as large as fits in the bounds, keeping its proportions, centred.
	 */
	public static void drawBestFit(Graphics2D g2, Image img, Rectangle bounds, ImageObserver obs) {
		int w = img.getWidth(obs);
		int h = img.getHeight(obs);
		// An image with no known size yet is not drawn.
		if (w <= 0 || h <= 0)
			return;
		// The smaller ratio makes both sides fit. A 200x100 image in 100x100 bounds gets scale
		// 0.5, is drawn 100x50, and is offset 25 pixels down.
		double scale = Math.min(bounds.width / (double) w, bounds.height / (double) h);
		int sw = (int) Math.round(w * scale);
		int sh = (int) Math.round(h * scale);
		// The caller's interpolation hint is saved so it can be put back after drawing.
		Object hint = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(img, bounds.x + (bounds.width - sw) / 2, bounds.y + (bounds.height - sh) / 2, sw, sh, obs);
		if (null != hint)
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
	}

	/**
	 * A target mark over the cell.
	 */
	public static void drawTarget(Graphics2D g2, GenericMapView view, Point cell) {
		drawTarget(g2, view, cell, false);
	}

	/**
	 * A target mark over the cell, or centred on its top-left corner when onVertex.
	 */
	public static void drawTarget(Graphics2D g2, GenericMapView view, Point2D cell, boolean onVertex) {
		Rectangle bounds = view.getCellBounds(cell);
		if (onVertex)
			bounds.translate(-bounds.width / 2, -bounds.height / 2);
		final Stroke priorStroke = g2.getStroke();
		final Color priorColor = g2.getColor();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The stroke grows with the cell: a 64-pixel cell gives 4, and cells under 32 pixels keep
		// 2.
		g2.setStroke(new BasicStroke(Math.max(2f, bounds.width / 16f)));
		g2.setColor(D20LF.C.Map.cursorTarget());
		int cx = (int) bounds.getCenterX();
		int cy = (int) bounds.getCenterY();
		// For a 64-pixel cell, r is 30: the outer ring has radius 30, the inner ring 15, and the
		// crosshair reaches 2 past the outer ring.
		int r = bounds.width / 2 - 2;
		g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		g2.drawOval(cx - r / 2, cy - r / 2, r, r);
		g2.drawLine(cx - r - 2, cy, cx + r + 2, cy);
		g2.drawLine(cx, cy - r - 2, cx, cy + r + 2);
		g2.setStroke(priorStroke);
		g2.setColor(priorColor);
	}

	/**
	 * A dashed line from the centre of the from cell to the target mark over the to cell.
	 */
	public static void drawTargetVector(Graphics2D g2, GenericMapView view, Point from, Point to) {
		Rectangle a = view.getCellBounds(from);
		Rectangle b = view.getCellBounds(to);
		final Stroke priorStroke = g2.getStroke();
		final Color priorColor = g2.getColor();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The dash width follows the from cell's width, with a minimum of 2.
		g2.setStroke(D20LF.FX.strokeDashed(Math.max(2, a.width / 16)));
		g2.setColor(D20LF.C.Map.cursorTarget());
		g2.drawLine((int) a.getCenterX(), (int) a.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
		g2.setStroke(priorStroke);
		g2.setColor(priorColor);
		// The mark is drawn after the line so it sits on top of it.
		drawTarget(g2, view, to);
	}

	/**
	 * The line between the centres of the two areas, without the parts inside them.
	 */
	public static void drawClippedLine2D(Graphics2D g2, Rectangle2D from, Rectangle2D to) {
		Point2D a = new Point2D.Double(from.getCenterX(), from.getCenterY());
		Point2D b = new Point2D.Double(to.getCenterX(), to.getCenterY());
		// Each end is moved from its rectangle's centre out to that rectangle's edge.
		g2.draw(new Line2D.Double(exit(from, a, b), exit(to, b, a)));
	}

	/**
	 * Where the segment from the centre a towards b leaves the rectangle; a itself for an empty
	 * rectangle.
	 */
	private static Point2D exit(Rectangle2D r, Point2D a, Point2D b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		// A zero-length segment has no direction, so a is returned.
		if (r.isEmpty() || (dx == 0 && dy == 0))
			return a;
		// A zero component never limits the step, so a horizontal segment is bounded by the
		// half-width alone.
		double tx = dx == 0 ? Double.MAX_VALUE : (r.getWidth() / 2) / Math.abs(dx);
		double ty = dy == 0 ? Double.MAX_VALUE : (r.getHeight() / 2) / Math.abs(dy);
		// t is capped at 1 so the point never passes b. For a 40x20 rectangle with b 100 right and
		// 10 down, tx is 0.2 and ty is 1, so the exit is 20 right and 2 down.
		double t = Math.min(1.0, Math.min(tx, ty));
		return new Point2D.Double(a.getX() + dx * t, a.getY() + dy * t);
	}

	public static void drawUnClippedLine2D(Graphics2D g2, Point2D from, Point2D to) {
		g2.draw(new Line2D.Double(from, to));
	}
}
