package com.calsatro.d20.dm.console.mapwizard;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Fits a grid of square cells, cols by rows, inside the canvas and centers it.
 */
final class Calcs {

   int _numCols;
   int _numRows;

   int _pixelsW;
   int _pixelsH;

   int _fromX;
   int _fromY;

   int _toX;
   int _toY;

   double _delta;

   private int _canvasW;
   private int _canvasH;

   void update(Dimension canvasSize, Dimension mapDim) {
      // One pixel is taken off so the far edge at width - 1 still lies on the canvas.
      _canvasW = canvasSize.width - 1;
      _canvasH = canvasSize.height - 1;

      _numCols = mapDim.width;
      _numRows = mapDim.height;

      int renderW;
      int renderH;

      boolean isCanvasWide = _canvasW >= _canvasH;
      boolean isMapWide = _numCols >= _numRows;

      if (isCanvasWide) {
         if (isMapWide) {
            // a-a
            // Width is the governing dimension
            _delta = (double) _canvasW / (double) _numCols;

            renderW = _canvasW;
            // This could potentially be too high
            renderH = (int) (_numRows * _delta);
            if (renderH > _canvasH) {
               // It is too high, Height is also a governing dimension
               renderH = _canvasH;
               _delta = (double) _canvasH / (double) _numRows;

               renderW = (int) (_numCols * _delta);
            }
         } else {
            // a-p
            // Height is the governing dimension
            _delta = (double) _canvasH / (double) _numRows;
            renderW = (int) (_numCols * _delta);
            renderH = _canvasH;
         }
      } else {
         if (isMapWide) {
            // p-a
            // Width is the governing dimension
            _delta = (double) _canvasW / (double) _numCols;
            renderW = _canvasW;
            renderH = (int) (_numRows * _delta);
         } else {
            // p-p
            // Height is the governing dimension
            _delta = (double) _canvasH / (double) _numRows;
            // This could potentially be too wide
            renderW = (int) (_numCols * _delta);
            renderH = _canvasH;
            if (renderW > _canvasW) {
               // It is too wide, Width is also a governing dimension
               renderW = _canvasW;
               _delta = (double) _canvasW / (double) _numCols;
               renderH = (int) (_numRows * _delta);
            }
         }
      }
      // The cast applies to _delta before the multiply, so the cell size is cut to whole pixels.
      // With delta 33.3 and 10 columns this gives 330, not 333.
      _pixelsW = (int) _delta * mapDim.width;
      _pixelsH = (int) _delta * mapDim.height;

      // Integer halves center the grid; an odd leftover puts the extra pixel on the far side.
      _fromX = (_canvasW - _pixelsW) / 2;
      _fromY = (_canvasH - _pixelsH) / 2;

      _toX = _fromX + _pixelsW;
      _toY = _fromY + _pixelsH;
   }

   @Override
   public String toString() {
      StringBuilder msg = new StringBuilder();

      msg.append("From (");
      msg.append(_fromX).append(',').append(_fromY);
      msg.append(')');

      msg.append("; To (");
      msg.append(_toX).append(',').append(_toY);
      msg.append(')');

      msg.append("; Actual (");
      msg.append(_pixelsW).append('x').append(_pixelsH);
      msg.append(')');

      return msg.toString();
   }

   /**
    * Answers whether <code>at</code> is within the confines of the calculated area.  Places allowed to overlap the border*s* are
    * included as being within.
    */
   boolean isWithin(Point at) {
      // Both bounds are inclusive, so points on the edge lines count as within.
      return at.x >= _fromX && at.x <= _toX &&
            at.y >= _fromY && at.y <= _toY;
   }
}
