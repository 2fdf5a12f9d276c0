/*
 * Base table model that gives each row cached visibility and lock toggle buttons, while subclasses
 * supply the state and the toggling. Buttons are cached per row item in hash maps, so row types
 * need consistent `equals` and `hashCode`. Clicking a button toggles the item and removes its
 * cached button, so the next resolve builds one from the new state. Changing the filter clears
 * both caches.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.calsatro.d20.LAF;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;
import com.calsatro.lf.table.ButtonizedTableValue;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;

public abstract class FowVizAndLockTableModel<T> extends AbstractTableModelBackedByFilteredList<T>
{
	/**
	 * Visibility buttons keyed by row item; an entry is removed after its toggle and cleared on a
	 * filter change.
	 */
	private final Map<T, ButtonizedTableValue> _buttonsViz = new HashMap<T, ButtonizedTableValue>();
	
	protected final ButtonizedTableValue resolveViz(final T row)
	{
		ButtonizedTableValue button = _buttonsViz.get(row);
		if (null != button)
			return button;

		// The local action captures `row`, so each cached button toggles only its own item.
		class ToggleAction extends AbstractAction
		{
			ToggleAction(boolean visible)
			{
				putValue(SHORT_DESCRIPTION, formatToggleTooltip(visible));
			}

			public void actionPerformed(ActionEvent ae)
			{
				toggleVisibility(row);
				_buttonsViz.remove(row);
			}
		}

		// A visible item gets the "vizHidden" icon with the tooltip for true; a hidden one gets
		// "vizShown" with the tooltip for false.
		button = isItemVisible(row) 
			? new ButtonizedTableValue(LAF.Button.png("vizHidden", new ToggleAction(true)))
			: new ButtonizedTableValue(LAF.Button.png("vizShown" , new ToggleAction(false)));
		_buttonsViz.put(row, button);
		return button;
	}
	
	protected abstract String formatToggleTooltip(boolean visible); 
	
	protected abstract boolean isItemVisible(T item);
	
	protected abstract void toggleVisibility(T item);

	private final Map<T, ButtonizedTableValue> _buttonsLock = new HashMap<T, ButtonizedTableValue>();

	protected final ButtonizedTableValue resolveLock(final T row)
	{
		ButtonizedTableValue button = _buttonsLock.get(row);
		if (null != button)
			return button;

		// The lock state is read once and used for both the icon and the tooltip, so the two
		// match.
		final boolean locked = isItemLocked(row);

		class ToggleAction extends AbstractAction
		{
			ToggleAction(boolean locked)
			{
				putValue(SHORT_DESCRIPTION, locked ? "Locked" : "Unlocked");
			}

			public void actionPerformed(ActionEvent ae)
			{
				toggleLocked(row);
				// The cache entry is dropped after toggling, so the next `resolveLock` shows the
				// new state.
				_buttonsLock.remove(row);
			}
		}

		button = LAF.Button.lock(locked, new ToggleAction(locked));
		_buttonsLock.put(row, button);
		return button;
	}

	protected abstract boolean isItemLocked(T item);
	
	protected abstract void toggleLocked(T item);

	@Override
	public void assignLastKnownFilter(String lastKnownFilter)
	{
		super.assignLastKnownFilter(lastKnownFilter);
		
		// A new filter can change which items are shown, so both caches are emptied.
		clearButtonCaches();
	}

	protected void clearButtonCaches()
	{
		_buttonsViz.clear();
		_buttonsLock.clear();
	}
}
