/*
 * Creates and clears BufferedImages, and measures and paints text centered on a point.
 * getLabelRect measures with a shared FontRenderContext. paintLabel measures with the target
 * Graphics' FontMetrics, so the two can disagree slightly.
 */
package com.sengent.jadvanced.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class JAdvImageFactory {
	/**
	 * Identity transform, with antialiasing and fractional metrics on. Every getLabelRect call
	 * shares it.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	/**
	 * A fully transparent image.
	 */
	public static BufferedImage newImageARGB(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * An image filled with the color. An opaque color gives an image without alpha, so it can be
	 * written as JPEG.
	 */
	public static BufferedImage newFilled(int width, int height, Color color) {
		// Only an alpha of exactly 255 counts as opaque. Any lower alpha keeps the alpha channel,
		// so partial transparency survives.
		int type = color.getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage img = new BufferedImage(width, height, type);
		Graphics2D g2 = img.createGraphics();
		g2.setColor(color);
		g2.fillRect(0, 0, width, height);
		g2.dispose();
		return img;
	}

	/**
	 * Clears every pixel to fully transparent.
	 */
	public static void washImage(BufferedImage img) {
		Graphics2D g2 = img.createGraphics();
		// Clear mode writes zero to every channel whatever the paint is. A normal fill would only
		// blend over the old pixels.
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2.dispose();
	}

	/**
	 * The bounds the label takes when painted by paintLabel centered on (x, y).
	 */
	public static Rectangle getLabelRect(int x, int y, String label, Font f) {
		Rectangle2D bounds = f.getStringBounds(label, FRC);
		LineMetrics lm = f.getLineMetrics(label, FRC);
		// Both sizes round up, so no fractional pixel is cut off. A 41.3 by 15.2 label at (100,50)
		// gives a 42x16 box at (79,42).
		int w = (int) Math.ceil(bounds.getWidth());
		// Ascent plus descent, with leading excluded, matching the height paintLabel centers.
		int h = (int) Math.ceil(lm.getAscent() + lm.getDescent());
		return new Rectangle(x - w / 2, y - h / 2, w, h);
	}

	/**
	 * Paints the label antialiased, centered horizontally and vertically on (x, y).
	 */
	public static void paintLabel(Graphics g, int x, int y, String label, Font f, Color color) {
		// The hint, font and color all stay set on g after the call.
		if (g instanceof Graphics2D)
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(f);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(label);
		int h = fm.getAscent() + fm.getDescent();
		// The baseline lies one ascent below the box top. With ascent 12, descent 3 and y 50, the
		// top is 50-7=43 and the baseline is 55.
		g.drawString(label, x - w / 2, y - h / 2 + fm.getAscent());
	}
}
