/*
 * Keeps a lazily created list of ChangeListeners and calls each of them with one shared
 * ChangeEvent whose source is this object.
 */
package com.sengent.jadvanced.event;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base for model objects that tell ChangeListeners when they change. The listeners are transient:
 * a copy made by serialization starts with none.
 */
public class Changeling {
	/**
	 * Null until the first add, and null again after deserialization, which is why every method
	 * checks it first.
	 */
	private transient List<ChangeListener> _changeListeners;

	public Changeling() {
	}

	public void addChangeListener(ChangeListener listener) {
		if (_changeListeners == null)
			_changeListeners = new ArrayList<ChangeListener>();
		// Duplicates are kept, so a listener added twice is called twice. A remove drops only its
		// first occurrence.
		_changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		if (_changeListeners != null)
			_changeListeners.remove(listener);
	}

	/**
	 * Listeners are called in the order added, on a copy, so one may remove itself.
	 */
	public void notifyChangeListeners() {
		// Returns early so no event is created when nobody listens.
		if (_changeListeners == null || _changeListeners.isEmpty())
			return;

		ChangeEvent ce = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(_changeListeners))
			listener.stateChanged(ce);
	}
}
