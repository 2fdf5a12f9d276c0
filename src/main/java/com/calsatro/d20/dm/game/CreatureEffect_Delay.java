/*
 * A marker effect that GameModel puts on the creature whose turn it is when it delays. GameModel
 * takes it off when that creature comes back in through interruptWithCreature or when its turn
 * comes round.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.game.PublicEffectInPlay;

import java.util.Collections;

/**
 * Marks a creature that delayed its turn: it steps out of the order and may come back in at any
 * later point, taking the initiative of the place it comes back in. It lasts until then, or until
 * its turn comes round again.
 */
public class CreatureEffect_Delay extends EffectInPlay {
	private static final long serialVersionUID = 2452213734186622908L;

	public static final String NAME = "Delay";

	public CreatureEffect_Delay(long creatureUIN) {
		// Uses Ready's describe helper for its description. UNLIMITED rounds keep it from running
		// out by decay, and the creature is both caster and sole target.
		super(NAME, CreatureEffect_Ready.describe("Delayed its turn; may come back in before the creature whose turn it is."),
				UNLIMITED, creatureUIN, Collections.singleton(creatureUIN));
	}

	/**
	 * Players are sent the marker itself, as with Ready.
	 */
	@Override
	public PublicEffectInPlay publicize() {
		return this;
	}
}
