/*
 * Stores the settings for a new map: module name, width and height, image format, pixels per
 * square, grid, canvas and mask colours, and an easy fog-of-war flag. The constructor sets the
 * defaults and takes the three colours from MapDryDockView's constants. The width and height
 * setters clamp into MIN_DIM..MAX_DIM, while every other setter stores its argument as given.
 * accessCreateMap in D20PreferencesModel_DM hands out the stored instance itself, so calling
 * setters here changes the stored object directly.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.dm.console.MapDryDockView;

import java.awt.Color;

/**
 * Kept only for the deprecated accessCreateMap in D20PreferencesModel_DM; the newer dialogs use
 * CreateMapDefinition and MapWizardDefinition instead.
 */
@Deprecated
public final class D20PreferenceModel_CreateMap {

	public static final String NEW_NAME = "A New Map";
	/**
	 * Inclusive bounds used by setWidth and setHeight; the 50 x 50 default lies inside them.
	 */
	public static final int MIN_DIM = 1;
	public static final int MAX_DIM = 2048;

	private String _module;
	private int _width, _height;
	private String _imageFormat;
	private int _pixelsPerSquare;
	private Color _colorGrid, _colorCanvas, _colorMask;
	private boolean _easyFoW;

	public D20PreferenceModel_CreateMap() {
		_module = "My Maps";
		_width = 50;
		_height = 50;
		_imageFormat = "PNG";
		_pixelsPerSquare = 100;
		_colorGrid = MapDryDockView.COLOR_GRID;
		_colorCanvas = MapDryDockView.COLOR_CANVAS;
		_colorMask = MapDryDockView.COLOR_MASK;
		_easyFoW = false;
	}

	public String getModule() {
		return _module;
	}

	public void setModule(String module) {
		_module = module;
	}

	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		// Out-of-range values are pinned to the nearest bound rather than rejected. For example,
		// setWidth(0) stores 1 and setWidth(5000) stores 2048. setHeight applies the same rule.
		if (width < MIN_DIM)
			_width = MIN_DIM;
		else if (width > MAX_DIM)
			_width = MAX_DIM;
		else
			_width = width;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		if (height < MIN_DIM)
			_height = MIN_DIM;
		else if (height > MAX_DIM)
			_height = MAX_DIM;
		else
			_height = height;
	}

	public void setImageFormat(String imageFormat) {
		_imageFormat = imageFormat;
	}

	public String getImageFormat() {
		return _imageFormat;
	}

	/**
	 * Unlike width and height, this value is not clamped, so zero or negative values are stored as
	 * given.
	 */
	public void setPixelsPerSquare(int pixelsPerSquare) {
		_pixelsPerSquare = pixelsPerSquare;
	}

	public int getPixelsPerSquare() {
		return _pixelsPerSquare;
	}

	public Color getColorGrid() {
		return _colorGrid;
	}

	public void setColorGrid(Color colorGrid) {
		_colorGrid = colorGrid;
	}

	public Color getColorCanvas() {
		return _colorCanvas;
	}

	public void setColorCanvas(Color colorCanvas) {
		_colorCanvas = colorCanvas;
	}

	public Color getColorMask() {
		return _colorMask;
	}

	public void setColorMask(Color colorMask) {
		_colorMask = colorMask;
	}

	public boolean isEasyFoW() {
		return _easyFoW;
	}

	public void setEasyFoW(boolean easyFoW) {
		_easyFoW = easyFoW;
	}
}
