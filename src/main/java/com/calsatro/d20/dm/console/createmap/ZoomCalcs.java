/*
 * Draws a magnified square of a map image around the mouse, with an optional cell grid and a
 * border. update must run before either render method. It centres a destination square of side len
 * on the mouse. It then maps the mouse's position within the on-screen map area
 * (calcs._fromX/_fromY, _pixelsW/_pixelsH) to the full image of actualW x actualH, and takes a
 * source square of the same size around that point. The image is therefore copied 1:1, which
 * magnifies it by actualW/_pixelsW relative to the on-screen map.
 */
package com.calsatro.d20.dm.console.createmap;

import com.evrenix.util.LoggingManager;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;

import org.apache.logging.log4j.Logger;

final class ZoomCalcs {
	
	private static final Logger lg = LoggingManager.getLogger(ZoomCalcs.class);

	int _len;
	int _fromX, _fromY, _toX, _toY;
	int _sX, _sY;
	private int _actualW, _actualH;
	int _delta;
	
	void update(int len, Calcs calcs, Point mouseAt, int actualW, int actualH) {
		_len = len;
		
		int hlen = len / 2;
		int cX = mouseAt.x;
		int cY = mouseAt.y;
		
		_fromX = cX - hlen;
		_fromY = cY - hlen;
		_toX = _fromX + len;
		_toY = _fromY + len;
		
		_sX = cX - calcs._fromX;
		_sY = cY - calcs._fromY;
		
		double rX = (double)_sX/(double)calcs._pixelsW;
		double rY = (double)_sY/(double)calcs._pixelsH;
		_sX = (int)(actualW*rX) - len / 2;
		_sY = (int)(actualH*rY) - len / 2;
		
		_actualW = actualW;
		_actualH = actualH;
		
		// Width of one grid cell in image pixels, which is also its width on screen because source
		// and destination squares are the same size.
		_delta = (int)((double)actualW/(double)calcs._numCols);
	}
	
	void renderZoom(Graphics2D g2, Image img, ImageObserver obs) {
		g2.drawImage(img, _fromX, _fromY, _toX, _toY, _sX, _sY, _sX + _len, _sY + _len, obs);
	}
	
	void renderGridAndBorder(Graphics2D g2, boolean paintGrid) {
		g2.setStroke(new BasicStroke(2.0f));
		
		if(paintGrid) {
			// Source and destination are 1:1, so image x is _sX + (screen x - _fromX). Example:
			// len=200, _sX=130, _delta=50 gives cX=230 and offsetX=30, so startX=_fromX+70, which
			// maps to image x 200, a cell boundary.
			int cX = _sX + (_len/2);
			int offsetX = cX % _delta;
			int startX = _fromX + (_len/2) - offsetX;
			for(int atX=startX; atX<= _toX; atX += _delta) {
				if(atX>=_fromX)
					g2.drawLine(atX, _fromY, atX, _toY);
			}
			// Backwards
			for(int atX=startX - _delta; atX>=_fromX; atX -= _delta) {
				if(atX>=_fromX)
					g2.drawLine(atX, _fromY, atX, _toY);
			}
			
			int cY = _sY + (_len/2);
			int offsetY = cY % _delta;
			int startY = _fromY + (_len/2) - offsetY;
			for(int atY=startY; atY<= _toY; atY += _delta) {
				if(atY>=_fromY)
					g2.drawLine(_fromX, atY, _toX, atY);
			}
			// Backwards
			for(int atY=startY - _delta; atY>=_fromY; atY -= _delta) {
				if(atY>=_fromY)
					g2.drawLine(_fromX, atY, _toX, atY);
			}
		}
		
		g2.drawRect(_fromX, _fromY, _len, _len);
	}
	
	/**
	 * Zooming only shows something new while the square is narrower than the full image.
	 */
	boolean isMeaningful() {
		return _len < _actualW;
	}
	
}
