/*
 * Supplies the scaled icon renderer with the cell's image, or a blank when the cell holds anything
 * else.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.common.lf.ScaledIconCellRenderer;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The picture of an item in a table cell, scaled to the given size; an item with no picture shows
 * a blank.
 */
public class ItemImageCellRenderer extends ScaledIconCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * A newly made ARGB image is fully transparent, so a cell without a picture draws nothing and
	 * accessImage never returns null.
	 */
	private static final Image BLANK = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	public ItemImageCellRenderer(Dimension size) {
		super(size);
	}

	@Override
	protected Image accessImage(Object value) {
		return value instanceof Image ? (Image) value : BLANK;
	}
}
