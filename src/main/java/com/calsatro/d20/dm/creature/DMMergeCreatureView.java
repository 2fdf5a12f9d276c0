/*
 * Sheet for a creature received from a player. Here the received creature itself is the working
 * copy, so OK commits into it and then sends out the game's creature with the same UIN.
 */
package com.calsatro.d20.dm.creature;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

/**
 * The sheet of a creature received from a player, shown beside the game's creature for the game
 * master to apply. It edits the received creature itself, not a copy of it, so what the window
 * applies is what the sheet shows.
 */
public class DMMergeCreatureView extends DMCreatureView {

	public DMMergeCreatureView(DM dm, CreatureInPlay received, String source) {
		super(dm, received, source);
		// DON'T work on another copy of the received creature. It came from the player, so its
		// template is bound to this game master's rules first.
		received.getTemplate().restoreTransientReferences(dm);
		// Replaces the working copy that the superclass constructor set.
		_creatureWorkingCopy = received;
	}

	/**
	 * Runs after the window has put the received template into play: the sheet's last edits go
	 * into it, the player may edit the creature again, and the players are sent the result.
	 */
	@Override
	public void recognizePressedOK() throws Exception {
		verify();
		// Commits into the received creature, since it is the working copy.
		commit(_creatureWorkingCopy);

		CreatureInPlay original = _app.accessCreatureNative(_creatureWorkingCopy.getUIN());
		// If the game has no creature with this UIN, the edits stay in the received creature and
		// nothing is sent.
		if (null == original)
			return;

		// Sets an "edit" property with an empty value on the game creature's template before it is
		// sent.
		original.getTemplate().addProperty("edit", "");
		_app.accessGameNative().notifyPopulationChanged();
		_app.accessChannels().sendCreature(original);
		_app.accessMapView().repaint();
	}
}
