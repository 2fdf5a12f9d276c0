/*
 * Holds four plain settings: a module name, an image format, and border and background colours.
 * They default to "Imported", "PNG", white and black, and each setter stores its argument
 * unchecked, including null.
 */
package com.calsatro.d20.dm.options;

import java.awt.Color;

public final class D20PreferenceModel_ImportCreatureImage {

	private String _module, _imageFormat;

	private Color _colorBorder, _colorBackground;

	public D20PreferenceModel_ImportCreatureImage() {
		_module = "Imported";
		_imageFormat = "PNG";
		_colorBorder = Color.WHITE;
		_colorBackground = Color.BLACK;
	}

	public String getModule() {
		return _module;
	}

	public void setModule(String module) {
		_module = module;
	}

	public String getImageFormat() {
		return _imageFormat;
	}

	public void setImageFormat(String imageFormat) {
		_imageFormat = imageFormat;
	}

	public Color getColorBorder() {
		return _colorBorder;
	}

	public void setColorBorder(Color colorBorder) {
		_colorBorder = colorBorder;
	}

	public Color getColorBackground() {
		return _colorBackground;
	}

	public void setColorBackground(Color colorBackground) {
		_colorBackground = colorBackground;
	}
}
