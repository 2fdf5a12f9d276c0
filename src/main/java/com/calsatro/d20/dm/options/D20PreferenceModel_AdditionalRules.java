/*
 * Holds one bundle of optional rule settings: a game-system name, a power-attack mode,
 * death-condition and critical-damage rule objects, the system dice, and several on/off toggles.
 * The constructor fills the defaults. Every other member only reads or writes a field with no
 * checks, so null or any other value is accepted. The set methods keep the reference passed in,
 * while the two poke methods store a deep copy made through serialization. D20PreferencesModel_DM
 * stores a fresh instance under its additional-rules key each time it is constructed.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.rules.CriticalDamageRule;
import com.calsatro.d20.common.rules.CriticalDamage_Multiplier;
import com.calsatro.d20.common.rules.DeathConditionRule;
import com.calsatro.d20.common.rules.DeathCondition_Fixed;

public class D20PreferenceModel_AdditionalRules {

	private Rules.PowerAttack _powerAttack;

	private DeathConditionRule _deathCondition;

	private CriticalDamageRule _criticalDamageRule;

	private String _gameSystem;

	/**
	 * The constructor never assigns these four flags or _enforceMapBoundaries, so all of them
	 * start false.
	 */
	private boolean _useDeathSaves, _useInspiration, _useForceBonusSpells, _useSavesAsAC;

	private Dice _gameSystemDice;
	
	private boolean _enforceMapBoundaries;

	public D20PreferenceModel_AdditionalRules() {
		_gameSystem = "Default";
		_powerAttack = Rules.PowerAttack.NA;
		_deathCondition = new DeathCondition_Fixed();
		_criticalDamageRule = new CriticalDamage_Multiplier();
		// The catch is empty, so if "1d20" were rejected, _gameSystemDice would stay null and
		// getGameSystemDice would return null.
		try {
			_gameSystemDice = new Dice("1d20");
		} catch (DiceFormatException ex) {
		}
	}

	public void setGameSystem(String gameSystem) {
		_gameSystem = gameSystem;
	}

	public void setPowerAttack(Rules.PowerAttack powerAttack) {
		_powerAttack = powerAttack;
	}

	/**
	 * Keeps the caller's object itself, so later changes to it show through getDeathCondition;
	 * pokeDeathCondition holds an independent copy instead.
	 */
	public void setDeathCondition(DeathConditionRule deathCondition) {
		_deathCondition = deathCondition;
	}

	public void setUseDeathSaves(boolean useDeathSaves) {
		_useDeathSaves = useDeathSaves;
	}

	public void setUseInspiration(boolean useInspiration) {
		_useInspiration = useInspiration;
	}

	public void setForceBonusSpells(boolean forceBonusSpells) {
		_useForceBonusSpells = forceBonusSpells;
	}

	public void setUseSavesAsAC(boolean useSavesAsAC) {
		_useSavesAsAC = useSavesAsAC;
	}

	public void setCriticalDamageRule(CriticalDamageRule criticalDamageRule) {
		_criticalDamageRule = criticalDamageRule;
	}

	public void setGameSystemDice(Dice gameSystemDice) {
		_gameSystemDice = gameSystemDice;
	}

	public void setEnforceMapBoundaries(boolean enforceMapBoundaries) {
		_enforceMapBoundaries = enforceMapBoundaries;
	}

	public boolean getEnforceMapBoundaries() {
		return _enforceMapBoundaries;
	}

	public Dice getGameSystemDice() {
		return _gameSystemDice;
	}

	public String getGameSystem() {
		return _gameSystem;
	}

	public Rules.PowerAttack getPowerAttack() {
		return _powerAttack;
	}

	public DeathConditionRule getDeathCondition() {
		return _deathCondition;
	}

	public boolean getUseDeathSaves() {
		return _useDeathSaves;
	}

	public boolean getUseInspiration() {
		return _useInspiration;
	}

	public boolean getForceBonusSpells() {
		return _useForceBonusSpells;
	}

	public boolean getUseSavesAsAC() {
		return _useSavesAsAC;
	}

	public CriticalDamageRule getCriticalDamageRule() {
		return _criticalDamageRule;
	}

	/**
	 * Replaces with a clone of param
	 */
	public void pokeDeathCondition(DeathConditionRule deathCondition) {
		// Because a copy is stored, the caller can go on editing its own rule without affecting
		// this model, unlike with setDeathCondition.
		_deathCondition = ObjectLibrary.deepCloneUsingSerialization(deathCondition);
	}

	/**
	 * Replaces with a clone of param
	 */
	public void pokeCriticalDamageRule(CriticalDamageRule criticalDamageRule) {
		// Same copying as pokeDeathCondition; setCriticalDamageRule keeps the caller's reference
		// instead.
		_criticalDamageRule = ObjectLibrary.deepCloneUsingSerialization(criticalDamageRule);
	}
}
