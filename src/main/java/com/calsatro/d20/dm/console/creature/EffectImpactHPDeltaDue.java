/*
 * Holds a single signed hit-point delta that never changes after construction and is returned by
 * resolveDelta and printed as the bare number by toString; the fixed serialVersionUID keeps
 * serialized copies compatible while the fields stay the same.
 */
package com.calsatro.d20.dm.console.creature;

import java.io.Serializable;

/**
 * The change to one creature's hit points that an effect or action is due to show on the map:
 * negative for damage, positive for healing. It travels to the players with the map animation.
 */
public final class EffectImpactHPDeltaDue implements Serializable {
	private static final long serialVersionUID = 6024493320165018341L;

	private final int _delta;

	public EffectImpactHPDeltaDue(int delta) {
		_delta = delta;
	}

	public int resolveDelta() {
		return _delta;
	}

	@Override
	public String toString() {
		return Integer.toString(_delta);
	}
}
