/*
 * Holds stateless helpers around ImageIO and Java2D. Both load methods map an unreadable format
 * (ImageIO.read returning null) and an IOException to UserVisibleException, so callers handle a
 * single exception type. writeToFile passes the image through toBuffered, which picks a buffer
 * type from the Format's opaque flag, before ImageIO.write. determineImageFormat inspects only the
 * leading bytes of raw data, and readMetaDataFromFile reads only the first image's metadata.
 */
package com.calsatro.d20.common.util;

import com.calsatro.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * Static image helpers: load, write in a chosen format, square, measure text and sniff formats.
 */
public final class D20ImageUtil {

	private D20ImageUtil() {
	}

	/**
	 * The formats images are written in. JPG has no alpha, so it is written from an RGB copy.
	 */
	public enum Format {
		/**
		 * The boolean is the opaque flag. When it is true, toBuffered draws the image onto an RGB
		 * buffer over white before writing.
		 */
		PNG("png", false), JPG("jpg", true);

		private final String _extension;
		private final boolean _opaque;

		private Format(String extension, boolean opaque) {
			_extension = extension;
			_opaque = opaque;
		}

		public String asExtension() {
			return _extension;
		}

		public String asExtensionWithDot() {
			return "." + _extension;
		}

		/**
		 * Case-insensitive; a leading dot is ignored and "jpeg" counts as JPG.
		 */
		public boolean matches(String extension) {
			if (null == extension)
				return false;
			// For example, JPG.matches(".JPEG") strips the dot to "JPEG", which equals "jpeg"
			// ignoring case, so it is true. PNG.matches("jpeg") falls through to comparing with
			// "png" and is false.
			String ext = extension.startsWith(".") ? extension.substring(1) : extension;
			if (this == JPG && ext.equalsIgnoreCase("jpeg"))
				return true;
			return _extension.equalsIgnoreCase(ext);
		}
	}

	public static BufferedImage loadImage(File file) throws UserVisibleException {
		try {
			BufferedImage img = ImageIO.read(file);
			// ImageIO.read returns null rather than throwing when no registered reader accepts the
			// input.
			if (null == img)
				throw new UserVisibleException("Unsupported image format: " + file.getName());
			return img;
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to load image: " + file.getName(), ioe);
		}
	}

	public static BufferedImage loadImage(byte[] data) throws UserVisibleException {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (null == img)
				throw new UserVisibleException("Unsupported image format");
			return img;
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to load image", ioe);
		}
	}

	/**
	 * Draws the image into a buffer the format can hold and writes it, creating parent folders.
	 */
	public static void writeToFile(File file, Image image, ImageObserver observer, Format format) throws UserVisibleException {
		try {
			FileLibrary.ensurePathExists(file);
			// ImageIO.write returns false when no writer exists for the extension, and that result
			// is turned into a UserVisibleException.
			if (!ImageIO.write(toBuffered(image, observer, format._opaque), format.asExtension(), file))
				throw new UserVisibleException("No writer for " + format);
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to write image: " + file.getName(), ioe);
		}
	}

	/**
	 * Returns the image itself when no copy is needed: any BufferedImage for a non-opaque format,
	 * or one without alpha for an opaque format. Otherwise it draws the image into a new RGB or
	 * ARGB buffer of the image's own size.
	 */
	private static BufferedImage toBuffered(Image image, ImageObserver observer, boolean opaque) {
		if (image instanceof BufferedImage) {
			BufferedImage b = (BufferedImage) image;
			if (!opaque || !b.getColorModel().hasAlpha())
				return b;
		}
		// The image must be fully loaded. Image.getWidth and getHeight return -1 while the size is
		// unknown, and the BufferedImage constructor rejects sizes below 1.
		int w = image.getWidth(observer);
		int h = image.getHeight(observer);
		BufferedImage copy = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = copy.createGraphics();
		// A new RGB buffer starts black, so the white fill decides what shows through the
		// transparent areas of the source.
		if (opaque) {
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w, h);
		}
		g2.drawImage(image, 0, 0, observer);
		g2.dispose();
		return copy;
	}

	/**
	 * Centres the image on a transparent square whose side is the larger dimension.
	 */
	public static BufferedImage makeSquare(BufferedImage img, ImageObserver observer) {
		int side = Math.max(img.getWidth(), img.getHeight());
		BufferedImage square = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = square.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// For example, a 300 by 200 image gets side 300 and is drawn at (0, 50). Integer division
		// drops a half pixel, so a 301 by 200 image gets side 301 and is still drawn at (0, 50).
		g2.drawImage(img, (side - img.getWidth()) / 2, (side - img.getHeight()) / 2, observer);
		g2.dispose();
		return square;
	}

	public static Dimension getTextDim(Graphics2D g2, String text, Font font) {
		FontMetrics fm = g2.getFontMetrics(font);
		// The height is the font's line height, not the ink bounds of this text, so it is the same
		// for any text in that font.
		return new Dimension(fm.stringWidth(text), fm.getHeight());
	}

	/**
	 * PNG files start with 0x89 'P' 'N' 'G'; anything else is treated as JPG.
	 */
	public static Format determineImageFormat(byte[] data) {
		// Bytes are signed in Java, so the first byte is masked with 0xFF before it is compared
		// with 0x89. Data shorter than four bytes is never treated as PNG.
		if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
			return Format.PNG;
		return Format.JPG;
	}

	/**
	 * The horizontal resolution in dots per inch read from the image metadata, or 0 when the file
	 * declares none.
	 */
	public static int readMetaDataFromFile(File file) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("No reader for " + file.getName());
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				// Only the metadata of the first image in the file is read.
				IIOMetadata meta = reader.getImageMetadata(0);
				org.w3c.dom.Node root = meta.getAsTree("javax_imageio_1.0");
				NodeList nodes = ((org.w3c.dom.Element) root).getElementsByTagName("HorizontalPixelSize");
				if (nodes.getLength() == 0)
					return 0;
				// The standard format gives millimetres per pixel.
				float mmPerPixel = Float.parseFloat(((org.w3c.dom.Element) nodes.item(0)).getAttribute("value"));
				// 25.4 is the number of millimetres per inch. A pixel size of 0.3528 mm gives 25.4
				// / 0.3528, about 71.99, which rounds to 72. A zero or negative size returns 0.
				return mmPerPixel > 0 ? Math.round(25.4f / mmPerPixel) : 0;
			} finally {
				reader.dispose();
			}
		}
	}
}
