/*
 * A plain settings bean for teaser sheets; it holds the choices and draws nothing itself. By
 * default the sheet is off. It then shows images, numbers and the watermark but no list, six per
 * row at 120 pixels with a 4 pixel gap. The watermark is at 0.4 opacity on a white background.
 */
package com.calsatro.d20.dm.product;

import java.awt.Color;

/**
 * How the teaser images of a product's description are made: a sheet of its tokens and tiles, so
 * many per row at a size, with numbers, a list of names and a watermark as chosen.
 */
public final class ProductTeaserModel {
	private boolean _enabled = false;
	private boolean _showImage = true;
	private boolean _showNumber = true;
	private boolean _showWatermark = true;
	private boolean _showList = false;
	private int _perRow = 6;
	private int _dim = 120;
	/**
	 * Gap and background have no setters here, so they always keep the defaults 4 and white.
	 */
	private int _gap = 4;
	/**
	 * setWatermarkOpacity does not check that its argument stays within 0 to 1.
	 */
	private float _watermarkOpacity = 0.4f;
	private Color _bg = Color.WHITE;

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isShowImage() {
		return _showImage;
	}

	public void setShowImage(boolean showImage) {
		_showImage = showImage;
	}

	public boolean isShowNumber() {
		return _showNumber;
	}

	public void setShowNumber(boolean showNumber) {
		_showNumber = showNumber;
	}

	public boolean isShowWatermark() {
		return _showWatermark;
	}

	public void setShowWatermark(boolean showWatermark) {
		_showWatermark = showWatermark;
	}

	public boolean isShowList() {
		return _showList;
	}

	public void setShowList(boolean showList) {
		_showList = showList;
	}

	public int getPerRow() {
		return _perRow;
	}

	public void setPerRow(int perRow) {
		_perRow = perRow;
	}

	/**
	 * The width and height of one teaser in pixels.
	 */
	public int getDim() {
		return _dim;
	}

	public void setDim(int dim) {
		_dim = dim;
	}

	public int getGap() {
		return _gap;
	}

	/**
	 * From 0 (clear) to 1 (opaque).
	 */
	public float getWatermarkOpacity() {
		return _watermarkOpacity;
	}

	public void setWatermarkOpacity(float watermarkOpacity) {
		_watermarkOpacity = watermarkOpacity;
	}

	public Color getBg() {
		return _bg;
	}
}
