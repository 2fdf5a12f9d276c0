/*
 * Draws into new transparent ARGB images from JAdvImageFactory and wraps the result in an
 * ImageIcon. It can draw a solid triangle, or fit an existing image into a box. Each method
 * creates its own Graphics2D and disposes it when drawing is done.
 */
package com.sengent.jadvanced.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconFactory {

	/**
	 * A filled triangle pointing south (down), spanning the whole size.
	 */
	public static Icon newTriangleIcon_S(Dimension size, Color color) {
		BufferedImage img = JAdvImageFactory.newImageARGB(size.width, size.height);
		Graphics2D g2 = img.createGraphics();
		// Antialiasing smooths the slanted edges against the transparent background.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		// Corners at the top left, top right and bottom center: for 10x6 that is (0,0), (10,0) and
		// (5,6).
		Polygon triangle = new Polygon(
				new int[] { 0, size.width, size.width / 2 },
				new int[] { 0, 0, size.height },
				3);
		g2.fill(triangle);
		g2.dispose();
		return new ImageIcon(img);
	}

	/**
	 * Scales the image to fit the size, keeping its aspect ratio and centering it. An image whose
	 * size is not known yet is stretched over the whole size instead. A null image gives a blank
	 * icon of that size.
	 */
	public static ImageIcon newImageIcon(Image image, Dimension size, ImageObserver observer) {
		BufferedImage img = JAdvImageFactory.newImageARGB(size.width, size.height);
		// The blank image is wrapped as it is, without creating a Graphics2D.
		if (image == null)
			return new ImageIcon(img);

		Graphics2D g2 = img.createGraphics();
		// Bilinear interpolation softens the result when the image is scaled down or up.
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		int w = image.getWidth(observer);
		int h = image.getHeight(observer);
		// getWidth and getHeight return -1 while the size is not yet known, so no ratio can be
		// computed.
		if (w <= 0 || h <= 0) {
			g2.drawImage(image, 0, 0, size.width, size.height, observer);
		} else {
			// For example 64x32 into 32x32 becomes 32x16 at (0,8).
			double scale = Math.min(size.width / (double) w, size.height / (double) h);
			// Rounding keeps the fitted side equal to the box. A 3x2 image in 10x10 has scale 3.33
			// and becomes 10x7 (6.67 rounds up), drawn at (0,1).
			int sw = (int) Math.round(w * scale);
			int sh = (int) Math.round(h * scale);
			g2.drawImage(image, (size.width - sw) / 2, (size.height - sh) / 2, sw, sh, observer);
		}
		g2.dispose();
		return new ImageIcon(img);
	}
}
