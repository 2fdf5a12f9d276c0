/*
 * Draws one card from a freshly built, shuffled deck and records it in the game log under the DM's
 * username, then plays the dice sound for the DM and players.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.cards.Card;
import com.calsatro.d20.common.cards.DeckOfCards;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;

public class DMDrawCardCommand implements CommandTemplate {

	private final DM _dm;

	public DMDrawCardCommand(DM dm) {
		this._dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		// A new deck is made on each call, and no deck is kept between draws.
		DeckOfCards deck = new DeckOfCards();
		if (null == deck) {
			deck.buildStandardDeck();
		}

		deck.ShuffleDeck();

		Card card = deck.DealCard();

		_dm.addToGameLog(GameLogTokenFactory.Dialog.buildCard(GameLogTokenFactory.buildJudge(_dm.accessUsername()), card));
		_dm.playSoundOnGMandPCs(D20Sound.ID.DICE.getId());

	}

	@Override
	public String getName() {
		return "draw";
	}
}
