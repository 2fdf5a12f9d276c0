/*
 * Base for menus that act on exactly one creature. assignTarget resolves the target through the
 * app; with exactly one creature it enables the menu and hands that creature to updateMenu, and
 * otherwise it disables the menu.
 */
package com.calsatro.d20.common.creature.menu;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;
import com.calsatro.d20.common.target.TargetsMultipleCreatures;

import javax.swing.JMenu;

import org.apache.logging.log4j.Logger;

public abstract class Menu_SingleCreature_Abstract<A extends AbstractApp<?>, C extends AbstractCreatureInPlay> 
extends JMenu 
implements TargetsMultipleCreatures {

	private static final long serialVersionUID = 248461289850493288L;
	
	private static final Logger lg = LoggingManager.getLogger(Menu_SingleCreature_Abstract.class);

	private final A _app;
	
	public Menu_SingleCreature_Abstract(String title, A app) {
		super(title);
		_app = app;
	}
	
	protected final A peekApp() {
		return _app;
	}
	
	@Override
	public final void assignTarget(Target_MultipleCreatureInPlay target) {
		try {
			AbstractCreatureInPlay[] creatures = target.accessTargets(_app);
			// Zero or several creatures disable the menu but leave its old entries in place; the
			// unchecked cast relies on the app returning creatures of type C.
			if( creatures.length == 1 ) {
				setEnabled(true);
				@SuppressWarnings("unchecked")
				C ctr = (C) creatures[0];
				updateMenu(ctr);
			}else {
				setEnabled(false);
			}
		}catch(Exception e) {
			lg.error("Failed to update for target: " + target, e);
		}
	}

	protected abstract void updateMenu(C ctr);
}
