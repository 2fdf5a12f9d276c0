/*
 * Holds the name of a rule system. Equality and hash code follow the name alone, so two instances
 * naming the same system match in sets and maps.
 */
package com.calsatro.d20.common.creature.model;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.Objects;

/**
 * The game system whose rules a creature or item was made under. A new one takes the system that
 * is active now.
 */
public class RuleSystem implements Serializable {
	private static final long serialVersionUID = -4412946207340935012L;

	private String _name;

	public RuleSystem() {
		// The no-argument form reads the current system from the Rules singleton at construction
		// time.
		this(Rules.getInstance().getSYSTEM());
	}

	public RuleSystem(String name) {
		// Null falls back to Rules.DEFAULT here, but setName may still store null, which equals
		// and hashCode both accept.
		_name = name == null ? Rules.DEFAULT : name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RuleSystem && Objects.equals(_name, ((RuleSystem) o)._name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_name);
	}

	@Override
	public String toString() {
		return _name;
	}
}
