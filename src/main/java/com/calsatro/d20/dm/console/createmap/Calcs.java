/*
 * Fits a grid of map cells into a canvas by choosing one cell size, _delta, for both axes, then
 * centres the grid and records its pixel bounds so points can be tested against it. update must
 * run before the bounds, toString or isWithin are used.
 */
package com.calsatro.d20.dm.console.createmap;

import java.awt.Dimension;
import java.awt.Point;

final class Calcs {
	private int _canvasW, _canvasH;
	int _numCols, _numRows;
	int _pixelsW, _pixelsH;
	int _fromX, _fromY, _toX, _toY;
	double _delta;

	void update(Dimension canvasSize, Dimension mapDim) {
		_canvasW = canvasSize.width - 1;
		_canvasH = canvasSize.height - 1;
		_numCols = mapDim.width;
		_numRows = mapDim.height;

		int renderW, renderH;
		boolean isCanvasWide = _canvasW >= _canvasH;
		boolean isMapWide = _numCols >= _numRows;
		// The side that limits the fit sets the cell size; in the wide/wide and tall/tall cases it
		// switches to the other side if the first choice overflows. For example, a 400x300 canvas
		// becomes 399x299, and a 20x10 map gives delta 399/20 = 19.95 and a height of 199, which
		// fits.
		if (isCanvasWide) {
			if (isMapWide) {
				_delta = _canvasW / (double) _numCols;
				renderW = _canvasW;
				renderH = (int) (_numRows * _delta);
				if (renderH > _canvasH) {
					renderH = _canvasH;
					_delta = _canvasH / (double) _numRows;
					renderW = (int) (_numCols * _delta);
				}
			} else {
				_delta = _canvasH / (double) _numRows;
				renderW = (int) (_numCols * _delta);
				renderH = _canvasH;
			}
		} else {
			if (isMapWide) { // Wide
				_delta = _canvasW / (double) _numCols;
				renderW = _canvasW;
				renderH = (int) (_numRows * _delta);
			} else { // Tall
				_delta = _canvasH / (double) _numRows;
				renderW = (int) (_numCols * _delta);
				renderH = _canvasH;
				if (renderW > _canvasW) {
					renderW = _canvasW;
					_delta = _canvasW / (double) _numCols;
					renderH = (int) (_numRows * _delta);
				}
			}
		}
		// _delta is truncated before multiplying, so the grid can be smaller than the fitted size.
		// With delta 19.95, the width is 19*20 = 380 pixels, starting at (399-380)/2 = 9.
		_pixelsW = (int) (_delta) * mapDim.width;
		_pixelsH = (int) (_delta) * mapDim.height;
		_fromX = (_canvasW - (_pixelsW)) / 2;
		_fromY = (_canvasH - (_pixelsH)) / 2;
		_toX = _fromX + _pixelsW;
		_toY = _fromY + _pixelsH;
	}

	public String toString() {
		StringBuilder msg = new StringBuilder();
		msg.append("From (").append(_fromX).append(',').append(_fromY).append(')');
		msg.append("; To (").append(_toX).append(',').append(_toY).append(')');
		msg.append("; Actual (").append(_pixelsW).append('x').append(_pixelsH).append(')');
		return msg.toString();
	}

	boolean isWithin(Point at) {
		// Bounds are inclusive on both ends.
		return at.x >= _fromX && at.x <= _toX && at.y >= _fromY && at.y <= _toY;
	}
}
