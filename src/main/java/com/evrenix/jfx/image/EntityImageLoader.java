/*
 * Loads entity images in the background and caches one observable property per key, so every
 * caller asking for the same key shares that property. fetchEntityAsImage returns a property
 * holding the placeholder at once and submits an ImageLoaderLogic to a pool of ten threads. The
 * worker fetches bytes from the provider, decodes them into an Image and sets the property on the
 * JavaFX thread. A failed load is logged and leaves the placeholder in place, and because the
 * cache entry stays, that key is not retried.
 */
package com.evrenix.jfx.image;

import com.evrenix.common.ObjectCommon;
import com.evrenix.common.util.EntityDataProvider;
import com.evrenix.common.util.UnknownEntityException;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;

import org.apache.logging.log4j.Logger;

public class EntityImageLoader<K> 
{
	private static final Logger lg = LoggingManager.getLogger(EntityImageLoader.class);
	
	/**
	 * Guarded by synchronizing on the map itself; entries are only ever added, so each key starts
	 * at most one load for the life of this loader.
	 */
	private final Map<K, SimpleObjectProperty<Image>> _imageCache;
	private final ExecutorService _executor;
	private final EntityDataProvider<K> _provider;

	public EntityImageLoader(final EntityDataProvider<K> provider) {
		_provider = provider;
		_imageCache = new HashMap<>();
		_executor = Rules.getInstance().getFixedThreadPool("EntityImageLoader", 10, buildThreadFactory());
	}

	protected ThreadFactory buildThreadFactory() {
		return new EntityThreadFactory();
	}
	
	private static final class EntityThreadFactory implements ThreadFactory {
		private volatile int _count = 0;
		
		@Override
		public Thread newThread(Runnable r) {
			// Threads are named by appending the counter value, as in AssetThread0.
			int id = _count++;
			return new Thread(r, "AssetThread" + id);
		}
	}
	
	public final ReadOnlyObjectProperty<Image> fetchEntityAsImage(K id, Image placeholder) throws UnknownEntityException {
		synchronized(_imageCache) {
			SimpleObjectProperty<Image> cachedImage = _imageCache.get(id);

			if(null != cachedImage) {
				lg.trace("Returning cached image for: "+id);
				return cachedImage;
			}
			
			SimpleObjectProperty<Image> imageToLoad = new SimpleObjectProperty<>();
			imageToLoad.set(placeholder);
			
			// The entry is cached before the load is submitted, so a second request for the same
			// id during loading gets the same property instead of starting another load.
			_imageCache.put(id, imageToLoad);
			
			_executor.submit(new ImageLoaderLogic(id, imageToLoad));

			return imageToLoad;
		}
	}

	private class ImageLoaderLogic implements Runnable {
		private final K _id;
		private final SimpleObjectProperty<Image> _prop;
		
		ImageLoaderLogic(K id, SimpleObjectProperty<Image> prop) {
			_id = id;
			_prop = prop;
		}
		
		@Override
		public void run() {
			lg.trace("Loading image for: "+_id);
			
			ByteArrayInputStream is = null;
			
			try {
				byte[] imageData = _provider.fetchEntityData(_id);
				
				is = new ByteArrayInputStream(imageData);

				final Image image = new Image(is);
				
				// Only the property update is posted to the JavaFX thread, since bound UI nodes
				// react to it; fetching and decoding stay on the worker.
				JFXThread.runSafeLater(new Runnable() {
					@Override
					public void run() {
						lg.trace("Loaded image for: "+_id);
						_prop.setValue(image);
					}
				});
			}
			catch(Exception e) {
				lg.error("Failed to load image for: "+_id, e);
			}
			finally {
				// Runs on failure too; is is still null if fetchEntityData threw.
				ObjectCommon.close(is);
			}
		}
	}
}
