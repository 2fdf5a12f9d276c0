/*
 * Exports the table rows chosen by the user to files on a background task that drives a blocker
 * view with progress messages. rallySelected turns the row indexes into loaded objects, and work
 * picks the export path from how many objects were loaded. Each export builds a temporary
 * directory, fills it with any related resource entities plus one XML file per item (encrypted
 * when the item demands it), packs it into the target file with GlavBall and deletes the
 * directory. Subclasses supply the table model, naming, file filter and exportable resources.
 */
package com.calsatro.d20.dm.console;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.lf.MultipleChoiceDialog;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeTempDir;
import com.calsatro.d20.dm.portable.D20PortableExport_Items;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.ResExportables;
import com.calsatro.storedobject.StoredObjectRef;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ExportSelectedTask<I extends CryptUtil.Encryptable, R extends StoredObjectRef<?>> extends BlockerControl {
	private final DM _dm;
	private final BlockerView _blocker;
	private final int[] _rows;
	private final String _name, _extension, _category;

	public ExportSelectedTask(
			DM dm,
			BlockerView blocker,
			int[] rows,
			String name,
			String extension,
			String category) {
		// The fields are assigned before startThread() so that everything the task reads is set
		// once it starts.
		super(ExportSelectedTask.class, "Exporting...", blocker);
		this._dm = dm;
		this._blocker = blocker;
		this._rows = rows;
		this._name = name;
		this._extension = extension;
		this._category = category;
		startThread();
	}

	protected abstract String deriveName(I selection);

	protected abstract AbstractTableModelBackedByList peekTableModel();

	/**
	 * Unchecked cast: the object behind the reference is assumed to be of type I.
	 */
	protected final I extrude(R reference) throws IOException, XMLException {
		return (I) reference.accessObject(true);
	}

	/**
	 * A row that fails to load is logged and skipped rather than aborting, and all failures are
	 * reported in one dialog. For example, five selected rows with two failures return a list of
	 * three and show "Failed to access 2 …s.".
	 */
	protected final List<I> rallySelected() {
		List<I> rallied = new ArrayList<>();
		int numFailed = 0;

		AbstractTableModelBackedByList tableModel = peekTableModel();

		for (int i = 0; i < this._rows.length; i++) {
			int row = this._rows[i];
			R reference = (R) tableModel.accessRow(row);
			try {
				rallied.add(extrude(reference));
			} catch (Exception e) {
				LoggingManager.warn(ExportSelectedTask.class, "Failed to access selected", e);
				numFailed++;
			}
		}

		if (numFailed > 0) {
			D20LF.Dlg.showError(this._blocker, "Failed to access " + numFailed + ' ' + this._name + "s.");
		}

		return rallied;
	}

	@Override
	protected final void work() {
		try {
			final List<I> selected = rallySelected();
			final int numRallied = selected.size();
			// The count is taken after loading, so rows that failed to load do not count toward
			// the single or multiple choice.
			if (numRallied == 0) {
				D20LF.Dlg.showInfo(this._blocker, "No " + this._name + "s are available to export.");
			} else if (numRallied == 1) {
				// With one item, the save dialog suggests a file name derived from that item.
				File file = chooseFile(this._dm, selected.get(0));
				this._blocker.updateMessage("Exporting " + this._name + "...");
				MinPause paws = MinPause.blink();
				exportToFile(selected, file);
				paws.conclude();
			} else {
				MultipleChoiceDialog.Choice singleFile = new MultipleChoiceDialog.Choice("Single file containing all " + this._name + "s...", "Creates one (1) file that contains all " + this._name);
				MultipleChoiceDialog.Choice fileEachCreature = new MultipleChoiceDialog.Choice("Multiple files, one per " + this._name + "...", "Creates multiple files, one (1) per selected " + this._name + " based on its filename to a target directory. Will overwrite automatically");

				MultipleChoiceDialog.Choice choice = MultipleChoiceDialog.choose(
						this._blocker,
						new MultipleChoiceDialog.Choice[]{singleFile, fileEachCreature});

				if (choice == singleFile) {
					this._blocker.updateMessage("Exporting " + this._name + " s...");
					MinPause paws = MinPause.blink();
					// The single-file export suggests a combined name, for example "Multiple" +
					// name + "s", since no one item names the file.
					exportToFile(selected, chooseFile(this._dm, "Multiple" + this._name + 's'));
					paws.conclude();
				} else {
					exportSelectedPerFile(selected);
				}
			}

			this._blocker.updateMessage("Export Complete.");
			MinPause.blink().conclude();
		} catch (UserCancelledException e) {
			return;
		}
	}

	/**
	 * Any failure, including a UserVisibleException from a missing key, becomes one "Failed to
	 * export" dialog plus a log entry. The finally block always removes the temporary directory,
	 * and a failed delete is only logged.
	 */
	private void exportToFile(List<I> selected, File file) {
		File tempDir = null;
		try {
			MinPause paws = MinPause.blink();
			tempDir = JudgeTempDir.createTempDir();
			exportSelectedToGlavBall(selected, tempDir);
			paws.conclude();
			GlavBall.packDirToFile(tempDir, file, new Stoppable(), null);
		} catch (Throwable t) {
			final String msg = "Failed to export";
			D20LF.Dlg.showError(_blocker, msg);
			LoggingManager.severe(ExportSelectedTask.class, msg, t);
		} finally {
			if (null != tempDir)
				try {
					FileLibrary.deleteEntireTreeOrThrow(tempDir);
				} catch (IOException ioe) {
					LoggingManager.warn(ExportSelectedTask.class, "Failed to delete temp dir", ioe);
				}
		}
	}

	protected abstract boolean hasExportables();

	protected abstract void populateExportables(List<I> selected, ResExportables exportables);

	/**
	 * Related resource entities are written into the temporary directory first, and only when the
	 * subclass reports it has any.
	 */
	private void exportSelectedToGlavBall(List<I> selected, File tempDir) throws UserVisibleException, IOException, UnknownEntityException, XMLException {
		if (hasExportables()) {
			ResExportables exportables = new ResExportables();
			populateExportables(selected, exportables);
			_dm.accessRES().exportCategoryEntitiesToDirectory(exportables, tempDir);
		}

		String cryptKey = _dm.getDLCKey();
		int index = 0;
		for (I sel : selected) {
			byte[] zippedXML = XML.toXML(sel, true);
			// A running index prefix keeps entry names distinct even when two items derive the
			// same name, for example the third item becomes "002" + name + "." + extension. "%03d"
			// is a minimum width, so index 1000 gives four digits.
			String id = String.format("%03d", index++);
			String filename = FileLibrary.encodeIllegalCharacters(id + deriveName(sel) + "." + this._extension);
			File fileSel = new File(new File(tempDir, this._category), filename);
			FileLibrary.ensurePathExists(fileSel);
			if (sel.isEncrypted()) {
				// Encrypted content cannot be written without the key, so the first encrypted item
				// without one aborts the remaining items of this file.
				if (null == cryptKey) {
					throw new UserVisibleException("Unable to encrypt protected content.  Please log on to d20Pro then try again.");
				}

				CryptUtil.encrypt(zippedXML, fileSel, cryptKey);
			} else {
				FileLibrary.writeDataToFile(zippedXML, fileSel);
			}
		}
	}

	private void exportSelectedPerFile(List<I> selected) throws UserCancelledException {
		// Each item is written through its own exportToFile call, so one failure shows its error
		// and the loop moves on to the next item.
		File dir = FileChooserFactory.showBasicOpenDirectoryChooser(this._dm, this._blocker, peekPathKey(), null);

		int num = selected.size();
		for (int i = 0; i < num; i++) {
			I sel = selected.get(i);
			this._blocker.updateMessage("Exporting " + (i + 1) + '/' + num + ' ' + this._name + "s...");
			File file = new File(dir, encodeName(sel) + '.' + this._extension);
			exportToFile(Collections.singletonList(sel), file);
		}
	}

	private String encodeName(I item) {
		return FileLibrary.encodeIllegalCharacters(deriveName(item));
	}

	private File chooseFile(DM dm, I creature) throws UserCancelledException {
		return chooseFile(dm, encodeName(creature));
	}

	protected abstract FileFilterForExtension peekFilter();

	private File chooseFile(DM dm, String suggestedFileName) throws UserCancelledException {
		FileFilterForExtension filter = peekFilter();
		return D20LF.Dlg.showFileSave(dm, this._blocker, suggestedFileName, peekPathKey(), filter.getExtension(), "Export", filter);
	}

	/**
	 * The runtime subclass name is used, so each concrete exporter has its own path key for the
	 * choosers.
	 */
	private String peekPathKey() {
		return getClass().getName();
	}

	/**
	 * Collects the items of every template into one export bundle and registers it under the
	 * bundle's own category, for use from a subclass's populateExportables.
	 */
	public static void populateCreatureItems(
			List<CreatureTemplate> selected, ResExportables exportables) {
		D20PortableExport_Items exportItems = new D20PortableExport_Items();

		for (CreatureTemplate template : selected) {
			exportItems.addCreatureItems(template);
		}

		exportables.put(
				exportItems.getCategory(),
				exportItems);
	}
}
