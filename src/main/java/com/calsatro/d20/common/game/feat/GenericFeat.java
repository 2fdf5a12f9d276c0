/*
 * A serializable feat identified only by its name. Equality and the hash use the exact name, while
 * isNamed and ordering ignore case. ByNameComparator delegates to compareTo wherever an explicit
 * Comparator is needed.
 */
package com.calsatro.d20.common.game.feat;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A feat a creature has, known by its name. Feats with the same name are equal.
 */
public class GenericFeat implements Serializable, Comparable<GenericFeat> {
	private static final long serialVersionUID = -2987513961460850329L;

	private String _name;

	public GenericFeat(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * True when the name is the given one, without regard to case.
	 */
	public boolean isNamed(String name) {
		return _name != null && _name.equalsIgnoreCase(name);
	}

	@Override
	public int compareTo(GenericFeat o) {
		// String.valueOf turns a null name into "null", so a feat without a name sorts as that
		// word instead of throwing.
		return String.valueOf(_name).compareToIgnoreCase(String.valueOf(o._name));
	}

	@Override
	public boolean equals(Object o) {
		// Equality is case-sensitive while compareTo is not, so "Dodge" and "dodge" compare as 0
		// yet are not equal.
		return o instanceof GenericFeat && Objects.equals(_name, ((GenericFeat) o)._name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_name);
	}

	@Override
	public String toString() {
		return _name;
	}

	public static class ByNameComparator implements Comparator<GenericFeat> {
		@Override
		public int compare(GenericFeat o1, GenericFeat o2) {
			return o1.compareTo(o2);
		}
	}
}
