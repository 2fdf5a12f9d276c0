/*
 * Wraps a Swing action around a creature action. A menu passes a target set in through
 * assignTarget, which recomputes whether the action is enabled from the number of creatures the
 * target resolves to. A click reads the targets again, checks the same count limit and calls the
 * subclass's trigger. Failures in trigger are logged and shown to the user as an error dialog
 * instead of leaving the Swing event handler.
 */
package com.calsatro.d20.common.creature.menu;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;
import com.calsatro.d20.common.target.TargetsMultipleCreatures;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * One entry of a creature menu, acting on the creatures its menu targets. By default it acts on
 * one creature and is disabled for more; assignMaxTargetsToCeiling lets it act on any number.
 */
public abstract class CreatureTrigger_Abstract implements TargetsMultipleCreatures {
	private final AbstractApp _app;

	/**
	 * The single action instance handed out by spawnAction, so enabling, renaming and key changes
	 * show in every menu item built on it at once.
	 */
	private final TriggerAction _action;

	/**
	 * Upper bound on how many resolved targets keep the action enabled; with the default of 1, a
	 * selection of two creatures disables it.
	 */
	private int _maxTargets = 1;

	/**
	 * Null until the first assignTarget; accessTargets treats null as no creatures.
	 */
	private Target_MultipleCreatureInPlay _target;

	public CreatureTrigger_Abstract(String name, AbstractApp app) {
		this(name, (KeyStroke) null, app);
	}

	public CreatureTrigger_Abstract(String name, KeyStroke hotkey, AbstractApp app) {
		_app = app;
		_action = new TriggerAction(name);
		// A null hotkey leaves ACCELERATOR_KEY unset rather than storing null in it.
		if (hotkey != null)
			_action.putValue(Action.ACCELERATOR_KEY, hotkey);
	}

	/**
	 * The key is the menu mnemonic, a key code; -1 for none.
	 */
	public CreatureTrigger_Abstract(String name, int mnemonic, AbstractApp app) {
		this(name, (KeyStroke) null, app);
		// A negative code such as -1 leaves MNEMONIC_KEY unset, so the entry has no mnemonic.
		if (mnemonic >= 0)
			_action.putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	protected final AbstractApp accessApp() {
		return _app;
	}

	protected final void assignMaxTargetsToCeiling() {
		// The enabled state is recomputed at once, so a target already assigned with, say, three
		// creatures enables the action without waiting for the next assignTarget.
		_maxTargets = Integer.MAX_VALUE;
		updateEnabled();
	}

	/**
	 * Replaces the mnemonic of the menu entry with the character's key.
	 */
	protected final void overrideAccelerator(char accelerator) {
		// getExtendedKeyCodeForChar gives a key code for characters beyond the basic VK_ constants
		// as well.
		_action.putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(accelerator));
	}

	public final Action spawnAction() {
		return _action;
	}

	/**
	 * The entry's text, which may change after the menu is built.
	 */
	protected final void rename(String name) {
		_action.putValue(Action.NAME, name);
	}

	@Override
	public void assignTarget(Target_MultipleCreatureInPlay target) {
		_target = target;
		updateEnabled();
	}

	/**
	 * Resolves the targets against the app on every call, so the count reflects the current game
	 * state; a null target or a null result both become an empty array, so callers only ever check
	 * the length.
	 */
	private AbstractCreatureInPlay[] accessTargets() {
		if (_target == null)
			return new AbstractCreatureInPlay[0];
		AbstractCreatureInPlay[] targets = _target.accessTargets(_app);
		return targets == null ? new AbstractCreatureInPlay[0] : targets;
	}

	private void updateEnabled() {
		int count = accessTargets().length;
		// Zero targets always disables; with the default maximum of 1, counts 0 and 2 disable and
		// only 1 enables.
		_action.setEnabled(count > 0 && count <= _maxTargets);
	}

	/**
	 * Acts on the targets, at least one and no more than allowed.
	 */
	protected abstract void trigger(AbstractCreatureInPlay[] targetedCreatures);

	private class TriggerAction extends AbstractAction {
		private TriggerAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Targets are resolved again on click because they may have changed since the last
			// enable check; the same bounds guarantee trigger its precondition.
			AbstractCreatureInPlay[] targets = accessTargets();
			if (targets.length == 0 || targets.length > _maxTargets)
				return;
			try {
				trigger(targets);
			} catch (Exception e) {
				LoggingManager.severe(CreatureTrigger_Abstract.class, "Failed to " + getValue(NAME), e);
				D20LF.Dlg.showError(null, "Unable to " + getValue(NAME) + ": " + e.getMessage());
			}
		}
	}
}
