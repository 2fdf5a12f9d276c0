/*
 * Reads the file into an Image once, in the constructor, and shows it scaled to fit above fields
 * for the module name and the save format, all inside a BlockerView. Subclasses implement
 * runCommitTask and read the entered values through accessModule and accessSaveAs. The dialog's
 * outcome is read back with accessChosenID.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Imports one image file into a category: a preview, the module to file it under and the format
 * to save it in. OK hands over to {@link #runCommitTask()}, which closes the dialog when the
 * import succeeds; the id of the new image is then in {@link #_chosenID}.
 */
public abstract class ImportImageWRP extends D20OKCancelReadyPanel {
	/**
	 * These are the combo's choices in display order; accessSaveAs returns one of these strings.
	 */
	public static final String[] SAVE_AS = {"Original File", "PNG", "JPG"};

	protected final AbstractApp app;
	protected final CategoryEntityChooserView _view;
	protected final String _category;
	protected final File _file;
	protected final Image _image;
	protected final JComponent _areaImage;
	protected final BlockerView _blocker;
	/**
	 * Stays 0 until a subclass's commit task sets it.
	 */
	protected short _chosenID = 0;

	private final JTextField _textModule;
	private final JComboBox<String> _comboSaveAs;

	/**
	 * Asks for the file first; without one, OK only reports that there is no image.
	 */
	public ImportImageWRP(AbstractApp app, CategoryEntityChooserView view, String category) {
		// chooseFile is static because an explicit this(...) call can't use instance methods. A
		// cancelled file dialog yields a null file.
		this(app, view, category, chooseFile(app, view));
	}

	public ImportImageWRP(AbstractApp app, CategoryEntityChooserView view, String category, File incomingFile) {
		this.app = app;
		_view = view;
		_category = category;
		_file = incomingFile;
		// Null when there is no file or the file can't be read as an image; recognizePressedOK
		// checks this.
		_image = readImage(incomingFile);
		setModal(true);
		setResizable(true);

		_areaImage = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				if (null != _image)
					D20ImageEffects.drawBestFit((Graphics2D) g, _image, new Rectangle(getSize()), this);
			}
		};
		_areaImage.setPreferredSize(new Dimension(240, 240));

		// Starts as "custom". accessModule trims whatever is typed, so a field of blanks alone
		// gives an empty string.
		_textModule = D20LF.T.field("custom", D20LF.T.DEFAULT_FONT_SIZE, 16);
		_comboSaveAs = D20LF.Spcl.combo(SAVE_AS);

		final JComponent content = LAF.Area.clear(0, 4);
		content.add(_areaImage, BorderLayout.CENTER);
		content.add(D20LF.Pnl.labeled(new String[]{"Module", "Save as"}, new JComponent[]{_textModule, _comboSaveAs}), BorderLayout.SOUTH);
		_blocker = LAF.Area.blocker(content);
		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
	}

	private static File chooseFile(AbstractApp app, JComponent anchor) {
		try {
			return D20LF.Dlg.showFileOpen(app, anchor, ImportImageWRP.class.getName(), null, "Import");
		} catch (UserCancelledException uce) {
			return null;
		}
	}

	private static Image readImage(File file) {
		try {
			// ImageIO.read gives null when no installed reader knows the format, and any exception
			// is folded into null too, so callers see a single case.
			return null != file ? ImageIO.read(file) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getTitle() {
		return "Import Image";
	}

	public String accessModule() {
		return _textModule.getText().trim();
	}

	public String accessSaveAs() {
		return (String) _comboSaveAs.getSelectedItem();
	}

	public short accessChosenID() {
		return _chosenID;
	}

	/**
	 * Imports in the background; the task closes the window on success or enables OK again.
	 */
	@Override
	protected void recognizePressedOK() throws Exception {
		if (null == _image) {
			D20LF.Dlg.showError(this, "The file is not an image that can be read.");
			haltOKRecognition();
		}
		// OK is disabled before the task starts, so a second press can't launch another import
		// while one runs.
		setEnabled_OK(false);
		runCommitTask();
		// Halts the normal OK handling so the dialog stays open; the commit task decides when it
		// closes.
		haltOKRecognition();
	}

	protected abstract void runCommitTask();
}
