/*
 * Keeps a creature's special abilities in one list where no two names match in any case, which
 * addAbility and modifyAbility enforce through the private indexOf lookup. accessAbilities filters
 * by use mode into a fresh list that still holds the same ability objects, so reset(short)
 * restores uses on the stored abilities themselves. Equality and hash follow the list, so order
 * counts.
 */
package com.calsatro.d20.common.creature;

import com.sengent.common.control.exception.UserVisibleException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The special abilities of a creature, one per name, each with its own uses.
 */
public class CreatureTemplate_Abilities implements Serializable {
	private static final long serialVersionUID = -3377926522290081498L;

	private ArrayList<SpecialAbility> _abilities = new ArrayList<SpecialAbility>();

	public ArrayList<SpecialAbility> getAbilities() {
		return _abilities;
	}

	public void setAbilities(ArrayList<SpecialAbility> abilities) {
		// A null list becomes an empty one, so the other methods never need a null check.
		_abilities = abilities == null ? new ArrayList<SpecialAbility>() : abilities;
	}

	public int countAbilities() {
		return _abilities.size();
	}

	/**
	 * The abilities used the given way, one of {@link SpecialAbility.Uses}.
	 */
	public ArrayList<SpecialAbility> accessAbilities(short useMode) {
		ArrayList<SpecialAbility> abilities = new ArrayList<SpecialAbility>();
		for (SpecialAbility ability : _abilities)
			if (ability.getUseMode() == useMode)
				abilities.add(ability);
		return abilities;
	}

	/**
	 * Position of the first stored ability whose name matches in any case, or -1 when none does.
	 */
	private int indexOf(String name) {
		for (int i = 0; i < _abilities.size(); i++)
			if (_abilities.get(i).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public void addAbility(SpecialAbility ability) throws UserVisibleException {
		if (indexOf(ability.getName()) >= 0)
			throw new UserVisibleException("The creature already has a special ability named " + ability.getName());
		_abilities.add(ability);
	}

	/**
	 * Puts the ability in place of the one first named so; it may take another name, but not that
	 * of another ability.
	 */
	public void modifyAbility(String originalName, SpecialAbility ability) throws UserVisibleException {
		// Renaming "Rage" to "rage" finds both at the same index and passes, while renaming it to
		// "Fury" when another ability is named "Fury" throws. An original name that is not held
		// appends the ability instead of replacing one.
		int index = indexOf(originalName);
		int clash = indexOf(ability.getName());
		if (clash >= 0 && clash != index)
			throw new UserVisibleException("The creature already has a special ability named " + ability.getName());
		if (index < 0)
			_abilities.add(ability);
		else
			_abilities.set(index, ability);
	}

	public void deleteAbility(String name) {
		int index = indexOf(name);
		// An unknown name leaves the list unchanged.
		if (index >= 0)
			_abilities.remove(index);
	}

	/**
	 * Restores the uses of the abilities used the given way.
	 */
	public void reset(short useMode) {
		for (SpecialAbility ability : accessAbilities(useMode))
			ability.reset();
	}

	public void resetAll() {
		for (SpecialAbility ability : _abilities)
			ability.reset();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CreatureTemplate_Abilities && _abilities.equals(((CreatureTemplate_Abilities) o)._abilities);
	}

	@Override
	public int hashCode() {
		return _abilities.hashCode();
	}
}
