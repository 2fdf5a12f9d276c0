/*
 * Has one static encode call. It creates the parent folders, copies the image into a TYPE_INT_RGB
 * buffer when needed, then writes it with the first registered jpg writer in explicit compression
 * mode with a fixed quality.
 */
package com.calsatro.d20.common.util;

import com.calsatro.common.FileLibrary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes JPEG files through an explicit image writer at a fixed high quality, instead of the
 * default quality ImageIO.write uses. Images with alpha are flattened onto white first, since JPEG
 * has no alpha channel.
 */
public final class AlternateJPEGEncoder {

	private static final float QUALITY = 0.92f;

	private AlternateJPEGEncoder() {
	}

	public static void encode(BufferedImage img, File file) throws IOException {
		FileLibrary.ensurePathExists(file);

		BufferedImage rgb = img;
		// TYPE_CUSTOM images are copied too, even without alpha. The writer therefore always gets
		// either the original standard-typed image or a plain RGB copy.
		if (img.getColorModel().hasAlpha() || img.getType() == BufferedImage.TYPE_CUSTOM) {
			rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = rgb.createGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, img.getWidth(), img.getHeight());
			g2.drawImage(img, 0, 0, null);
			g2.dispose();
		}

		// next() throws NoSuchElementException when no jpg writer is registered, before the output
		// file is opened.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		try (FileOutputStream fos = new FileOutputStream(file);
				ImageOutputStream out = ImageIO.createImageOutputStream(fos)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(QUALITY);
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			// The writer is disposed even when writing fails. The try-with-resources closes both
			// streams first, before this finally block runs.
			writer.dispose();
		}
	}
}
