/*
 * Exports each item that a blueprint selects as one packed archive file. The public export method
 * resolves the subclass's references into objects and makes a subfolder named after the category.
 * For each item it fills a fresh temp directory with the RES entities and the item's XML, packs
 * that directory into "name.extension" in the subfolder, then deletes the temp directory.
 * Subclasses supply the references, category, extension, names and exportables through the
 * abstract hooks, and the base class reads them in that order.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeTempDir;
import com.calsatro.d20.dm.console.ExportSelectedTask;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.ResExportables;
import com.calsatro.storedobject.StoredObjectRef;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Acts as a control to export selected StoredObjectReference items.
 * <p/>
 * Functions:
 * <ol>
 * <li>Collect references</li>
 * <li>Create folder named after category</li>
 * <li>Resolve every item as object</li>
 * <li>Export each to glavball in folder</li>
 * </ol>
 */
abstract class ExportStoredRefLogic<I extends CryptUtil.Encryptable, R extends StoredObjectRef<I>> {

	private static final Logger lg = LoggingManager.getLogger(ExportStoredRefLogic.class);

	/**
	 * Resolves every reference before any folder is made, so one reference that fails to resolve
	 * aborts the whole export with nothing written. The result keeps the order of the references.
	 */
	private List<I> loadItems(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		List<R> refs = rallyReferences(dm, blueprint);
		ArrayList<I> items = new ArrayList<>(refs.size());
		for (R ref : refs)
			try {
				I item = ref.accessObject();
				items.add(item);
			} catch (Exception fnfe) {
				// Any exception from accessObject, checked or runtime, is wrapped so the caller
				// gets a user-visible error.
				throw new UserVisibleException("Failed to access", fnfe);
			}
		return items;
	}

	protected abstract List<R> rallyReferences(DM dm, ProductBlueprintModel blueprint)
			throws UserVisibleException;

	final void export(DM dm, ProductBlueprintModel blueprint, File folder,
							   ProgressListener progress, Stoppable stopper)
			throws UserVisibleException, UserCancelledException {
		String category = defineCategory();

		List<I> selected = loadItems(dm, blueprint);

		int num = selected.size();
		// With no items, no category subfolder is created at all.
		if (num == 0) {
			lg.debug("Nothing to export for: " + category);
			return;
		}

		File subfolder = new File(folder, category);
		// mkdir returns false if the subfolder already exists or its parent is missing, so
		// exporting the same category twice into one folder stops here.
		if (!subfolder.mkdir())
			throw new UserVisibleException("Failed to create subfolder: " + subfolder.getName());

		String extension = defineExtension();

		File tempDir = null;
		for (int i = 0; i < num; i++) {
			final I sel = selected.get(i);

			// The count starts at one. For example, the third of five pools shows "Exporting pool
			// 3/5...".
			progress.updateMessage("Exporting " + category + ' ' + (i + 1) + "/" + num + "...");

			try {
				tempDir = JudgeTempDir.createTempDir();
				export(dm, sel, tempDir);

				File file = new File(subfolder, encodeName(sel) + '.' + extension);
				GlavBall.packDirToFile(tempDir, file, stopper, null);
				lg.info("Created GlavBall for: " + file.getName());

			} catch (Exception e) {
				// Any failure ends the loop for the remaining items. Archives already packed for
				// earlier items stay in the subfolder.
				throw new UserVisibleException("Failed to export: " + deriveName(sel), e);
			} finally {
				// Runs after success or failure, so every item's temp directory is removed. A
				// failed delete is only logged and does not stop the export.
				if (null != tempDir)
					try {
						FileLibrary.deleteEntireTreeOrThrow(tempDir);
					} catch (IOException ioe) {
						LoggingManager.warn(ExportSelectedTask.class, "Failed to delete temp dir", ioe);
					}
			}// end try
		}// end for
	}

	private void export(DM dm, I item, File tempDir)
			throws UserVisibleException, IOException, UnknownEntityException, XMLException {
		// RES entities go into the temp directory first, so they are packed into the same archive
		// as the item's XML.
		if (hasExportables()) {
			ResExportables exportables = new ResExportables();
			populateExportables(item, exportables);
			dm.accessRES().exportCategoryEntitiesToDirectory(exportables, tempDir);
		}

		int index = 0;

		byte[] zippedXML = XML.toXML(item, true);

		// index is never changed, so the prefix is always "000". For example, a pool named Cave
		// gives "000Cave.d20_pool" before encoding.
		String id = String.format("%03d", index);
		String filename = FileLibrary.encodeIllegalCharacters(id + deriveName(item) + "." + defineExtension());
		File fileSel = new File(new File(tempDir, defineCategory()), filename);
		// Creates the category folder inside the temp directory, which the write below needs.
		FileLibrary.ensurePathExists(fileSel);

		// The XML is built before this check, but for an encrypted item it is never written. That
		// archive then holds only the exported entities.
		if (item.isEncrypted())
			lg.error("Encrypted object ignored: " + filename);
		else
			FileLibrary.writeDataToFile(zippedXML, fileSel);
	}

	protected abstract String defineExtension();

	protected abstract String defineCategory();

	protected abstract String deriveName(R reference);

	protected abstract String deriveName(I item);

	protected abstract boolean hasExportables();

	protected abstract void populateExportables(I item, ResExportables exportables);

	/**
	 * Names the outer archive. Unlike the inner XML file, it has no "000" prefix.
	 */
	private String encodeName(I item) {
		return FileLibrary.encodeIllegalCharacters(deriveName(item));
	}
}
