/*
 * A base class for creature menus on the DM side. Its constructor registers a listener that stores
 * the latest multi-creature target, then builds a JMenu named by declareName from the items
 * returned by buildItems, turning null items into separators. declareName and buildItems run
 * during this base constructor, before the subclass's own field initializers, so they cannot rely
 * on those fields.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.creature.menu.Menu_Creature_Abstract;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;
import com.calsatro.d20.common.target.TargetsMultipleCreatures;
import com.calsatro.d20.dm.DM;

import java.awt.Component;

import javax.swing.JMenu;

public abstract class JudgeMenu_Creature_Abstract extends Menu_Creature_Abstract {
	public JudgeMenu_Creature_Abstract(DM dm) {
		super(dm);

		initialize();
	}

	private Target_MultipleCreatureInPlay _target;
	private JMenu _menu;
	
	private void initialize() {
		addListener(new TargetUpdater());
		Component[] items = buildItems();

		_menu = new JMenu(declareName());

		// null entries become separators
		for (int i = 0; i < items.length; i++) {
			if (null != items[i])
				_menu.add(items[i]);
			else
				_menu.addSeparator();
		}
	}

	protected abstract String declareName();
	
	protected abstract Component[] buildItems();

	/**
	 * The cast relies on the app passed to super being the DM that was given.
	 */
	protected final DM accessDM() {
		return (DM) accessApp();
	}
	
	public final JMenu accessMenu() {
		return _menu;
	}

	private class TargetUpdater implements TargetsMultipleCreatures {
		@Override
		public void assignTarget(Target_MultipleCreatureInPlay target) {
			_target = target;
		}
	}

	/**
	 * Returns null until the listener has received its first target.
	 */
	protected final Target_MultipleCreatureInPlay accessTarget() {
		return _target;
	}

}
