/*
 * Extends the public effect with a UIN, a caster and a list of target UINs. GameModel puts the
 * same instance on every target creature and in its own effect list. Equality by identity lets
 * list lookups and removals in both places find exactly this instance. Targets are kept as UINs,
 * without duplicates, and are resolved to creatures by the game model.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.game.PublicEffectInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An effect in the game-master's game: the creature that brought it about and the creatures it
 * lies on. Every target holds this same effect in its list, so it runs out, or is cancelled, for
 * all of them at once. Two effects are equal only when they are the same effect.
 */
public class EffectInPlay extends PublicEffectInPlay {
	private static final long serialVersionUID = -6003929209766916575L;

	/**
	 * Caster UIN of an effect the game-master applied without a creature.
	 */
	public static final long NO_CASTER = -1;

	/**
	 * Taken from the Object range when the effect is made, and registered as in use.
	 */
	private final long _UIN;

	private final long _casterUIN;

	/**
	 * Unique UINs in the order they were added; addTarget keeps duplicates out.
	 */
	private final ArrayList<Long> _targetUINs = new ArrayList<Long>();

	public EffectInPlay(String name, EffectModifiers modifiers, int rounds, long casterUIN, Collection<Long> targetUINs) {
		super(name, modifiers, rounds);
		_UIN = GameModel.generateUIN(GameModel.UINType.Object);
		_casterUIN = casterUIN;
		// A null collection leaves the effect with no targets; a duplicate in it is added once.
		if (null != targetUINs)
			for (Long uin : targetUINs)
				addTarget(uin.longValue());
	}

	public long getUIN() {
		return _UIN;
	}

	public long getCasterUIN() {
		return _casterUIN;
	}

	public boolean hasCaster() {
		return _casterUIN != NO_CASTER;
	}

	/**
	 * A copy of the targets' UINs in the order they were added.
	 */
	public List<Long> accessTargetUINs() {
		// A copy, so the caller may change it, and the game model may loop over it while targets
		// are removed.
		return new ArrayList<Long>(_targetUINs);
	}

	public void addTarget(long uin) {
		if (!_targetUINs.contains(uin))
			_targetUINs.add(uin);
	}

	public boolean removeTarget(long uin) {
		// Boxed so that remove(Object) is called: removeTarget(2) must remove the UIN 2, not the
		// element at index 2.
		return _targetUINs.remove(Long.valueOf(uin));
	}

	public boolean isTarget(long uin) {
		return _targetUINs.contains(uin);
	}

	public boolean hasTargets() {
		return !_targetUINs.isEmpty();
	}

	@Override
	public final boolean equals(Object o) {
		// Two effects with the same name, modifiers and targets stay apart; only the same instance
		// is equal.
		return this == o;
	}

	@Override
	public final int hashCode() {
		// Matches identity equality, so hashed collections agree with equals.
		return System.identityHashCode(this);
	}
}
