/*
 * Keeps the game log's entries in one list guarded by that list's own monitor, and tells observers
 * of each change on the AWT event thread. addEntry, restoreEntries and clear change the list under
 * the lock, then call fireChanged outside it. fireChanged passes the new entry, or null when the
 * whole list changed. Readers get the size, the last entry or a snapshot copy under the same lock.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.AbstractApp;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * The entries of the game log in the order they were added. Observers, the log panes, are told of
 * each new entry on the event thread, with the entry as the argument.
 */
public class GameLog extends Observable {

	private final AbstractApp<?> _app;

	private final List<GameLogEntry> _entries = new ArrayList<GameLogEntry>();

	/**
	 * Tracks the newest entry. restoreEntries fills it only while it is still null, and clear
	 * resets it.
	 */
	private GameLogEntry _lastEntryAdded = null;

	public GameLog(AbstractApp<?> app) {
		_app = app;
	}

	public final AbstractApp<?> accessApp() {
		return _app;
	}

	/**
	 * A null entry is ignored.
	 */
	public void addEntry(GameLogEntry entry) {
		if (null == entry)
			return;
		synchronized (_entries) {
			_entries.add(entry);
			_lastEntryAdded = entry;
		}
		// Called after the lock is released, so observers never run while it is held.
		fireChanged(entry);
	}

	/**
	 * Puts back entries read from storage ahead of any added since, and tells the observers once.
	 */
	public void restoreEntries(Collection<GameLogEntry> entries) {
		synchronized (_entries) {
			_entries.addAll(0, entries);
			// The restored entries now fill the list from index 0. When nothing was added since,
			// the list's last element is the newest entry; e.g. 3 restored entries and none added
			// give index 2.
			if (null == _lastEntryAdded && !_entries.isEmpty())
				_lastEntryAdded = _entries.get(_entries.size() - 1);
		}
		fireChanged(null);
	}

	/**
	 * A copy, so the caller may walk it while entries are being added.
	 */
	public List<GameLogEntry> accessEntries() {
		synchronized (_entries) {
			return Collections.unmodifiableList(new ArrayList<GameLogEntry>(_entries));
		}
	}

	public GameLogEntry getLastEntryAdded() {
		synchronized (_entries) {
			return _lastEntryAdded;
		}
	}

	public int size() {
		synchronized (_entries) {
			return _entries.size();
		}
	}

	public void clear() {
		synchronized (_entries) {
			_entries.clear();
			_lastEntryAdded = null;
		}
		fireChanged(null);
	}

	private void fireChanged(final GameLogEntry entry) {
		// Observable notifies only after setChanged and clears the flag afterwards, so both calls
		// run together. Off the event thread the pair is queued with invokeLater, so observers are
		// always told on the event thread.
		if (EventQueue.isDispatchThread()) {
			setChanged();
			notifyObservers(entry);
		} else {
			EventQueue.invokeLater(() -> {
				setChanged();
				notifyObservers(entry);
			});
		}
	}
}
