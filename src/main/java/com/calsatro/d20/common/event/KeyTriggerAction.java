/*
 * Adapts an AbstractKeyTrigger to a Swing action: performing the action defers the trigger's
 * forceTrigger to a later turn of the event dispatch thread and logs any exception it throws
 * there. Optionally registers an accelerator built from a character and an Alt flag.
 */
package com.calsatro.d20.common.event;

import com.evrenix.util.LoggingManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeyTriggerAction extends AbstractAction {

	private AbstractKeyTrigger _trigger;

	public KeyTriggerAction(String name, AbstractKeyTrigger trigger) {
		super(name);
		_trigger = trigger;
	}

	public KeyTriggerAction(String name, char key, AbstractKeyTrigger trigger, boolean hasHotkey) {
		this(name, key, trigger, hasHotkey, false);
	}

	public KeyTriggerAction(String name, char key, AbstractKeyTrigger trigger, boolean hasHotkey, boolean onAlt) {
		this(name, trigger);
		if (hasHotkey) {
			int modifiers = onAlt ? KeyEvent.ALT_DOWN_MASK : 0;
			// The character is mapped to an extended key code, so 'a' with Alt set yields an Alt-A
			// accelerator; without Alt no modifiers are required.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(key), modifiers));
		}

	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					_trigger.forceTrigger();
				} catch (Exception e) {
					LoggingManager.severe(KeyTriggerAction.class, "Unexpected exception", e);
				}
			}
		});
	}
}
