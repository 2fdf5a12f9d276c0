/*
 * Bundles one player's view of the game for sending: the active list in turn order, the passive
 * list, the current creature's UIN, the round, the combat flag, the game system, applied feature
 * effects, a map focus and the creatures that just moved. Null lists given to the constructor
 * become empty ones, while lists that are given are held as they are. The creature lookups filter
 * the raw lists, which may hold non-creature items, down to AbstractCreatureInPlay.
 * accessCurrentCreature falls back to the first active creature when the current UIN is unknown.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The game as one player receives it: the creatures that player may know of, the turn order from
 * the creature whose turn it is (a PlaceHolderMarker shows where the next round begins), the
 * round and whether the game is in combat. The players' app changes the lists as single creatures
 * arrive, so they are held, not copied.
 */
public class PublicGameModel extends AbstractGameModel implements Serializable {
	private static final long serialVersionUID = -3560468036707218420L;

	/**
	 * A raw list in turn order; besides creatures it can hold other items such as the round
	 * marker, which the creature methods skip.
	 */
	private final ArrayList _actives;

	private final ArrayList _passives;

	private final Long _currentUIN;

	private final boolean _inInit;

	private final short _round;

	/**
	 * Besides the list contents, the only value that can change after construction.
	 */
	private String _gameSystem;

	private final List<AppliedFeatureBehavior> _appliedFeatureEffects;

	private final Point _focus;

	private final Set<Long> _creaturesThatJustMoved;

	/**
	 * An empty game, until the game-master sends one.
	 */
	public PublicGameModel() {
		this(null, null, null, false, (short) 0, null, null, null, null);
	}

	public PublicGameModel(ArrayList actives, ArrayList passives, Long currentUIN, boolean inInit, short round, String gameSystem,
			List<AppliedFeatureBehavior> appliedFeatureEffects, Point focus, Set<Long> creaturesThatJustMoved) {
		// Only null is replaced; a non-null list is kept as it is, so whoever passed it in shares
		// it with this model.
		_actives = null == actives ? new ArrayList() : actives;
		_passives = null == passives ? new ArrayList() : passives;
		_currentUIN = currentUIN;
		_inInit = inInit;
		_round = round;
		_gameSystem = gameSystem;
		_appliedFeatureEffects = null == appliedFeatureEffects ? new ArrayList<AppliedFeatureBehavior>() : appliedFeatureEffects;
		_focus = focus;
		// No empty set is made here, so this may stay null.
		_creaturesThatJustMoved = creaturesThatJustMoved;
	}

	@Override
	public boolean isInInit() {
		return _inInit;
	}

	@Override
	public ArrayList getActives() {
		return _actives;
	}

	@Override
	public ArrayList getActiveCreatures() {
		// Builds a new list on each call, so adding to or removing from it leaves the model
		// unchanged.
		ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<AbstractCreatureInPlay>(_actives.size());
		for (Object item : _actives)
			if (item instanceof AbstractCreatureInPlay)
				creatures.add((AbstractCreatureInPlay) item);
		return creatures;
	}

	@Override
	public ArrayList getPassives() {
		return _passives;
	}

	/**
	 * The actives and then the passives, each creature once.
	 */
	@Override
	public ArrayList<AbstractCreatureInPlay> getAllCreatures() {
		ArrayList<AbstractCreatureInPlay> all = getActiveCreatures();
		// A creature in both lists appears once, at its active position; contains compares by
		// equals.
		for (Object item : _passives)
			if (item instanceof AbstractCreatureInPlay && !all.contains(item))
				all.add((AbstractCreatureInPlay) item);
		return all;
	}

	/**
	 * Forgets the creature, as when the game-master deleted it.
	 */
	public void removeCreature(AbstractCreatureInPlay creature) {
		// ArrayList.remove drops only the first match in each list.
		_actives.remove(creature);
		_passives.remove(creature);
	}

	@Override
	public String accessGameSystem() {
		return _gameSystem;
	}

	@Override
	public void setGameSystem(String gameSystem) {
		_gameSystem = gameSystem;
	}

	/**
	 * The creature whose turn it is, or the first of the order when it is not known here.
	 */
	@Override
	public GenericCreatureModel accessCurrentCreature() {
		// A current UIN that names no known creature falls through to the first active creature;
		// with no creatures at all the result is null.
		if (null != _currentUIN) {
			GenericCreatureModel current = accessCreatureByUIN(_currentUIN.longValue());
			if (null != current)
				return current;
		}
		for (Object item : _actives)
			if (item instanceof AbstractCreatureInPlay)
				return (AbstractCreatureInPlay) item;
		return null;
	}

	@Override
	public short accessCurrentRound() {
		return _round;
	}

	@Override
	public List<AppliedFeatureBehavior> accessAppliedFeatureEffects() {
		return _appliedFeatureEffects;
	}

	/**
	 * Where the game-master wants a newly shown map centred; may be null.
	 */
	public Point getFocus() {
		return _focus;
	}

	/**
	 * The UINs of the creatures that moved since the last game was sent; may be null.
	 */
	public Set<Long> getCreaturesThatJustMoved() {
		return _creaturesThatJustMoved;
	}
}
