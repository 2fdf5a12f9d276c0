/*
 * A serializable name holder, shown in lists through toString.
 */
package com.calsatro.d20.common.creature.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named trait held in a creature's data under {@link TraitsDK}. Two traits with the same name
 * are equal, and the hash code follows the name, so it stays the same from one run to the next.
 */
public class Trait implements Serializable {
	private static final long serialVersionUID = -1683154950785914716L;

	private String _name = "";

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Objects.equals lets two traits with null names compare equal, since setName accepts
		// null.
		return o instanceof Trait && Objects.equals(_name, ((Trait) o)._name);
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals so traits work as keys in hash sets and maps.
		return Objects.hashCode(_name);
	}

	@Override
	public String toString() {
		return _name;
	}
}
