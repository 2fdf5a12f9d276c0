/*
 * Subclasses supply three lookups by category and short id. The typed getters route through
 * getImageOrAnonymous, which turns any exception or null result into the category's placeholder,
 * so callers never handle a failure. Placeholders are cached per instance in a map guarded by the
 * instance lock. The floor colour table is a static field built once under the class lock and
 * shared by all providers. getImageFX converts whichever image results into a JavaFX image by way
 * of a BufferedImage.
 */
package com.calsatro.d20.common.util;

import com.evrenix.util.LoggingManager;
import com.calsatro.res.UnknownEntityException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import javafx.embed.swing.SwingFXUtils;

import javax.swing.ImageIcon;

/**
 * Image lookups by RES category and ID. The DM reads its own RES server and the player its RES
 * client; a failed lookup gives the category's blank placeholder instead of an exception.
 */
public abstract class ImageProvider {

	/**
	 * The RES categories that hold images, and how each is named to the user.
	 */
	public static final class Categories {
		public static final String CREATURE = "CTR";
		public static final String ITEM = "ITEM";
		public static final String FLOOR = "FLR";
		public static final String MARKERS = "MARKERS";
		public static final String LIGHTS = "LIGHTS";
		public static final String STATUS = "STATUS";

		public static final String[] ALL = { CREATURE, ITEM, FLOOR, MARKERS, LIGHTS, STATUS };

		private Categories() {
		}

		/**
		 * For example "CTR" gives "Creature"; an unknown category is returned as is.
		 */
		public static String describe(String category) {
			if (CREATURE.equals(category))
				return "Creature";
			if (ITEM.equals(category))
				return "Item";
			if (FLOOR.equals(category))
				return "Floor";
			if (MARKERS.equals(category))
				return "Map Marker";
			if (LIGHTS.equals(category))
				return "Light";
			if (STATUS.equals(category))
				return "Status";
			// For example, describe("FLR") gives "Floor" and defineRootName("FLR") gives "Floor
			// Images". A null category matches no equals call and is returned as null.
			return category;
		}

		/**
		 * Name of the root folder shown when the category's images are browsed.
		 */
		public static String defineRootName(String category) {
			return describe(category) + " Images";
		}
	}

	private static final int ANONYMOUS_SIZE = 64;

	private static Color[] _reservedFloorColors;

	private final HashMap<String, Image> _anonymous = new HashMap<String, Image>();

	public abstract Image getEntityAsImage(String category, short imageID) throws UnknownEntityException, IOException;

	public abstract byte[] getRawEntityData(String category, short imageID) throws UnknownEntityException, IOException;

	public abstract ImageIcon getImageIcon(String category, short imageID) throws UnknownEntityException, IOException;

	public Image getCreatureImage(short imageID) {
		return getImageOrAnonymous(Categories.CREATURE, imageID);
	}

	public Image getItemImage(short imageID) {
		return getImageOrAnonymous(Categories.ITEM, imageID);
	}

	public Image getFloorImage(short imageID) {
		return getImageOrAnonymous(Categories.FLOOR, imageID);
	}

	public javafx.scene.image.Image getImageFX(String category, short imageID) {
		Image img = getImageOrAnonymous(category, imageID);
		return SwingFXUtils.toFXImage(toBuffered(img), null);
	}

	private Image getImageOrAnonymous(String category, short imageID) {
		try {
			Image img = getEntityAsImage(category, imageID);
			if (null != img)
				return img;
		} catch (Exception e) {
			// Every failure, including UnknownEntityException and IOException, is logged only at
			// debug level and then falls back to the placeholder.
			LoggingManager.debug(ImageProvider.class, "No image for " + category + ":" + imageID + " (" + e.getMessage() + ")");
		}
		return getAnonymous(category);
	}

	/**
	 * The blank placeholder of a category, made once and shared.
	 */
	public synchronized Image getAnonymous(String category) {
		Image img = _anonymous.get(category);
		if (null == img) {
			// A new ARGB image starts with every pixel fully transparent, so the placeholder draws
			// as nothing. The same instance is returned to every caller for that category.
			img = new BufferedImage(ANONYMOUS_SIZE, ANONYMOUS_SIZE, BufferedImage.TYPE_INT_ARGB);
			_anonymous.put(category, img);
		}
		return img;
	}

	/**
	 * Floor cells below 256 hold a colour instead of an image. Indexes 0 to 15 run from black to
	 * white; from 16 on, each row of 16 is one hue going from full strength to darker, e.g. 16 red,
	 * 32 yellow, 48 green, 80 blue and 208 orange.
	 */
	public Color[] getReservedFloorColors() {
		// The table is static but this is an instance method, so the class object is locked rather
		// than this. That lets every provider share one build of the table.
		synchronized (ImageProvider.class) {
			if (null == _reservedFloorColors) {
				final float[] hues = { 0f, 60f, 120f, 180f, 240f, 300f, 15f, 45f, 90f, 150f, 210f, 270f, 30f, 330f, 200f };
				Color[] colors = new Color[256];
				// i * 17 spans 0 to 255 in 16 steps; index 15 gives 255, 255, 255.
				for (int i = 0; i < 16; i++)
					colors[i] = new Color(i * 17, i * 17, i * 17);
				// 15 hues times 16 shades fill indexes 16 to 255, so all 256 slots are set. For
				// example, index 37 is row 1, shade 5, giving hue 60, saturation 0.85 and
				// brightness 0.75.
				for (int row = 0; row < hues.length; row++)
					for (int shade = 0; shade < 16; shade++)
						colors[16 + row * 16 + shade] = Color.getHSBColor(hues[row] / 360f, 1f - shade * 0.03f, 1f - shade * 0.05f);
				_reservedFloorColors = colors;
			}
			return _reservedFloorColors;
		}
	}

	private static BufferedImage toBuffered(Image img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		// Math.max keeps the buffer at least 1 by 1. getWidth and getHeight return -1 while the
		// size is unknown, and BufferedImage rejects sizes below 1.
		BufferedImage b = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = b.createGraphics();
		g2.drawImage(img, 0, 0, null);
		g2.dispose();
		return b;
	}
}
