/*
 * Computes a square magnifier around the mouse: a screen square of side len centred on the cursor,
 * and the matching square in the full-size image, found by mapping the cursor's fraction across
 * the displayed area onto the actual size. `update` must run before either render method, which
 * only reuse its fields.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.evrenix.util.LoggingManager;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;

import org.apache.logging.log4j.Logger;

final class ZoomCalcs {
	@SuppressWarnings("unused")
	private static final Logger lg = LoggingManager.getLogger( ZoomCalcs.class);
	
	int _len,
		_fromX, _fromY,
		_toX, _toY,
		_sX, _sY;
	
	private int _actualW, _actualH;
	
	int _delta;

	void update( int len, Calcs calcs, Point mouseAt, int actualW, int actualH) {
		_len = len;

		final int hlen= len/ 2;
		final int cX = mouseAt.x;
		final int cY = mouseAt.y;
		
		_fromX= cX- hlen;
		_fromY= cY- hlen;
		_toX= _fromX+ len;
		_toY= _fromY+ len;


		// Example: a cursor 150 px into a 300 px wide display gives rX 0.5; with a 2000 px image
		// and len 200, `_sX` = 1000 - 100 = 900.
		_sX = cX - calcs._fromX;
		_sY = cY - calcs._fromY;
		double rX = (double)_sX / (double)calcs._pixelsW;
		double rY = (double)_sY / (double)calcs._pixelsH;
		
		_sX = (int) (actualW * rX) - len / 2;
		_sY = (int) (actualH * rY) - len / 2;

		_actualW = actualW;
		_actualH = actualH;
		
		// Gives one grid cell's width in image pixels, e.g. 2000 / 40 columns = 50. The zoom draws
		// image pixels 1:1, so this is also the on-screen spacing.
		_delta = (int) ((double)actualW / (double)calcs._numCols);
	}

	void renderZoom( Graphics2D g2, Image img, ImageObserver obs) {
		g2.drawImage( img, _fromX, _fromY, _toX, _toY, _sX, _sY, _sX+_len, _sY+_len, obs);
	}

	void renderGridAndBorder( Graphics2D g2, boolean paintGrid) {
		g2.setStroke( new BasicStroke( 2));
		
		if( paintGrid ) {
			// Taking the centre's source coordinate modulo `_delta` puts lines on cell boundaries,
			// stepping out both ways from the nearest one.
			int cX = _sX + _len / 2;
			int offsetX = cX % _delta;
			
			int startX = _fromX + _len / 2 - offsetX;
			
			for( int atX = startX; atX <= _toX; atX+= _delta) {
				if( atX >= _fromX ) {
					g2.drawLine(atX, _fromY, atX, _toY);
				}
			}
			
			for( int atX= startX- _delta; atX >= _fromX; atX-= _delta) {
				if( atX >= _fromX ) {
					g2.drawLine(atX, _fromY, atX, _toY);
				}
			}
			
			int cY = _sY + _len / 2;
			int offsetY = cY % _delta;
			
			int startY = _fromY + _len / 2 - offsetY;
			
			for( int atY = startY; atY <= _toY; atY+= _delta) {
				if( atY >= _fromY  ) {
					g2.drawLine(_fromX, atY, _toX, atY);
				}
			}
			
			for( int atY= startY- _delta; atY >= _fromY; atY-= _delta) {
				if( atY >= _fromY ) {
					g2.drawLine(_fromX, atY, _toX, atY);
				}
			}
		}
		
		g2.drawRect(_fromX, _fromY, _len, _len);
	}

	/**
	 * The zoom is useful only while the square is narrower than the full image.
	 */
	boolean isMeaningful() {
		return _len < _actualW;
	}
}
