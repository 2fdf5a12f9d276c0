package com.calsatro.d20.common.target;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.dm.game.ItemInPlay;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the work of a set of selected creatures.
 */
public class MobSelectionModel {
	/**
	 * Any action value other than TOGGLE or APPEND is treated as NORMAL.
	 */
	public static final int NORMAL = 0;
	public static final int TOGGLE = 1;
	public static final int APPEND = 2;

	/**
	 * Holds UIN keys rather than objects, so any object with the same UIN counts as selected.
	 * Insertion order is kept, and the access methods return results in that order.
	 */
	private final LinkedHashSet _selection = new LinkedHashSet();

	/**
	 * Convert a map object into its selection key.
	 * 
	 * @param creature
	 * @return An object which will be added to the selection.
	 */
	private Long makeKey(GenericMapObject creature) {
		return new Long(creature.getUIN());
	}

	/**
	 * Add or remove the given creatures from the selection.
	 * 
	 * @param creatures
	 *            List of creatures
	 * @param action
	 *            Action to perform
	 */
	public void select(List creatures, int action) {
		if (action == TOGGLE) {
			// Each creature is flipped individually, so a creature listed twice ends up unchanged.
			for (Iterator i = creatures.iterator(); i.hasNext();) {
				GenericMapObject creature = (GenericMapObject) i.next();

				if (isSelected(creature))
					deselect(creature);
				else
					select(creature);
			}
		} else if (action == APPEND) {
			select(creatures);
		} else { // NORMAL
			// NORMAL replaces the selection instead of adding to it.
			clear();
			select(creatures);
		}
	}

	/**
	 * Add or remove the given creature from the selection.
	 * 
	 * @param creature
	 * @param action
	 */
	public void select(GenericMapObject creature, int action) {
		if (action == TOGGLE) {
			if (isSelected(creature))
				deselect(creature);
			else
				select(creature);
		} else if (action == APPEND) {
			select(creature);
		} else { // NORMAL
			clear();
			select(creature);
		}
	}

	private void select(List creatures) {
		for (Iterator i = creatures.iterator(); i.hasNext();)
			select((GenericMapObject) i.next());
	}

	private void select(GenericMapObject creature) {
		_selection.add(makeKey(creature));
	}

	public void deselect(GenericMapObject creature) {
		_selection.remove(makeKey(creature));
	}

	public boolean isSelected(GenericMapObject creature) {
		return _selection.contains(makeKey(creature));
	}

	public void clear() {
		_selection.clear();
	}

	public int size() {
		return _selection.size();
	}

	/**
	 * Clear the selection, and replace with only the new selected items.
	 * 
	 * @param selected
	 *            New selection
	 */
	public void selectOnly(List<? extends GenericMapObject> selected) {
		clear();
		select(selected);
	}

	/**
	 * Validate all selected items to ensure that they are still within the game.
	 */
	public void validate(List creatures) {
		// Drops selected keys whose UIN is not among the given objects. Entries that are not map
		// objects are ignored.
		HashSet available = new HashSet(creatures.size());

		for (Iterator i = creatures.iterator(); i.hasNext();) {
			Object ctr = i.next();

			try {
				GenericMapObject creature = (GenericMapObject) ctr;
				available.add(makeKey(creature));
			} catch (Exception e) {
				// Skip
			}
		}


		for (Iterator i = _selection.iterator(); i.hasNext();) {
			Object key = i.next();

			if (!available.contains(key))
				i.remove();
		}
	}

	/**
	 * Get the selection action from a <code>MouseEvent</code>.
	 * 
	 * @param me
	 *            <code>MouseEvent</code> which provided selection modifiers
	 * @return The constant representing the selection action expressed by the
	 *         modifiers. <br>
	 *         Keys:
	 *         <ul>
	 *         <li>No Modifiers: <code>0 = NORMAL</code></li>
	 *         <li><code>CTRL</code>: <code>1 = TOGGLE</code></li>
	 *         <li><code>SHIFT</code>: <code>2 = APPEND</code></li>
	 *         </ul>
	 */
	public static int resolveSelectionAction(MouseEvent me) {
		// When both Ctrl and Shift are held, Ctrl wins.
		if (me.isControlDown())
			return TOGGLE;
		else if (me.isShiftDown())
			return APPEND;
		else
			return NORMAL;
	}

	/**
	 * Get all selected creatures found in the game.
	 * 
	 * @return A list of <code>GenericCreatureModel</code> objects.
	 */
	public ArrayList<GenericCreatureModel> accessSelectedCreatures(GenericInitModel game) {
		ArrayList<GenericCreatureModel> creatures = new ArrayList<GenericCreatureModel>();

		for (Iterator i = _selection.iterator(); i.hasNext();) {
			Long UIN = (Long) i.next();

			// A UIN missing from the game is logged and skipped, but it stays in the selection.
			GenericCreatureModel creature = game.accessCreatureByUIN(UIN.longValue());
			if (creature != null)
				creatures.add(creature);
			else
				LoggingManager.info(MobSelectionModel.class, "Creature in selection model not found in game: " + UIN);
		}

		return creatures;
	}

	/**
	 * Get all selected Items among the relevant items.
	 * 
	 * @return The relevant items that are selected, in selection order.
	 */
	public ArrayList accessSelectedItems(List relevantItems) {
		Map relevant = new HashMap(relevantItems.size());
		for (Iterator i = relevantItems.iterator(); i.hasNext();) {
			ItemInPlay item = (ItemInPlay) i.next();

			relevant.put(item.getMapUIN(), item);
		}

		ArrayList items = new ArrayList();

		// Selection keys that do not match any of relevantItems, such as selected creatures, are
		// logged and skipped.
		for (Iterator i = _selection.iterator(); i.hasNext();) {
			Long UIN = (Long) i.next();

			ItemInPlay item = (ItemInPlay) relevant.get(UIN);
			if (item != null)
				items.add(item);
			else
				LoggingManager.severe(MobSelectionModel.class, "Item not found: " + UIN);
		}

		return items;
	}
}
