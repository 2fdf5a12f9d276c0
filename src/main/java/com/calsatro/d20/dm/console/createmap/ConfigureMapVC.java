/*
 * The configuration step of the Create Map dialog: four sub-views edit the shared map definition
 * held by the dialog, and each edit notifies this view's change listeners. When an image and its
 * pixels per cell are given, the constructor first sizes the definition to fit the image. The
 * image-path sub-view is shown, listened to and checked only when there is an image. The image can
 * be shifted by an offset, which always starts again from the original, and it can be copied out
 * as an ARGB image when the map is created.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.console.mapwizard.ValidationListener;
import com.calsatro.d20.laf.HorizontalLineArea;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * The Config mode of the Create Map dialog: name and module, size in cells, colors and fog of
 * war, and where the image is stored. Every edit goes into the dialog's definition; the checks run
 * in the order shown, so the first bad field is the one reported.
 */
final class ConfigureMapVC extends D20AbstractMVC implements ValidationListener {

	private final CreateMapReduxWRP _wrp;
	/**
	 * Never changed; every offset is applied to this image, so shifts do not add up.
	 */
	private final Image _imgOriginal;

	/**
	 * The image as the map will show it: the original, shifted by the offset last applied.
	 */
	private Image _img;

	/**
	 * Package-visible so the preview can resolve the grid size from it.
	 */
	final DimensionVC _vcDim;
	private final NameAndModuleVC _vcNameAndModule;
	private final ColorsVC _vcColors;
	private final ImagePathVC _vcPath;
	/**
	 * Fixes the order in which sub-views are listened to and verified; the first failing one stops
	 * the check.
	 */
	private final ConfigureVC[] _vcs;

	/**
	 * True only while isValidToCreateMap runs; sub-views read it through isValidating.
	 */
	private boolean _isValidating = false;

	/**
	 * @param pps the image's pixels per cell, which sizes the map to the image; null keeps the
	 *            size of the definition
	 */
	ConfigureMapVC(CreateMapReduxWRP wrp, Image img, Integer pps) {
		_wrp = wrp;
		_imgOriginal = img;
		_img = img;

		// Cells are whole pixels per cell, at least 1: a 1000 by 700 image at 50 pixels per cell
		// gives 20 by 14, and a 30-pixel image gives 1.
		if (null != img && null != pps && pps > 0)
			_wrp._def.pokeDimension(new Dimension(Math.max(1, imgW() / pps), Math.max(1, imgH() / pps)));

		// Created after the definition is sized, so the dimension view starts from the new size.
		_vcs = new ConfigureVC[] {
				_vcNameAndModule = new NameAndModuleVC(),
				_vcDim = new DimensionVC(_wrp._def),
				_vcColors = new ColorsVC(),
				_vcPath = new ImagePathVC(),
		};

		ChangeListener changeListener = useAsChangeListener();
		// Every sub-view gets this object as its validation listener, but a sub-view that needs an
		// image is listened to only when an image exists.
		for (ConfigureVC vc : _vcs) {
			vc.pokeValiditor(this);
			if (hasImage() || !vc.requiresImage())
				vc.addChangeListener(changeListener);
		}
	}

	@Override
	protected JComponent buildContent_Initial() {
		JComponent areaRight = Box.createVerticalBox();
		areaRight.add(_vcDim.buildView());
		areaRight.add(Box.createVerticalStrut(2));
		areaRight.add(_vcColors.buildView());

		JComponent box = Box.createHorizontalBox();
		box.setBorder(D20LF.Brdr.padded(2));
		box.add(_vcNameAndModule.buildView());
		box.add(Box.createHorizontalStrut(4));
		box.add(areaRight);

		// Without an image the path view is never built, so its custom-folder box stays null.
		if (hasImage()) {
			box.add(Box.createHorizontalStrut(4));
			box.add(_vcPath.buildView());
		}

		JComponent area = LAF.Area.clear();
		area.add(HorizontalLineArea.build(1), BorderLayout.NORTH);
		area.add(D20LF.Pnl.adjustable(box));
		return area;
	}

	/**
	 * A silent check: no field takes the focus, and a failure answers false.
	 */
	boolean isValidToCreateMap() {
		// The flag is raised for the length of the check and cleared in finally, even when a
		// sub-view throws.
		_isValidating = true;
		try {
			verify();
		} catch (UserVisibleException uve) {
			return false;
		} finally {
			_isValidating = false;
		}
		return true;
	}

	@Override
	public void verify() throws VerificationException {
		// Uses the same skip rule as the listener setup, so an empty map never fails on the image
		// filename.
		boolean hasImage = hasImage();
		for (ConfigureVC vc : _vcs)
			if (hasImage || !vc.requiresImage())
				vc.verify();
	}

	@Override
	public boolean isValidating() {
		return _isValidating;
	}

	void requestInitialFocus() {
		// Name is the first field, matching the first field checked.
		_vcNameAndModule._textName.requestFocus();
	}

	/**
	 * A copy of the image drawn into a <code>BufferedImage</code>, or null without an image.
	 */
	BufferedImage manufactureImageOrNull(ImageObserver obs) {
		// Draws the current, possibly shifted image rather than the original.
		if (null == _img)
			return null;

		// Sized from the original image, which has the same size as any shifted copy.
		BufferedImage bImg = JAdvImageFactory.newImageARGB(imgW(), imgH());
		Graphics2D g2 = bImg.createGraphics();
		g2.drawImage(_img, 0, 0, obs);
		g2.dispose();
		return bImg;
	}

	/**
	 * Shifts the original image by the offset, in image pixels; what leaves the image is cut and
	 * what is uncovered shows the canvas color.
	 */
	void applyImageOffset(Point offset) {
		// Does nothing without an image; listeners are not notified in that case.
		if (!hasImage())
			return;

		// Starts from a canvas filled with the canvas colour at the time of the call, so later
		// canvas colour changes do not refill uncovered areas.
		BufferedImage shifted = JAdvImageFactory.newFilled(imgW(), imgH(), _wrp._def.getColorCanvas());
		Graphics2D g2 = shifted.createGraphics();
		// An offset of (-20, 0) moves the image 20 pixels left and leaves a 20-pixel canvas strip
		// on the right.
		g2.drawImage(_imgOriginal, offset.x, offset.y, _wrp);
		g2.dispose();
		_img = shifted;

		// Listeners, such as the preview, repaint with the new image.
		notifyChangeListeners();
	}

	boolean hasImage() {
		return null != _img;
	}

	Image peekImg() {
		return _img;
	}

	/**
	 * -1 when there is no image.
	 */
	int imgW() {
		// Image.getWidth also answers -1 while the size is not yet known, so callers cannot tell
		// that case from having no image.
		return hasImage() ? _imgOriginal.getWidth(_wrp) : -1;
	}

	int imgH() {
		return hasImage() ? _imgOriginal.getHeight(_wrp) : -1;
	}

	@SuppressWarnings("serial")
	private class NameAndModuleVC extends ConfigureVC {
		/**
		 * Starts with the definition's values; they reach the definition again only on an edit.
		 */
		private final JTextField _textName = D20LF.T.field(_wrp._def.getName(), 18, 12);
		private final JTextField _textModule = D20LF.T.field(_wrp._def.getModule(), 18, 12);

		@Override
		protected JComponent buildContent_Initial() {
			// One adapter serves both fields, so an edit to either writes both trimmed values.
			ContentChangedAdapter adapter = new ContentChangedAdapter() {
				@Override
				protected void recognizeChange() {
					_wrp._def.setName(_textName.getText().trim());
					_wrp._def.setModule(_textModule.getText().trim());
					notifyChangeListeners();
				}
			};
			_textName.getDocument().addDocumentListener(adapter);
			_textModule.getDocument().addDocumentListener(adapter);

			return D20LF.Pnl.labeled(new String[] { "Name", "Module" }, new JComponent[] { _textName, _textModule }, 2);
		}

		@Override
		public void verify() throws VerificationException {
			// Name is checked before Module, so a form with both empty reports only the name.
			if (_textName.getText().trim().isEmpty()) {
				requestFocusIfNotValidating(_textName);
				throw new VerificationException("Please provide a descriptive Name");
			}
			if (_textModule.getText().trim().isEmpty()) {
				requestFocusIfNotValidating(_textModule);
				throw new VerificationException("Please provide a Module to organize this Map");
			}
		}

		@Override
		boolean requiresImage() {
			return false;
		}
	}

	/**
	 * The grid, canvas and fog of war colors, each chosen in a color dialog, and the easy fog of
	 * war.
	 */
	@SuppressWarnings("serial")
	private class ColorsVC extends ConfigureVC {
		/**
		 * Null until buildContent_Initial runs; pushFoW is reached only from these boxes, so it
		 * runs after they exist.
		 */
		private JCheckBox _checkEasyFoW;
		private JCheckBox _checkApplyEasy;

		@Override
		protected JComponent buildContent_Initial() {
			_checkEasyFoW = LAF.Check.common(new AbstractAction("Easy FoW") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					pushFoW();
				}
			});
			_checkEasyFoW.setSelected(_wrp._def.isEasyFoW());
			_checkApplyEasy = LAF.Check.common(new AbstractAction("Hide Map Initially") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					pushFoW();
				}
			});
			_checkApplyEasy.setSelected(_wrp._def.isApplyEasy());
			// Hide Map Initially can only be changed while Easy FoW is on.
			_checkApplyEasy.setEnabled(_checkEasyFoW.isSelected());

			JComponent area = Box.createHorizontalBox();
			area.add(LAF.Button.common(new ColorAction("Grid")));
			area.add(Box.createHorizontalStrut(2));
			area.add(LAF.Button.common(new ColorAction("Canvas")));
			area.add(Box.createHorizontalStrut(2));
			area.add(LAF.Button.common(new ColorAction("FoW")));
			area.add(Box.createHorizontalStrut(4));
			area.add(_checkEasyFoW);
			area.add(_checkApplyEasy);
			return area;
		}

		private void pushFoW() {
			_checkApplyEasy.setEnabled(_checkEasyFoW.isSelected());
			_wrp._def.setEasyFoW(_checkEasyFoW.isSelected());
			// The hide setting is written even while its box is disabled, so its last state is
			// kept when Easy FoW is off.
			_wrp._def.setApplyEasy(_checkApplyEasy.isSelected());
			notifyChangeListeners();
		}

		private class ColorAction extends AbstractAction {
			/**
			 * Picks the definition colour this action reads and writes: "Grid", "Canvas", and any
			 * other value means the fog of war colour.
			 */
			private final String _which;

			ColorAction(String which) {
				super(which);
				putValue(SHORT_DESCRIPTION, "Change the " + which + " color");
				_which = which;
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				// The chooser opens on the definition's current colour for this action.
				Color color = JColorChooser.showDialog(getView(), "Choose " + _which + " Color", read());
				// Cancelling returns null, which leaves the definition and listeners untouched.
				if (null == color)
					return;
				if ("Grid".equals(_which))
					_wrp._def.setColorGrid(color);
				else if ("Canvas".equals(_which))
					_wrp._def.setColorCanvas(color);
				else
					_wrp._def.setColorFoW(color);
				notifyChangeListeners();
			}

			private Color read() {
				if ("Grid".equals(_which))
					return _wrp._def.getColorGrid();
				if ("Canvas".equals(_which))
					return _wrp._def.getColorCanvas();
				return _wrp._def.getColorFoW();
			}
		}

		@Override
		public void verify() {
			// Any color goes
		}

		@Override
		boolean requiresImage() {
			return false;
		}
	}

	/**
	 * The image's filename, and the folder it is stored in: by default the map's module.
	 */
	@SuppressWarnings("serial")
	private class ImagePathVC extends ConfigureVC {
		/**
		 * Starts with the definition's filename, which the Type step sets from the file name or to
		 * "Clipboard".
		 */
		private final JTextField _textFilename = D20LF.T.field(_wrp._def.getImageFilename(), 18, 12);
		private final JTextField _textPath = D20LF.T.field(_wrp._def.getImagePath(), 18, 12);
		private JCheckBox _checkPath;

		@Override
		protected JComponent buildContent_Initial() {
			// The folder field is enabled only while this box is checked.
			_checkPath = LAF.Check.common(new AbstractAction("Custom Folder") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					push();
				}
			});
			_checkPath.setSelected(_wrp._def.isOverridePath());
			_textPath.setEnabled(_checkPath.isSelected());

			// Edits in either text field push the filename, the custom-folder switch and the
			// folder together.
			ContentChangedAdapter adapter = new ContentChangedAdapter() {
				@Override
				protected void recognizeChange() {
					push();
				}
			};
			_textFilename.getDocument().addDocumentListener(adapter);
			_textPath.getDocument().addDocumentListener(adapter);

			return D20LF.Pnl.labeled(new JComponent[] { LAF.Label.common("Filename"), _checkPath },
					new JComponent[] { _textFilename, _textPath }, 2);
		}

		private void push() {
			// The folder text is written even when the field is disabled, so it is kept if the box
			// is checked again.
			_textPath.setEnabled(_checkPath.isSelected());
			_wrp._def.setImageFilename(_textFilename.getText().trim());
			_wrp._def.setOverridePath(_checkPath.isSelected());
			_wrp._def.setImagePath(_textPath.getText().trim());
			notifyChangeListeners();
		}

		@Override
		public void verify() throws VerificationException {
			if (_textFilename.getText().trim().isEmpty()) {
				requestFocusIfNotValidating(_textFilename);
				throw new VerificationException("Please provide a Filename for the Map's image");
			}
			// Before the view is built the box is null and the folder check is skipped; a folder
			// is required only when the box is checked.
			if (null != _checkPath && _checkPath.isSelected() && _textPath.getText().trim().isEmpty()) {
				requestFocusIfNotValidating(_textPath);
				throw new VerificationException("Please provide a Folder for the Map's image");
			}
		}

		@Override
		boolean requiresImage() {
			return true;
		}
	}
}
