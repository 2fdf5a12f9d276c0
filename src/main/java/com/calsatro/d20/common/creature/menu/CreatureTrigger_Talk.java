/*
 * Prompts for a line of speech for the first targeted creature and logs it as said by that
 * creature, provided the current user may act for it.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

import javax.swing.JOptionPane;

/**
 * Has the targeted creature say a line in the game log, in character.
 */
public class CreatureTrigger_Talk extends CreatureTrigger_Abstract {
	public CreatureTrigger_Talk(AbstractApp app) {
		super("Talk", app);
	}

	@Override
	protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
		AbstractApp app = accessApp();
		AbstractCreatureInPlay creature = targetedCreatures[0];
		// It throws rather than returning, so the base action shows the refusal in an error
		// dialog.
		if (!creature.isActionable(app.accessUsername()))
			throw new IllegalStateException(Menu_Creature_Common.NOT_ACTIONABLE);

		String line = JOptionPane.showInputDialog(app.accessFrame(), "What does " + creature.getName() + " say?", "Talk",
				JOptionPane.PLAIN_MESSAGE);
		// Cancel returns null and blank input is dropped; otherwise the trimmed line is logged.
		if (line != null && !line.trim().isEmpty())
			app.recognizeDialog_Speech(GameLogTokenFactory.Dialog.buildSay(creature, line.trim()));
	}
}
