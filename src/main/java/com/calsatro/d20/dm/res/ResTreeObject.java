/*
 * Base for named tree entries whose identity is the name compared without regard to case, plus a
 * deletion flag. Subclasses supply the display text through peekBaseName, and toString appends a
 * deleted marker to it when the flag is set.
 */
package com.calsatro.d20.dm.res;

import java.util.Locale;

abstract class ResTreeObject {
	private String _name;
	private boolean _markedDeleted;

	ResTreeObject(String name) {
		_name = name;
		_markedDeleted = false;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setDeleted(boolean markedDeleted) {
		_markedDeleted = markedDeleted;
	}

	public boolean isMarkedDeleted() {
		return _markedDeleted;
	}

	public void setMarkedDeleted(boolean x) {
		_markedDeleted = x;
	}

	protected abstract String peekBaseName();

	@Override
	public final String toString() {
		StringBuilder name = new StringBuilder(peekBaseName());
		if (_markedDeleted) {
			name.append(" [deleted]");
		}
		return name.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Only objects of exactly the same runtime class can be equal, so two different subclasses
		// with the same name never match.
		if (!(getClass().equals(o.getClass())))
			return false;

		return _name.equalsIgnoreCase(((ResTreeObject) o)._name);
	}

	@Override
	public int hashCode() {
		// case-insensitive to stay consistent with equals
		return _name.toLowerCase(Locale.ROOT).hashCode();
	}
}
