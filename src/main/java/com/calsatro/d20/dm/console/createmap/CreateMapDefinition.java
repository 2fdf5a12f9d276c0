/*
 * Serializable bundle of create-map settings: name, module, image file and path, grid size in
 * cells, colours, fog-of-war flags, pixels per cell, drag-grid zoom and offset. It is deep-copied
 * through serialization, stripped of per-map fields by glean to seed a new session from stored
 * preferences, and turned into a map model by buildMap. Offset is copied on both get and set, so
 * callers never share the stored Point.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

public final class CreateMapDefinition implements Serializable {
	private static final long serialVersionUID = -8086534590994375741L;
	
	static final String INITIAL_MAP_NAME = "";
	
	private String _name;
	private String _module;
	private String _imageFilename;
	private String _imagePath;

	private int _unitsW, _unitsH;
	private Color _colorGrid, _colorCanvas, _colorFoW;
	private boolean _easyFoW, _applyEasy;

	private boolean _overridePath;
	
	private int _pixelsPerCell;
	
	private double _dragGridZoom;
	private Point _offset;
	
	public CreateMapDefinition() {
		this._name = INITIAL_MAP_NAME;
		this._module = "My Maps";
		this._imageFilename = "";
		this._imagePath = "Imported";

		this._unitsW = 25;
		this._unitsH = 25;
		this._colorGrid = Color.DARK_GRAY;
		this._colorCanvas = Color.LIGHT_GRAY;
		this._colorFoW = Color.BLACK;
		this._easyFoW = false;
		this._applyEasy = false;

		this._overridePath = false;
		
		this._pixelsPerCell = 100;
		
		_dragGridZoom = 1;
		
		this._offset = new Point(0,0);
	}
	
	/**
	 * The copy goes through Java serialization, so every field must stay serializable or the copy
	 * fails.
	 */
	public CreateMapDefinition deepClone() {
		return ObjectLibrary.deepCloneUsingSerialization(this);
	}
	
	/**
	 * Works on a clone, so the original is unchanged. It keeps reusable settings such as module,
	 * size, colours and zoom, but resets name, image filename and offset so each new map starts
	 * without a name, image or offset.
	 */
	static CreateMapDefinition glean(CreateMapDefinition original) {
		CreateMapDefinition gleaned = original.deepClone();
		gleaned._name = INITIAL_MAP_NAME;
		gleaned._imageFilename = "";
		gleaned._offset = new Point(0,0);
		
		return gleaned;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getModule() {
		return _module;
	}
	public void setModule(String module) {
		this._module = module;
	}
	/**
	 * Returns a new Dimension, so changing it does not alter the definition.
	 */
	public Dimension peekDimension() {
		return new Dimension(this._unitsW,this._unitsH);
	}
	public void pokeDimension(Dimension dim) {
		this._unitsW = dim.width;
		this._unitsH = dim.height;
	}
	public int getUnitsW() {
		return _unitsW;
	}
	public void setUnitsW(int unitsW) {
		this._unitsW = unitsW;
	}
	public int getUnitsH() {
		return _unitsH;
	}
	public void setUnitsH(int unitsH) {
		this._unitsH = unitsH;
	}
	public Color getColorGrid() {
		return _colorGrid;
	}
	public void setColorGrid(Color colorGrid) {
		this._colorGrid = colorGrid;
	}
	public Color getColorCanvas() {
		return _colorCanvas;
	}
	public void setColorCanvas(Color colorCanvas) {
		this._colorCanvas = colorCanvas;
	}
	public Color getColorFoW() {
		return _colorFoW;
	}
	public void setColorFoW(Color colorFoW) {
		this._colorFoW = colorFoW;
	}
	public boolean isEasyFoW() {
		return _easyFoW;
	}
	public void setEasyFoW(boolean easyFoW) {
		this._easyFoW = easyFoW;
	}
	public boolean isApplyEasy() {
		return _applyEasy;
	}
	public void setApplyEasy(boolean applyEasy) {
		this._applyEasy = applyEasy;
	}
	public int getPixelsPerCell() {
		return _pixelsPerCell;
	}
	public void setPixelsPerCell(int pixelsPerCell) {
		this._pixelsPerCell = pixelsPerCell;
	}
	public String getImageFilename() {
		return _imageFilename;
	}
	public void setImageFilename(String imageFilename) {
		this._imageFilename = imageFilename;
	}
	public String getImagePath() {
		return _imagePath;
	}
	public void setImagePath(String path) {
		this._imagePath = path;
	}
	public boolean isOverridePath() {
		return _overridePath;
	}
	public void setOverridePath(boolean overridePath) {
		this._overridePath = overridePath;
	}
	/**
	 * Scales a pixel value by the drag-grid zoom and truncates; for example, 100 at zoom 0.25
	 * gives 25, and 7 at 0.5 gives 3.
	 */
	public int zoom(int value) {
		return (int) (value * _dragGridZoom);
	}
	public double getDragGridZoom() {
		return _dragGridZoom;
	}
	public void setDragGridZoom(double dragGridZoom) {
		_dragGridZoom = dragGridZoom;
	}
	public Point getOffset() {
		return new Point(_offset);
	}
	public void setOffset(Point offset) {
		this._offset = new Point(offset);
	}
	/**
	 * Uses only name, module, size, the three colours and, when easy fog-of-war is on, the apply
	 * flag; image, offset and zoom are not used here.
	 */
	DMMapModel buildMap() {
		DMMapModel map = new DMMapModel(this._name, this._module, peekDimension());
		map.setGridColor(this._colorGrid);
		map.setCanvasColor(this._colorCanvas);
		map.setMaskColor(this._colorFoW);
		if( _easyFoW )
			map.establishEasyFOW(_applyEasy);
		return map;
	}
}
