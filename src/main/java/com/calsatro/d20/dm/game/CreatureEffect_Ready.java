/*
 * A marker effect that GameModel puts on the creature whose turn it is when it readies an action.
 * It also holds the describe helper that both this marker and Delay use to build their modifiers.
 * GameModel removes the marker through removeInitEffects once the creature comes back in or its
 * turn comes again.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.game.PublicEffectInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;

import java.util.Collections;

/**
 * Marks a creature that readied an action: it may act out of turn, before the creature whose
 * turn it is. It lasts until the creature acts or its turn comes round again.
 */
public class CreatureEffect_Ready extends EffectInPlay {
	private static final long serialVersionUID = -1983364117911316233L;

	public static final String NAME = "Ready";

	public CreatureEffect_Ready(long creatureUIN) {
		// UNLIMITED rounds, so decay never ends it; only the initiative steps in GameModel remove
		// it. The creature is caster and only target.
		super(NAME, describe("Readied an action; may act before the creature whose turn it is."), UNLIMITED, creatureUIN,
				Collections.singleton(creatureUIN));
	}

	/**
	 * Package-visible so CreatureEffect_Delay can build its modifiers the same way; the only
	 * modifier set is the description.
	 */
	static EffectModifiers describe(String description) {
		EffectModifiers modifiers = new EffectModifiers();
		modifiers.setDescription(description);
		return modifiers;
	}

	/**
	 * The players are sent the marker itself, so their roster knows the creature is ready.
	 */
	@Override
	public PublicEffectInPlay publicize() {
		return this;
	}
}
