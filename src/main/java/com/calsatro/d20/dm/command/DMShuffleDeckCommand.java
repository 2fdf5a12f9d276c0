/*
 * Builds a fresh deck, shuffles it and logs the whole shuffled deck under the DM's username, then
 * plays the dice sound for the DM and players.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.cards.DeckOfCards;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;

public class DMShuffleDeckCommand implements CommandTemplate {

	private final DM _dm;

	public DMShuffleDeckCommand(DM dm) {
		_dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		// No deck survives the call, so this shuffle does not affect the decks the draw command
		// builds.
		DeckOfCards deck = new DeckOfCards();
		if (null == deck) {
			deck.buildStandardDeck();
		}
		deck.ShuffleDeck();

		_dm.addToGameLog(GameLogTokenFactory.Dialog.buildDeck(GameLogTokenFactory
				.buildJudge(_dm.accessUsername()), deck));
		_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
	}

	@Override
	public String getName() {
		return "shuffle";
	}

}
