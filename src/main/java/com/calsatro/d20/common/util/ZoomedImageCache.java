/*
 * Keeps scaled copies of images keyed by short ID, all at one width and height. Asking for any
 * other size through cache or isCached empties the cache first. fetch does no size check, so it
 * returns the copy made for the most recent size.
 */
package com.calsatro.d20.common.util;

import com.sengent.common.util.SimpleLRUCache;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class ZoomedImageCache {
	private SimpleLRUCache _cache;
	
	private int _lastWidth;
	private int _lastHeight;
	
	public ZoomedImageCache(int size) {
		_cache = new SimpleLRUCache(0, size);
		flush();
	}

	public Image cache(short ID, Image img, int width, int height, ImageObserver observer) {
		BufferedImage bImg = JAdvImageFactory.newImageARGB(width, height);
		Graphics2D g2 = (Graphics2D)bImg.getGraphics();
		g2.drawImage(img, 0,0, width, height, 0, 0, img.getWidth(observer), img.getHeight(observer), observer);
		
		//Handle cache for sizes
		if(_lastWidth != width || _lastHeight != height){
			flush();
		}
		Short key = new Short(ID);
		_cache.put(key,bImg);
		_lastWidth = width;
		_lastHeight = height;
		return bImg;
	}
	
	public boolean isCached(short ID, int width, int height){
		//Handle cache for sizes
		if(_lastWidth != width || _lastHeight != height){
			flush();
		}
		
		return _cache.containsKey(new Short(ID));
	}
	
	public Image fetch(short ID){
		return (Image)_cache.get(new Short(ID));
	}
	
	public void flush(){
		_cache.clear();
		// A size of -1 never matches a real one, so the first cache or isCached call after a flush
		// flushes again, which is harmless on an empty cache.
		_lastWidth = -1;
		_lastHeight = -1;
	}
}
