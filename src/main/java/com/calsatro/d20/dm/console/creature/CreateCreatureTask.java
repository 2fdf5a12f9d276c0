/*
 * Its constructor starts a worker that stores a blank template named NEW_NAME, relists the library
 * and hands the new reference to the library's edit, which must run off the event thread as it
 * does here. store wraps a template in a StoredCreatureTemplateReference and adds it under the
 * library's category; any failure becomes a UserVisibleException naming the creature. addCreatures
 * runs store over a list and reports the result through a log line, an optional relist and an
 * optional info dialog.
 */
package com.calsatro.d20.dm.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

/**
 * Puts a new, blank creature into the creature library on its own thread and opens it for
 * editing. {@link #addCreatures} stores creatures made elsewhere: imported, or from the SRD.
 */
public final class CreateCreatureTask extends BlockerControl {

	/**
	 * Only the name is set on the new template; everything else keeps CreatureTemplate's defaults.
	 */
	static final String NEW_NAME = "New Creature";

	private final Console_CreatureLibrary _library;

	/**
	 * Starts its thread from the constructor.
	 */
	CreateCreatureTask(Console_CreatureLibrary library) {
		super(CreateCreatureTask.class, "Creating Creature...", library.accessBlockable());
		_library = library;
		startThread();
	}

	@Override
	protected void work() {
		try {
			CreatureTemplate template = new CreatureTemplate();
			template.setName(NEW_NAME);

			StoredCreatureTemplateReference reference = store(_library.accessDM(), template);

			_library.updateTable();
			// edit gets the reference just stored, so committing the sheet writes back to this new
			// library entry.
			_library.edit(reference);
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(_library.accessBlockable(), uve);
		}
	}

	private static StoredCreatureTemplateReference store(DM dm, CreatureTemplate template) throws UserVisibleException {
		StoredCreatureTemplateReference reference = new StoredCreatureTemplateReference(template);
		try {
			dm.accessStoredObjManager().addReference(Console_CreatureLibrary.CATEGORY, reference);
		} catch (Exception e) {
			throw new UserVisibleException("Failed to store the Creature " + template.getName(), e);
		}
		return reference;
	}

	/**
	 * Stores each template in the creature library, in order. A failure stops at that template;
	 * those stored before it stay.
	 * 
	 * @param announce tell the user how many creatures were added
	 * @param refresh relist the library's table afterwards
	 */
	public static void addCreatures(DM dm, List<CreatureTemplate> templates, boolean announce, boolean refresh) throws UserVisibleException {
		// count records how many templates were stored. finally also runs on failure, so with 5
		// templates and a failure on the third the log reads "Added 2 of 5 Creature(s) to the
		// library", the table is relisted because count is 2, and the exception then propagates.
		int count = 0;
		try {
			for (CreatureTemplate template : templates) {
				store(dm, template);
				count++;
			}
		} finally {
			LoggingManager.info(CreateCreatureTask.class, "Added " + count + " of " + templates.size() + " Creature(s) to the library");
			if (refresh && count > 0) {
				Console_CreatureLibrary library = Console_CreatureLibrary.peek(dm);
				library.updateTable();
				// the table is built when the library first opens, which then lists them
				if (null != library.accessTable())
					library.scrollToTopOfTable();
			}
		}

		// Reached only when every template was stored, so the count shown equals templates.size().
		// An empty list announces 0 and skips the refresh.
		if (announce)
			D20LF.Dlg.showInfo(dm.accessAppBlockerView(), count + " Creature(s) added to the Creature Library.");
	}
}
