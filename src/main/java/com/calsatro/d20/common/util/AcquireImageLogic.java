/*
 * Runs an image provider on a BlockerControl worker thread that the constructor starts, then
 * passes a non-null result to the subclass's applyImage through SwingUtilities.invokeLater. An
 * exception thrown by applyImage itself is shown as an error about using the image, separately
 * from the provider's failures. ImageDropper is a separate TransferHandler that turns a file drop
 * into one handleFile call and reports its result as the import result.
 */
package com.calsatro.d20.common.util;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Fetches an image from a provider behind the blocker, then hands it to applyImage on the event
 * thread. Work starts as soon as the logic is built. A cancel ends quietly; any other failure is
 * shown over the blocker.
 */
public abstract class AcquireImageLogic {

	/**
	 * Called off the event thread; it may show dialogs of its own.
	 */
	public interface AcquireImageProvider {
		public Image provideImage() throws UserVisibleException, UserCancelledException;
	}

	/**
	 * Accepts files dropped on a component; only the first file of a drop is handled.
	 */
	public static abstract class ImageDropper extends TransferHandler {

		@Override
		public boolean canImport(TransferSupport support) {
			return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			try {
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				if (files.isEmpty())
					return false;
				return handleFile(files.get(0));
			} catch (Exception e) {
				// Any failure while reading the transferable is logged and reported as a refused
				// import instead of propagating to the drag-and-drop machinery. This includes an
				// unsupported flavor or an I/O error.
				LoggingManager.warn(ImageDropper.class, "Failed to accept drop", e);
				return false;
			}
		}

		protected abstract boolean handleFile(File file);
	}

	private final BlockerView _blocker;
	private final AcquireImageProvider _provider;

	public AcquireImageLogic(BlockerView blocker, AcquireImageProvider provider) {
		_blocker = blocker;
		_provider = provider;
		new AcquireTask().startThread();
	}

	protected abstract void applyImage(Image image);

	private class AcquireTask extends BlockerControl {
		private AcquireTask() {
			super(AcquireTask.class, "Acquiring image...", _blocker);
		}

		@Override
		protected void work() {
			try {
				final Image image = _provider.provideImage();
				// A null image ends the task without calling applyImage and without any message.
				if (null == image)
					return;
				// applyImage works with Swing, so it is queued onto the event thread. The worker
				// returns without waiting for it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							applyImage(image);
						} catch (Exception e) {
							D20LF.Dlg.showError(_blocker, "Failed to use image", e);
						}
					}
				});
			} catch (UserCancelledException uce) {
				LoggingManager.debug(AcquireImageLogic.class, "Image acquisition cancelled");
			} catch (final UserVisibleException uve) {
				SwingSafe.runSafe(() -> D20LF.Dlg.showError(_blocker, uve));
			}
		}
	}
}
