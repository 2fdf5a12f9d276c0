/*
 * Static helpers for showing AWT images in JavaFX: one fits an ImageView into a box, the other
 * copies an AWT image into a JavaFX Image, first drawing any non-buffered image into an ARGB
 * buffer.
 */
package com.evrenix.jfx.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.swing.ImageIcon;

public final class JFXImage
{
	private JFXImage()
	{
	}

	/**
	 * Scales the view's image to fit the width and height, keeping its aspect ratio.
	 */
	public static void applyBestFit(final ImageView view, final double width, final double height)
	{
		// With the ratio preserved, the view scales to the largest size inside width by height, so
		// one side may come out smaller than asked.
		view.setPreserveRatio(true);
		view.setFitWidth(width);
		view.setFitHeight(height);
	}

	/**
	 * A JavaFX copy of an AWT image, or null for null. An image still loading is waited for.
	 */
	public static Image fromSwing(final java.awt.Image image)
	{
		if(null == image)
			return null;

		BufferedImage bImg;
		if(image instanceof BufferedImage)
		{
			bImg = (BufferedImage) image;
		}
		else
		{
			// ImageIcon waits until the image has loaded, so its size is known.
			java.awt.Image loaded = new ImageIcon(image).getImage();
			// An unknown size of -1, or 0, is raised to 1 so the BufferedImage constructor does
			// not throw.
			int w = Math.max(1, loaded.getWidth(null));
			int h = Math.max(1, loaded.getHeight(null));
			bImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = bImg.createGraphics();
			g2.drawImage(loaded, 0, 0, null);
			g2.dispose();
		}
		// Passing null makes SwingFXUtils create a new writable image rather than reuse one.
		return SwingFXUtils.toFXImage(bImg, null);
	}
}
