/*
 * Caches images produced by a subclass's provideImage under string keys of category plus ID,
 * holding each image through a soft reference in an access-ordered map with a byte budget. Each
 * key owns a one-slot SoftReference array kept in _keyLocks. That array serves as both the lock
 * for loading the key and the value stored in the LRU map, so an image that fills its slot is
 * visible through both. On each insert the LRU evicts the least recently used entries until the
 * counted bytes fit under _maxBytes, and it drops entries whose soft references were cleared. The
 * budget and the current size are static, so every instance shares them.
 */
package com.calsatro.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.format.MemoryFormatter;
import com.calsatro.util.CryptUtil;
import com.sengent.common.FileLibrary;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;

import org.apache.logging.log4j.Logger;

public abstract class RESImageCache<A> {
	private Logger logger = LoggingManager.getLogger(RESImageCache.class);
	private static final ImageObserver _observer = new JLabel();
	
	private static final AtomicLong _cacheSize = new AtomicLong(0);
	private static long _maxBytes;
	
	/**
	 * With a 200 MiB threshold and a 100 MiB minimum, the heap must allow at least 300 MiB or
	 * constructing any cache fails.
	 */
	private static final long THRESHOLD = 200 * 1024 * 1024;
	
	private static final long MINIMUM = 100 * 1024 * 1024;
	
	private static class Immy{
		private final Image _img;
		private final long _size;

		private Immy(Image img){
			_img = img;
			// The size assumes 4 bytes per pixel: a 1000x500 image counts as 2,000,000 bytes. The
			// image must be non-null and its size known, because it is measured at once.
			_size = _img.getWidth(_observer) * _img.getHeight(_observer) * 4;
		}

		private Image access(){
			return _img;
		}
	}
	
	/**
	 * LRU whose max size is the available memory minus the threshold; fails if that is below the minimum.
	 * 
	 */
	private class LRU extends LinkedHashMap<String,SoftReference<Immy>[]>{

		 private LRU(){
			// The true flag gives access order, so reads move an entry to the end and iteration
			// starts at the least recently used entry.
			super(2048, 0.75f, true);
			long max = Runtime.getRuntime().maxMemory();
			
			// For example, a 512 MiB max heap gives 312 MiB for images, while 256 MiB gives 56
			// MiB, which is below the minimum and throws.
			_maxBytes = Math.max(0, max-THRESHOLD);
			
			String memMsg = "Max avail for image cache: " + MemoryFormatter.parse(_maxBytes) + ", Minimum needed: "+MemoryFormatter.parse(MINIMUM)+", Theshold: "+MemoryFormatter.parse(THRESHOLD)+", Max memory: "+MemoryFormatter.parse(max);
			if(_maxBytes<MINIMUM){
				throw new RuntimeException("Not enough memory for loading images ("+memMsg+"). Please increase max heap and try again");
			}
			
			LoggingManager.info(RESImageCache.class, memMsg);
		}
		 
		 /**
		  * Besides counting, this pass removes entries whose soft reference is empty or cleared,
		  * from both maps, and records the total in the shared _cacheSize.
		  */
		 private long countBytesAllocated(Set<Map.Entry<String,SoftReference<Immy>[]>> immies){
			 long bytes = 0l;
			 
			 Iterator<Map.Entry<String,SoftReference<Immy>[]>> i = immies.iterator();
			 while(i.hasNext()){
				final Map.Entry<String,SoftReference<Immy>[]> entry = i.next();
				SoftReference<Immy>[] keyLock = entry.getValue();
				boolean counted = false;
				if(keyLock[0]!=null){
					Immy immy = keyLock[0].get();
					if(null!=immy){
						bytes+=immy._size;
						counted = true;
					}
				}
				
				if(!counted){
					i.remove();
					RESImageCache.this._keyLocks.remove(entry.getKey());
					LoggingManager.info(RESImageCache.class, "##SoftRef cache miss for Immy: "+entry.getKey());
				}
			 }

			 _cacheSize.set(bytes);
			 
			 return bytes;
		 }
		 
		 @Override
		protected final boolean removeEldestEntry(Map.Entry<String,SoftReference<Immy>[]> eldest){
			 ArrayList<String> keys = new ArrayList<String>(keySet());
			 Iterator<String> i = keys.iterator();
			 
			 long bytes = 0l;
			 
			 boolean removed = false;
			 
			 // The size is recounted before each removal, so eviction stops as soon as the total
			 // fits; the newest entry is last in order and is removed last.
			 while(i.hasNext() && (bytes = countBytesAllocated(entrySet())) > _maxBytes){
				String key = i.next();
				LoggingManager.info(RESImageCache.class, "cacheSize: "+MemoryFormatter.parse(bytes)+" over limit "+MemoryFormatter.parse(_maxBytes)+". Removing eldest image: "+key);
				
				remove(key);
				RESImageCache.this._keyLocks.remove(key);
				
				removed = true;
			 }
			 
			 if(removed)
				LoggingManager.info(RESImageCache.class, "cacheSize after removals: "+MemoryFormatter.parse(bytes)); 

			return false;
		}
		 
	 }
	
	/**
	 * synchronizedMap locks on the returned map itself, so the synchronized(_imageCache) blocks
	 * exclude puts, evictions and clears.
	 */
	private final Map<String, SoftReference<Immy>[]> _imageCache = Collections.synchronizedMap(new LRU());
	private final ConcurrentHashMap<String, SoftReference[]> _keyLocks = new ConcurrentHashMap<String, SoftReference[]>(2048);

	protected abstract Image provideImage(A args);
	
	public final void flushCache(){
		LoggingManager.info(RESImageCache.class, "Flushing image cache.  Flushing "+_imageCache.size()+" images.");
		synchronized(_imageCache){
			_imageCache.clear();
			_keyLocks.clear();
		}
	}

	/**
	 * Category must be non-null; "tile" with ID 12 gives "tile12" and ID -5 gives "tile-5", and
	 * the extra 6 characters fit "-32768".
	 */
	public static String buildKey(String category, short ID){
		StringBuilder key = new StringBuilder(category.length()+6);
		key.append(category);
		key.append(ID);
		return key.toString();
	}

	/**
	 * With fillHole false this only reports an image already held and never creates a slot or
	 * calls the provider; with fillHole true it loads on a miss.
	 */
	private final Image getCachedImage(String key, A args, boolean fillHole){
		boolean showDebug = false;
		if(showDebug) logger.debug("Get cached image with key {}, args: {}, fillHole: {}",  key, args, fillHole);
		
		SoftReference<Immy>[] keyLock;
		keyLock = _keyLocks.get(key);
		if(keyLock == null){
			if(!fillHole){
				logger.info("Fill hole false, can' block. Returning null");
				return null;
			}
			
			// This is a double-checked creation under the map lock, so two callers with the same
			// key end up sharing one slot array.
			synchronized(_imageCache){
				keyLock = _keyLocks.get(key);
				
				if(keyLock==null){
					keyLock = new SoftReference[1];
					_keyLocks.put(key, keyLock);
				}
			}
		}

		boolean loggedCacheMiss = false;
		if(keyLock[0]!=null){
			Immy immy = keyLock[0].get();
			if(immy!=null){
				if(showDebug) logger.debug("Found image from cache");
				return immy.access();
			}
			else{
				loggedCacheMiss = true;
				if(showDebug) logger.info("##SoftRef cache miss for key: {}", key);
			}
		}
		
		if(!fillHole){
			if(showDebug) logger.info("Fill hole false, can' block. Returning null");
			return null;
		}
		
		Image image = null;
		Immy immy = null;
		
		boolean log = false;
		
		// Locking on the slot makes concurrent callers for the same key wait for one provideImage
		// call instead of each loading the image.
		synchronized(keyLock){
			if(keyLock[0]!=null){
				immy = keyLock[0].get();
				if(immy != null) image = immy.access();
				else {
					if(!loggedCacheMiss){
						logger.info("##SoftRef cache miss for key: {}", key);
					}
				}
			}
			
			if(image == null){
				if(showDebug) logger.debug("Image not found, get image from provider with args: {}", args);
				image = provideImage(args);
				if(showDebug) logger.debug("Image retrieved from provider with width {} and height {}", image != null ? image.getWidth(null) : -1, image != null ? image.getHeight(null) : -1);
				
				immy = new Immy(image);
				keyLock[0] = new SoftReference<Immy>(immy);
				// The put runs the LRU eviction pass, which may remove other keys and refresh
				// _cacheSize before the log below reads it.
				_imageCache.put(key, keyLock);
				
				log = true;
			}
		}
		
		if(log){
			long cacheSize = _cacheSize.get();
			LoggingManager.info(Immy.class, "Cached Image for "+key+", imgSize: "+MemoryFormatter.parse(immy._size)+", cacheSize: "+MemoryFormatter.parse(cacheSize)+", roomLeft: "+MemoryFormatter.parse(_maxBytes-cacheSize)+", maxCacheSize: "+MemoryFormatter.parse(_maxBytes));
		}
		
		return image;
	}

	/**
	 * Never loads anything; it returns null when the image is absent or was reclaimed.
	 */
	public final Image getCachedImageOrNull(String category, short ID, A args){
		return getCachedImage(buildKey(category, ID), args, false);
	}

	public final Image getCachedImageForceLoad(String key, A args){
		return getCachedImage(key, args, true);
	}

	public final Image getCachedImageForceLoad(String category, short ID, A args){
		return getCachedImageForceLoad(buildKey(category, ID), args);
	}

	/**
	 * An immutable category and ID pair whose toString is its cache key.
	 */
	public static class CatId{
		public final String category;
		public final short id;

		public CatId(String category, short ID){
			this.category = category;
			this.id = ID;
		}

		@Override
		public String toString(){
			return RESImageCache.buildKey(category, id);
		}
	}
	
	/**
	 * A non-null key means the file is decrypted with CryptUtil; otherwise its raw bytes are read.
	 */
	public static byte[] loadFile(File file, String decryptKey) throws IOException {
		LoggingManager.debug(RESImageCache.class, "Loading file: "+file + " encrypted: "+(decryptKey!=null));
		if(decryptKey!=null){
			return CryptUtil.decrypt(file, decryptKey);
		}
		else{
			return FileLibrary.getBytesFromSmallFile(file);
		}
	}
}
