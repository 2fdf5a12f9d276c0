/*
 * The first step of the Create Map dialog: each button, or a dropped file, picks the map's source
 * and moves the dialog to its configuration step. An empty map goes straight on with no image;
 * file, clipboard and drop sources go through an image-loading helper that calls applyImage with
 * the result. Before handing the image back, each source writes a name and image filename into the
 * shared definition, and applyImage uses that name for the dialog title.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.AcquireImageLogic;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * The Type mode of the Create Map dialog: an empty map, or a map over an image from a file, the
 * clipboard or a file dropped here. Each choice moves the dialog into its Config mode.
 */
@SuppressWarnings("serial")
final class MapTypeArea extends JComponent {

	private final CreateMapReduxWRP _wrp;

	MapTypeArea(CreateMapReduxWRP wrp) {
		_wrp = wrp;

		setLayout(new GridLayout(0, 1, 0, 8));
		add(LAF.Label.common("Choose Map Type:"));
		// No image and no pixels per cell, so the configuration keeps the definition's size.
		add(LAF.Button.commonHuge(new AbstractAction("Empty Map") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_wrp.pokeTitleSuffix("Empty");
				_wrp.enterModeConfigureMap(null, null);
			}
		}));
		add(LAF.Button.commonHuge(new ImageAction("Image from File...") {
			@Override
			public Image provideImage() throws UserVisibleException, UserCancelledException {
				// The chooser's result goes to acquireFromFile, which rejects anything that is not
				// an existing file.
				File file = D20LF.Dlg.showFileOpen(_wrp._dm, _wrp._blocker, MapTypeArea.class.getName(), "Import", null);
				return acquireFromFile(file);
			}
		}));
		add(LAF.Button.commonHuge(new ImageAction("Image from Clipboard") {
			@Override
			public Image provideImage() throws UserVisibleException, UserCancelledException {
				// The name is set only after an image has been chosen.
				Image img = D20LF.Dlg.chooseImageOnClipboard();
				_wrp._def.setName("Clipboard");
				_wrp._def.setImageFilename("Clipboard");
				return img;
			}
		}));
		add(LAF.Label.common("or drag an Image here."));

		// A drop is handled like the file button but skips the chooser.
		setTransferHandler(new AcquireImageLogic.ImageDropper() {
			@Override
			protected boolean handleFile(final File file) {
				// The helper is created and not kept; the image arrives through applyImage.
				new MapAcquireImageLogic(() -> acquireFromFile(file));
				// Answers true right away, before the file has been read.
				return true;
			}
		});
	}

	/**
	 * The map and its image take the file's name without its extension.
	 */
	private Image acquireFromFile(File file) throws UserVisibleException {
		// Also rejects directories, since isFile is false for them.
		if (!file.isFile())
			throw new UserVisibleException("File not found: " + file.getAbsolutePath());

		// The image is loaded before the definition changes, so a failed load leaves the name as
		// it was.
		Image img = D20ImageUtil.loadImage(file);
		// Loading "cave.png" names both the map and its image "cave".
		String name = FileLibrary.snipExtension(file.getName());
		_wrp._def.setName(name);
		_wrp._def.setImageFilename(name);
		return img;
	}

	private class MapAcquireImageLogic extends AcquireImageLogic {
		MapAcquireImageLogic(AcquireImageProvider provider) {
			super(_wrp._blocker, provider);
		}

		@Override
		protected void applyImage(Image image) {
			// The name was set by the source just before, so the title shows the file name or
			// "Clipboard".
			_wrp.pokeTitleSuffix(_wrp._def.getName());
			// A null pixels-per-cell value keeps the definition's size instead of sizing the map
			// from the image.
			_wrp.enterModeConfigureMap(image, null);
		}
	}

	private abstract class ImageAction extends AbstractAction implements AcquireImageLogic.AcquireImageProvider {
		ImageAction(String name) {
			super(name);
		}

		@Override
		public final void actionPerformed(ActionEvent ae) {
			// The action passes itself as the provider, so each subclass only supplies the image.
			new MapAcquireImageLogic(this);
		}
	}
}
