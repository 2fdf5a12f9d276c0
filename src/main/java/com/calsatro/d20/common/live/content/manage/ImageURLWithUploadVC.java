/*
 * Pairs an image URL field with an Upload button. The Provider supplies the blocker that covers
 * the screen during the upload, the site folder and the file name. Choosing the file and asking
 * for the name happen on the event thread. Then a BlockerControl uploads on a worker thread and
 * writes the resulting site URL into the field on the Swing thread.
 */
package com.calsatro.d20.common.live.content.manage;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * An image URL field with an Upload button: the chosen image goes onto the Marketplace site under
 * the provider's folder and name, and the field gets its URL.
 */
final class ImageURLWithUploadVC {

	/**
	 * Where an uploaded image goes on the Marketplace site.
	 */
	interface Provider {
		BlockerView peekBlocker();

		/**
		 * The site folder, e.g. "banner".
		 */
		String peekRemotePath();

		/**
		 * May throw UserCancelledException, which ends the upload without a message.
		 */
		String peekRemoteName() throws UserCancelledException;
	}

	private final Provider _provider;
	private final JTextField _text = LAF.Text.field(20);

	ImageURLWithUploadVC(Provider provider) {
		_provider = provider;
	}

	JTextField peekText() {
		return _text;
	}

	JComponent buildView() {
		final JComponent area = LAF.Area.clear(new BorderLayout(2, 0));
		area.add(_text, BorderLayout.CENTER);
		area.add(LAF.Button.common(new UploadAction()), BorderLayout.EAST);
		return area;
	}

	private class UploadAction extends AbstractAction {
		private UploadAction() {
			super("Upload...");
			putValue(SHORT_DESCRIPTION, "Put an image on the Marketplace site and use its URL");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final BlockerView blocker = _provider.peekBlocker();
			final JFileChooser chooser = new JFileChooser();
			// Closing or cancelling the file chooser ends the upload with nothing changed.
			if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog(blocker))
				return;

			final File file = chooser.getSelectedFile();
			final String remote;
			try {
				// The remote path is folder, '/', name, '.', then the file's extension: folder
				// "banner", name "spring" and a file whose extension is "png" give
				// "banner/spring.png".
				remote = _provider.peekRemotePath() + '/' + _provider.peekRemoteName() + '.' + FileLibrary.getExtension(file);
			} catch (UserCancelledException uce) {
				return;
			}

			// Building the BlockerControl starts its thread, because of the initializer below.
			new BlockerControl(UploadAction.class, "Uploading " + file.getName() + "...", blocker) {
				{
					startThread();
				}

				@Override
				protected void work() {
					try {
						UpdateMarketplaceArea.upload(file, remote);
						final String url = UpdateMarketplaceArea.siteURL(remote);
						// The field changes only after the upload call returns normally, and the
						// change runs on the Swing thread.
						SwingSafe.runSafe(() -> _text.setText(url));
					} catch (Exception e) {
						D20LF.Dlg.showError(blocker, "Failed to upload " + file.getName(), e);
					}
				}
			};
		}
	}
}
