/*
 * Serves campaign images from a RESClient, returning cached images at once and fetching missing
 * ones in the background. A cache miss hands the category/ID key to a ThreadedQueue and returns
 * getAnonymous's image for the category. The queue's dispatch fetches the entity, then notifies
 * every registered listener on the Swing thread so they can ask again. getImageIcon first tries
 * decoding the raw entity bytes before falling back to that cached path.
 */
package com.calsatro.d20.pc;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.calsatro.res.CategoryIDKey;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.client.RESClient;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class PCImageProvider extends ImageProvider {
	private final RESClient _res;
	private final LiveContentDelivery _dispatcher;
	/**
	 * After each background fetch these are told that an image arrived, but not which one.
	 */
	private final ArrayList<RESImageUpdateListener> _listeners;

	public PCImageProvider(RESClient res) {
		_res = res;
		_listeners = new ArrayList<>();
		_dispatcher = new LiveContentDelivery();
	}

	public void addListener(RESImageUpdateListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(RESImageUpdateListener listener) {
		_listeners.remove(listener);
	}

	private class LiveContentDelivery extends ThreadedQueue {
		private LiveContentDelivery() {
			super("LiveContentDelivery", 1, 1);
		}

		protected void handleThreadException(Throwable t) {
			LoggingManager.severe(LiveContentDelivery.class, "Thread tripped", t);
		}

		protected void dispatch(Object obj) {
			final CategoryIDKey nub = (CategoryIDKey) obj;
			LoggingManager.debug(PCImageProvider.class, "Getting image form dispatch: " + nub);
			try {
				// The returned image is discarded here. Only completion matters, since listeners
				// are notified next to re-request.
				PCImageProvider.this._res.getEntityAsImage(nub.getCategory(), nub.getID());

				// A snapshot is iterated on the event thread, so listeners added or removed
				// meanwhile do not disturb the loop.
				final ArrayList<RESImageUpdateListener> listeners = new ArrayList<>(PCImageProvider.this._listeners);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (RESImageUpdateListener listener : listeners)
							listener.recognizeUpdatedImage();
					}
				});
			} catch (UnknownEntityException uee) {
				// On any failure the error is only logged and no listener is notified, so callers
				// keep what getAnonymous returned.
				LoggingManager.severe(LiveContentDelivery.class, uee.getMessage(), uee);
			} catch (IOException ioe) {
				LoggingManager.warn(LiveContentDelivery.class, ioe.getMessage(), ioe);
			} catch (TransportException te) {
				LoggingManager.warn(LiveContentDelivery.class, te.getMessage(), te);
			} catch (Exception e) {
				LoggingManager.severe(LiveContentDelivery.class, "Unexpected exception", e);
			}
		}
	}

	public ImageIcon getImageIcon(String category, short id) throws UnknownEntityException, java.io.IOException {
        ImageIcon icon = new ImageIcon(getRawEntityData(category, id)); // Falls back to the image path if the raw bytes don't decode
        // A width of zero or less means the bytes did not decode, as with the empty array from a
        // transport failure. The cached or anonymous image is used then.
        if (icon == null || icon.getIconWidth() <= 0) {
            icon = new ImageIcon(getEntityAsImage(category, id));
        }
        return icon;
    }

	public Image getEntityAsImage(String category, short id) throws UnknownEntityException, java.io.IOException {
		LoggingManager.debug(PCImageProvider.class, "get image from cache: " + category + ":" + id);
		Image img = this._res.getCachedImageOrNull(category, id);
		if (null != img)
			return img;

		final CategoryIDKey nub = new CategoryIDKey(category, id);

		LoggingManager.debug(PCImageProvider.class, "image is not cached, dispatching to request");
		// Each miss passes the key to addUniqueForDispatching; meanwhile the caller gets the
		// category's anonymous image.
		_dispatcher.addUniqueForDispatching(nub);
		return getAnonymous(category);
	}

    /**
     * Loads the raw bytes of an entity.
     * @param category
     * @param id
     * @return the raw bytes, or an empty array if the transport fails
     * @throws UnknownEntityException
     * @throws java.io.IOException
     */
	public byte[] getRawEntityData(String category, short id) throws UnknownEntityException, java.io.IOException {
        try {
            return _res.getRawEntityData(category, id);
        } catch (TransportException e) {
            // Transport failures are printed to standard output and turned into an empty array.
            // UnknownEntityException and IOException still propagate.
            System.out.println("failed to load raw entity data");
        }
        return new byte[0];
    }
}
