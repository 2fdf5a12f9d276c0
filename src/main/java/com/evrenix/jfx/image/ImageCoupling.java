/*
 * Loads image files into one shared property off the JavaFX thread, keeping at most one load
 * running and at most one file waiting. load and clear run on the JavaFX thread and bump a
 * sequence number, and each load carries the number it was started with. Its image is set only if
 * that number is still current, so an older, slower load cannot overwrite a newer request. When a
 * load ends, the JavaFX thread clears the busy flag and starts the waiting file, if any.
 */
package com.evrenix.jfx.image;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.property.ObjectProperty;
import javafx.scene.image.Image;

import org.apache.logging.log4j.Logger;

public class ImageCoupling {
	private static final Logger lg = LoggingManager.getLogger(ImageCoupling.class);
	private volatile int _count = 0;
	private final ObjectProperty<Image> _prop;
	private long _sequence;
	private File _next;
	private boolean _busy;
	private final ExecutorService _executor;

	public ImageCoupling(ObjectProperty<Image> prop) {
		_prop = prop;
		_sequence = 0;
		_busy = false;
		_next = null;
		// The counter is used only by this factory lambda to name pool threads.
		_executor = Rules.getInstance().getThreadPool("ImageCoupling", Executors.newFixedThreadPool(10, r-> new Thread(r, "ImageCoupling" + _count++)));
	}
	
	private class LoadInProgress implements Runnable {
		private final File _file;
		private final long _id;
		
		LoadInProgress(long id, File file) {
			_id = id;
			_file= file;
		}

		@Override
		public void run() {
			lg.debug("Loading ("+_id+"): " + _file);
			
			try {
				final String externalForm = _file.toURI().toURL().toExternalForm();
				lg.trace("URL: " + externalForm);
				
				Image image = new Image(externalForm);
				// For example, load(a) takes id 1 and a later load(b) raises the sequence to 2, so
				// a's finished image is discarded here.
				if(_id == _sequence)
					JFXThread.runSafe(()->_prop.set(image));
				else
					lg.debug("Discarding obsolete image");
			}
			catch(Exception e) {
				lg.error("Failed to load image: "+_file);
			}
			
			JFXThread.runSafe(()->{
				_busy = false;

				if(null != _next) {
					lg.debug("Triggering next");
					// Consume the queued file so it is loaded only once
					File next = _next;
					_next = null;
					_busy = true;
					// The queued file takes the current sequence because it is the newest request;
					// a clear before it finishes still makes it obsolete.
					_executor.submit(new LoadInProgress(_sequence, next));
				}
			 });
		}
	}

	public void load(File file) {
		JFXThread.runSafeWait(()->{
			long id = ++_sequence;
			if(!_busy) {
				_busy = true;
				
				ImageCoupling.lg.debug("Loading: "+file);
				_executor.submit(new LoadInProgress(id, file));
			}
			else {
				ImageCoupling.lg.debug("Load next: "+file);
				// A newer request replaces any queued file, so intermediate files are skipped.
				_next = file;
			}
		});
	}

	public void clear() {
		JFXThread.runSafeWait(()->{
			lg.debug("Clearing");
			// Bumping the sequence makes a running load drop its result, and clearing _next drops
			// the queued file.
			_sequence++;
			_next = null;
			_prop.set(null);
		});
	}
}
