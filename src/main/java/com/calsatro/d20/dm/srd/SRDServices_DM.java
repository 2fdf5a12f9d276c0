/*
 * Lets the SRD services add creature templates in the DM application. It reports that adding is
 * allowed, and when asked to add it brings the library gump to the tabletop on its creature
 * section and hands the templates to the creature creation task.
 */
package com.calsatro.d20.dm.srd;

import com.ralvavia.plugin.api.srd.SRDServices_Abstract;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.Console_CreatureLibrary;
import com.calsatro.d20.dm.console.creature.CreateCreatureTask;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

import javax.swing.SwingUtilities;

public class SRDServices_DM extends SRDServices_Abstract<D20PreferencesModel_DM, DM> {

	public SRDServices_DM(DM app) {
		super(app);
	}

	@Override
	public boolean allowAddCreature() {
		return true;
	}

	@Override
	public void addCreatures(final List<CreatureTemplate> ctrs) {
		// The gump change is queued for the Swing event thread and runs after this method returns,
		// while the creatures are added on the calling thread right away.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FixedTabGump library = peekApp().accessMenu().accessLibrary();
				peekApp().accessTabletop().demandGump(library);
				library.activateSection(Console_CreatureLibrary.class);
			}
		});
		try {
			CreateCreatureTask.addCreatures(peekApp(), ctrs, true, true);
		}
		catch (UserVisibleException uve) {
			D20LF.Dlg.showError(accessAnchor(), uve);
		}
	}
}
