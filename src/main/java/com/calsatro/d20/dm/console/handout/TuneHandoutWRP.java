/*
 * Shows a batch of stored handouts in a modal dialog and, on OK, optionally rescales each
 * unencrypted image handout by a factor the user enters. The factor is validated before any work
 * starts. The work then runs in a BlockerControl task that reports progress to the blocker
 * supplied by the Callback. For each image, the handout data is fetched from the DM and decoded.
 * It is scaled through BulkImageWRP, re-encoded in its detected format, assigned to the template
 * and committed.
 */
package com.calsatro.d20.dm.console.handout;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.handout.HandoutData;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.options.BulkImageWRP;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.document.NumericDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;

final class TuneHandoutWRP extends D20OKCancelReadyPanel {
	/**
	 * Blocker wrapping this panel's own content; it parents rescale error dialogs, while progress
	 * goes to the callback's blocker.
	 */
	private final BlockerView _blockable;
	private final Callback _callback;
	private final List<StoredHandoutReference> _refs;
	private final DM _dm;
	
	/**
	 * Created in buildContent_Console, which the constructor calls, so these are set before
	 * construction finishes.
	 */
	private JCheckBox _checkRescale;
	private JTextField _textRescaleFactor;
	

	/**
	 * List entry that shows a reference as "name / module".
	 */
	static private class Wrap {
		private final StoredHandoutReference _ref;

		Wrap(StoredHandoutReference ref) {
			_ref = ref;
		}

		@Override
		public String toString() {
			return _ref.getName() + " / " + _ref.getModule();
		}
	}

	/**
	 * Supplies the blocker used while tuning; it is asked once when the task is created and again
	 * inside the task's work.
	 */
	static interface Callback {
		BlockerView provideBlocker();
	}

	TuneHandoutWRP(DM dm, List<StoredHandoutReference> refs, Callback callback) {
		_dm = dm;
		_refs = refs;
		_callback = callback;

		// Display only: the OK action works through the whole _refs list, not the list selection.
		JList listHandouts = new JList();
		DefaultListModel model = new DefaultListModel();
		for (StoredHandoutReference ref : refs) {
			model.addElement(new Wrap(ref));
		}
		listHandouts.setModel(model);

		setPreferredSize(new Dimension(400, 400));
		setModal(true);

		JComponent area = LAF.Area.clear();
		area.add(LAF.Area.sPane(listHandouts), BorderLayout.CENTER);
		area.add(buildContent_Console(), BorderLayout.SOUTH);

		_blockable = D20LF.Spcl.blocker(area);

		setLayout(new BorderLayout());
		add(_blockable, BorderLayout.CENTER);
	}

	private JComponent buildContent_Console() {
		_checkRescale = LAF.Check.common("Rescale Image");
		// Starts with a factor of .5.
		_textRescaleFactor = D20LF.T.field(".5", new NumericDocument(10,
				false, true), 12, 4);

		JComponent areaRescale = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT,
				2, 0));
		areaRescale.add(_checkRescale);
		areaRescale.add(_textRescaleFactor);

		JComponent area = LAF.Area.clear(new VerticalFlowLayout());
		area.add(areaRescale);
		return area;
	}

	@Override
	public String getTitle() {
		return "Tuning Selected Handouts";
	}

	/**
	 * Returns the parsed factor or throws a UserVisibleException after moving focus to the field;
	 * for example, empty text gives "Please enter a Rescale Factor." and "abc" gives "Please enter
	 * a valid Rescale Factor.".
	 */
	private float peekRescaleFactor() throws UserVisibleException {
		String text = _textRescaleFactor.getText();
		try {

			if (text.isEmpty())
				throw new UserVisibleException(
						"Please enter a Rescale Factor.");
			
			try {
				return Float.parseFloat(text);
			} catch (NumberFormatException nfe) {
				
				throw new UserVisibleException(
						"Please enter a valid Rescale Factor.");
			}
		} catch(UserVisibleException uve) {
			_textRescaleFactor.requestFocus();
			throw uve;
		}
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// Immediately detect problems with fields instead of as-we-go
		boolean rescale = _checkRescale.isSelected();
		// Checked up front so a bad factor stops OK before the task starts; the task parses the
		// factor again for each image.
		if (rescale)
			peekRescaleFactor();

		// Constructing this task starts its thread, so the bare new CommitTask() at the end is all
		// it takes to launch the work.
		class CommitTask extends BlockerControl {
			CommitTask() {
				super(CommitTask.class, "Tuning...",
						_callback.provideBlocker());
				startThread();
			}

			@Override
			protected void work() {
				try {
					boolean rescale = _checkRescale.isSelected();

					BlockerView blocker = _callback.provideBlocker();
					int total = _refs.size();
					float count = 0f;
					for (StoredHandoutReference ref : _refs) {
						// Progress rises before each handout is processed; with 4 refs it reports
						// 0.25, 0.5, 0.75 and 1.0. The float count keeps the division from
						// truncating to integers.
						blocker.updateProgress(++count / total);
						HandoutTemplate handout = ref.accessTemplate();
						boolean isImage = handout.getType() == HandoutTemplate.DataType.IMG;

						// Non-image handouts are only counted toward progress.
						if (rescale && isImage) {
							blocker.updateMessage("Rescaling " + ref.getName());
							TuneHandoutWRP.this.rescale(ref, peekRescaleFactor());
						}
					}
				} catch (Exception e) {
					// This should be impossible!
					LoggingManager.severe(CommitTask.class,
							"Inconceivable!", e);
				}
			}
		}
		new CommitTask();
	}
	
	private void rescale(StoredHandoutReference ref, float factor) {
		
		// Encrypted handouts are skipped without any message.
		if(ref.isEncrypted())
			return;
		
		// Any failure while fetching, decoding, scaling, encoding or committing shows an error
		// dialog over this panel, and the loop goes on to the next handout.
		try {
			HandoutData data = _dm.provideHandoutData(new HandoutIdentifier(ref));
			
			final byte[] encodedImage = data.getData();
			BufferedImage image = ImageIO.read( new ByteArrayInputStream(encodedImage) );

			image = BulkImageWRP.rescale( image, factor, this );

			final ByteArrayOutputStream bas = new ByteArrayOutputStream();
			
			// Writes in the format detected from the original bytes, so the image keeps its type.
			ImageIO.write( image, D20ImageUtil.determineImageFormat( encodedImage ).asExtension(), bas );

			HandoutTemplate handout = ref.accessTemplate();

			// Replaces the template's bytes first; commit then stores the change.
			handout.assignRawData( bas.toByteArray() );

			ref.commit( true );
		} catch (Exception e) {
			
			D20LF.Dlg.showError(_blockable, "Failed to rescale: "+ref, e);
		}
	}
}
