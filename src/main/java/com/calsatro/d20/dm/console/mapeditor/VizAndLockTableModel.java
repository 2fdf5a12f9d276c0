/*
 * Provides table models whose rows carry a visibility button and a lock button, leaving the state
 * checks and toggles to subclasses through the abstract hooks. Each button is built once per row
 * object and kept in a map. Clicking one runs the subclass toggle and evicts that row's entry, so
 * the next lookup rebuilds it from the new state. Setting a new filter clears both maps.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.calsatro.d20.LAF;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;
import com.calsatro.lf.table.ButtonizedTableValue;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class VizAndLockTableModel<T> extends AbstractTableModelBackedByFilteredList<T> {

	/**
	 * Keyed by the row object itself, so rows need consistent equals and hashCode for lookups to
	 * find cached buttons.
	 */
	private final Map<T, ButtonizedTableValue> _buttonsViz, _buttonsLock;

	public VizAndLockTableModel() {
		super();
		_buttonsViz = new HashMap<T, ButtonizedTableValue>();
		_buttonsLock = new HashMap<T, ButtonizedTableValue>();
	}

	final protected ButtonizedTableValue resolveViz(final T row) {
		final ButtonizedTableValue cached = _buttonsViz.get(row);
		if (null != cached)
			return cached;

		class ToggleAction extends AbstractAction {
			ToggleAction(boolean visible) {
				this.putValue(Action.SHORT_DESCRIPTION, formatToggleTooltip(visible));
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				toggleVisibility(row);
				_buttonsViz.remove(row);
			}
		};

		// The icon and tooltip are fixed when the button is built. A visible row gets "vizShown"
		// with the tooltip for true, and a hidden row gets "vizHidden" with the tooltip for false.
		final ButtonizedTableValue button = isItemVisible(row)
				? new ButtonizedTableValue(LAF.Button.png("vizShown", new ToggleAction(true)))
			: new ButtonizedTableValue(LAF.Button.png("vizHidden", new ToggleAction(false)));
		_buttonsViz.put(row, button);
		return button;
	}

	protected abstract String formatToggleTooltip(boolean visible);

	protected abstract boolean isItemVisible(T item);

	protected abstract void toggleVisibility(T item);

	final protected ButtonizedTableValue resolveLock(final T row) {
		final ButtonizedTableValue cached = _buttonsLock.get(row);
		if (null != cached)
			return cached;

		// Read once and used for both the lock icon and the tooltip, so the two agree.
		final boolean locked = isItemLocked(row);
		class ToggleAction extends AbstractAction {
			ToggleAction(boolean locked) {
				this.putValue(Action.SHORT_DESCRIPTION, locked ? "Locked" : "Unlocked");
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				toggleLocked(row);
				_buttonsLock.remove(row);
			}
		};

		final ButtonizedTableValue button = LAF.Button.lock(locked, new ToggleAction(locked));
		_buttonsLock.put(row, button);
		return button;
	}

	protected abstract boolean isItemLocked(T item);

	protected abstract void toggleLocked(T item);

	@Override
	public void assignLastKnownFilter(String lastKnownFilter) {
		super.assignLastKnownFilter(lastKnownFilter);
		// Buttons are dropped after a filter change, so rows shown next get buttons built from
		// their current state.
		clearButtonCaches();
	}

	protected void clearButtonCaches(){
		_buttonsViz.clear();
		_buttonsLock.clear();
	}
}
