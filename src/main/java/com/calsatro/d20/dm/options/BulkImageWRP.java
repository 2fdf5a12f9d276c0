/*
 * Shows a modal dialog to pick an image category and a rescale factor. On OK the factor is checked
 * on the calling thread, then a background task shown on the application's blocker does the file
 * work. The task walks a copy of the category listing, skips encoded files, loads each remaining
 * image, rescales it with rescale and overwrites the file: as JPG when its extension matches, as
 * PNG otherwise. A failure on one file is logged and that file is skipped; a failure of the
 * listing or the rescan shows an error. After the loop the RES server rescans the category and the
 * DM is told resources were refreshed.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.res.server.RESEntity;
import com.calsatro.res.server.RESServer;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Processes every image of one RES category in place: rescales each by a factor, writing it back in
 * its own format. Encrypted images are left alone. The category is rescanned afterwards so the
 * changed files keep their IDs with new checksums.
 */
public class BulkImageWRP extends D20OKCancelReadyPanel {
	private final DM _dm;
	private final BlockerView _blockable;
	private final JComboBox<String> _comboCategory;
	private final JTextField _textFactor;

	public BulkImageWRP(DM dm) {
		_dm = dm;

		_comboCategory = new JComboBox<String>(ImageProvider.Categories.ALL);
		// The factor field starts at ".5", halving both sides.
		_textFactor = D20LF.T.field(".5", 12, 4);

		JComponent form = LAF.Area.clear(new GridLayout(0, 1, 0, 4));
		form.add(D20LF.Pnl.labeled("Category:", _comboCategory));
		form.add(D20LF.Pnl.labeled("Rescale Factor:", _textFactor));

		JComponent area = LAF.Area.clear();
		area.add(form, BorderLayout.NORTH);
		// The form sits inside its own blocker view; the processing itself reports to the
		// application's blocker, not this one.
		_blockable = D20LF.Spcl.blocker(area);

		setPreferredSize(new Dimension(360, 160));
		setModal(true);
		setLayout(new BorderLayout());
		add(_blockable, BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Process Images";
	}

	/**
	 * A factor of .5 halves both sides; the result is never smaller than one pixel.
	 */
	public static BufferedImage rescale(BufferedImage image, float factor, ImageObserver observer) {
		// Math.round rounds half up: 301x200 at .5 gives round(150.5)=151 by 100. A tiny factor
		// such as .001 on 301 rounds to 0, which the max lifts to 1.
		int w = Math.max(1, Math.round(image.getWidth() * factor));
		int h = Math.max(1, Math.round(image.getHeight() * factor));
		// Alpha is kept only when the source has it; otherwise the copy is plain RGB.
		int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage scaled = new BufferedImage(w, h, type);
		Graphics2D g2 = scaled.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Drawing into the target width and height does the resampling, smoothed by the bilinear
		// hint. The task passes a null observer.
		g2.drawImage(image, 0, 0, w, h, observer);
		g2.dispose();
		return scaled;
	}

	private float peekFactor() throws UserVisibleException {
		try {
			// Anything Float.parseFloat reads is accepted if positive: "2" doubles, ".5" halves.
			// Zero, negatives and NaN fail the test and fall through.
			float factor = Float.parseFloat(_textFactor.getText().trim());
			if (factor > 0f)
				return factor;
		} catch (NumberFormatException nfe) {
			// reported below
		}
		// Unparsable text and a non-positive number both end here; focus goes back to the field so
		// the user can correct it.
		_textFactor.requestFocus();
		throw new UserVisibleException("Please enter a Rescale Factor above 0.");
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// Read before any task starts, so a bad factor throws out of OK and no files are touched.
		final float factor = peekFactor();
		final String category = (String) _comboCategory.getSelectedItem();

		// A local class, so work can use the already checked factor and category.
		class ProcessTask extends BlockerControl {
			ProcessTask() {
				// The dialog closes on OK, so the work shows on the app's blocker.
				super(ProcessTask.class, "Processing images...", _dm.accessAppBlockerView());
				// The constructor starts the thread, so the bare new ProcessTask() at the end of
				// the method is the whole launch.
				startThread();
			}

			@Override
			protected void work() {
				RESServer res = _dm.accessRES();
				try {
					// The listing is copied before the loop, so the loop does not walk the
					// server's own collection while files change.
					Collection<RESEntity> listing = new ArrayList<RESEntity>(res.getListing(category));
					float count = 0f;
					for (RESEntity entity : listing) {
						// count is a float so the division is not integer: with 4 entities
						// progress goes .25, .5, .75, 1.0. It advances before the encoded check,
						// so skipped files still count.
						getBlockerView().updateProgress(++count / listing.size());
						File file = res.getEntityFile(category, entity.getID());
						if (CryptUtil.isEncoded(file.getName()))
							continue;
						try {
							BufferedImage image = D20ImageUtil.loadImage(file);
							String ext = FileLibrary.getExtension(file);
							// Any extension JPG.matches rejects is written as PNG, under the
							// file's existing name.
							D20ImageUtil.Format format = D20ImageUtil.Format.JPG.matches(ext) ? D20ImageUtil.Format.JPG : D20ImageUtil.Format.PNG;
							D20ImageUtil.writeToFile(file, rescale(image, factor, null), null, format);
						} catch (Exception e) {
							LoggingManager.warn(BulkImageWRP.class, "Skipping " + file, e);
						}
					}
					// Runs once after every file is written, so the server picks up all changed
					// files in one scan.
					res.scanForChanges(category);
					_dm.recognizeResourceRefresh();
				} catch (Exception e) {
					D20LF.Dlg.showError(getBlockerView(), "Failed to process " + ImageProvider.Categories.describe(category) + " images", e);
				}
			}
		}
		new ProcessTask();
	}
}
