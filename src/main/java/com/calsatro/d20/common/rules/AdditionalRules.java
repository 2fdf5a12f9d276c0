/*
 * Holds a game's optional rule settings as one serializable bean: a power-attack mode, pluggable
 * death-condition and critical-damage rule objects, a game-system label and several boolean
 * switches. Each setting is read and written through its own getter and setter pair. The two rule
 * objects can be stored in two ways. The set methods keep the caller's reference, while the poke
 * methods keep whatever ObjectLibrary.deepCloneUsingSerialization returns for the argument.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.Rules;

import java.io.Serializable;

public final class AdditionalRules implements Serializable
{
	private static final long serialVersionUID = -8159892776200326835L;
	/**
	 * These initializers give a newly constructed instance its defaults. A deserialized instance
	 * takes its values from the stream instead.
	 */
	private Rules.PowerAttack _powerAttack = Rules.PowerAttack.ThreeFive;
	private DeathConditionRule _deathCondition = new DeathCondition_Fixed();
	private CriticalDamageRule _criticalDamageRule = new CriticalDamage_Multiplier();
	private String _gameSystem = "Default";
	/**
	 * The boolean switches start as false until their setters are called.
	 */
	private boolean _useDeathSaves;
	private boolean _useInspiration;
	/**
	 * Forces bonus spells to be granted.
	 */
	private boolean _useForceBonusSpells;
	private boolean _useSavesAsAC;
	private boolean _allowPlayersToOpenDoors;
	private boolean _enforceMapBoundaries;

	public void setEnforceMapBoundaries(final boolean enforceMapBoundaries) {
		this._enforceMapBoundaries = enforceMapBoundaries;
	}

	public void setAllowPlayersToOpenDoors(final boolean allowPlayersToOpenDoors) {
		this._allowPlayersToOpenDoors = allowPlayersToOpenDoors;
	}

	public void setGameSystem(final String gameSystem) {
		this._gameSystem = gameSystem;
	}

	public void setPowerAttack(final Rules.PowerAttack powerAttack) {
		this._powerAttack = powerAttack;
	}

	public void setDeathCondition(final DeathConditionRule deathCondition) {
		this._deathCondition = deathCondition;
	}

	public void setUseDeathSaves(final boolean useDeathSaves) {
		this._useDeathSaves = useDeathSaves;
	}

	public void setUseInspiration(final boolean useInspiration) {
		this._useInspiration = useInspiration;
	}

	public void setForceBonusSpells(final boolean forceBonusSpells) {
		this._useForceBonusSpells = forceBonusSpells;
	}

	public void setUseSavesAsAC(final boolean useSavesAsAC) {
		this._useSavesAsAC = useSavesAsAC;
	}

	public void setCriticalDamageRule(final CriticalDamageRule criticalDamageRule) {
		this._criticalDamageRule = criticalDamageRule;
	}

	public boolean getEnforceMapBoundaries() { return this._enforceMapBoundaries; }

	public boolean getAllowPlayersToOpenDoors() { return this._allowPlayersToOpenDoors; }

	public String getGameSystem() { return this._gameSystem; }

	public Rules.PowerAttack getPowerAttack() {
		return this._powerAttack;
	}

	public DeathConditionRule getDeathCondition() { return this._deathCondition; }

	public boolean getUseDeathSaves() {
		return this._useDeathSaves;
	}

	public boolean getUseInspiration() {
		return this._useInspiration;
	}

	public boolean getForceBonusSpells()
	{
		return this._useForceBonusSpells;
	}

	public boolean getUseSavesAsAC() {
		return this._useSavesAsAC;
	}

	public CriticalDamageRule getCriticalDamageRule() {
		return this._criticalDamageRule;
	}

	/**
	 * Unlike setDeathCondition, which stores the caller's reference, this stores the result of
	 * ObjectLibrary.deepCloneUsingSerialization applied to the argument.
	 */
	public void pokeDeathCondition(final DeathConditionRule deathCondition)
	{
		this._deathCondition = ObjectLibrary.deepCloneUsingSerialization(deathCondition);
	}

	/**
	 * Stores the serialization clone of the argument, in the same way as pokeDeathCondition,
	 * rather than the reference that setCriticalDamageRule would keep.
	 */
	public void pokeCriticalDamageRule(final CriticalDamageRule criticalDamageRule) {
		this._criticalDamageRule = ObjectLibrary.deepCloneUsingSerialization(criticalDamageRule);
	}
}
