/*
 * Fans a target out to registered listeners. Triggers added through addTrigger, and any submenus
 * added with addListener, each receive every target assigned to the menu, which keeps their
 * enabled state current.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;
import com.calsatro.d20.common.target.TargetsMultipleCreatures;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Base of the creature menus. The creatures a menu acts on are handed to every trigger and
 * submenu registered with it, so each entry works on the current targets.
 */
public abstract class Menu_Creature_Abstract implements TargetsMultipleCreatures {
	private final AbstractApp _app;

	private final List<TargetsMultipleCreatures> _listeners = new ArrayList<TargetsMultipleCreatures>();

	public Menu_Creature_Abstract(AbstractApp app) {
		_app = app;
	}

	protected final AbstractApp accessApp() {
		return _app;
	}

	public final void addListener(TargetsMultipleCreatures listener) {
		// Duplicates, judged by equals, are ignored, so one listener never receives the same
		// target twice.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public final void removeListener(TargetsMultipleCreatures listener) {
		_listeners.remove(listener);
	}

	/**
	 * Registers the trigger and returns a menu item for it.
	 */
	protected final JMenuItem addTrigger(CreatureTrigger_Abstract trigger) {
		addListener(trigger);
		// The item is built on the trigger's shared action, so its enabled state follows the
		// trigger.
		return D20LF.Mn.menuItem(trigger.spawnAction());
	}

	@Override
	public void assignTarget(Target_MultipleCreatureInPlay target) {
		// Iterates over a copy so a listener may add or remove listeners while being notified
		// without a ConcurrentModificationException.
		for (TargetsMultipleCreatures listener : new ArrayList<TargetsMultipleCreatures>(_listeners))
			listener.assignTarget(target);
	}

	public final void assignTarget(AbstractCreatureInPlay creature) {
		// A single creature is wrapped in a one-element target and sent through the same path.
		assignTarget(new Target_MultipleCreatureInPlay(new AbstractCreatureInPlay[] { creature }));
	}
}
