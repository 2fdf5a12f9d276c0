/*
 * Base for creature console tabs. It keeps the app and creature the console assigns, both null
 * until assignApp and assignCreature are called. Subclasses supply a name, content and refresh,
 * and read the creature through accessCreature. By default a tab gives no focus target and shows a
 * 16 by 16 yellow triangle icon.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.tabbed.IconicTabbedContentProvider;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class CreatureTab_Abstract implements IconicTabbedContentProvider {
	private AbstractApp _app;

	public void assignApp(final AbstractApp app) {
		_app = app;
	}

	public AbstractApp accessApp() {
		return _app;
	}

	private GenericCreatureModel _creature;

	public void assignCreature(final GenericCreatureModel creature) {
		_creature = creature;
	}

	public GenericCreatureModel accessCreature() {
		return _creature;
	}

	public abstract String declareName();

	public AbstractCreatureInPlay provideCreature() {
		// The cast throws ClassCastException if the assigned model is not an
		// AbstractCreatureInPlay.
		return (AbstractCreatureInPlay) _creature;
	}

	public abstract void refresh();

	public JComponent declareInitialFocus() {
		return null;
	}
	
	public Icon declareIcon(){
		return IconFactory.newTriangleIcon_S(new Dimension(16,16), Color.YELLOW);
	}
	public void dismissContent(){
		//NOOP
	}
}
