/*
 * Binds an action to a key, matched either by key code or by a case-insensitive character,
 * together with exact Alt, Ctrl and Shift states. tryToTrigger compares a key event and the
 * current modifiers with the binding and, on a match, calls the subclass's trigger; forceTrigger
 * calls trigger without any check. Every public constructor funnels into the private one, which
 * upper-cases the character.
 */
package com.calsatro.d20.common.event;

import com.evrenix.util.LoggingManager;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractKeyTrigger {

	private final int _code;

	private final char _key;

	private final boolean _onAlt, _onCtrl, _onShift;

	public AbstractKeyTrigger(KeyStroke key) {
		// Only the KeyStroke's key code and modifier masks are kept; the character is left as
		// '\0'.
		this(key.getKeyCode(), '\0', isOn(key, KeyEvent.ALT_DOWN_MASK),
				isOn(key, KeyEvent.CTRL_DOWN_MASK), isOn(key, KeyEvent.SHIFT_DOWN_MASK));
	}

	private static boolean isOn(KeyStroke key, int mask) {
		// All bits of the mask must be present in the stroke's modifiers.
		return (key.getModifiers() & mask) == mask;
	}

	public AbstractKeyTrigger(int code) {
		this(code, '\0', false, false, false);
	}

	public AbstractKeyTrigger(int code, boolean onAlt, boolean onCtrl, boolean onShift) {
		this(code, '\0', onAlt, onCtrl, onShift);
	}

	public AbstractKeyTrigger(int code, boolean onCtrl) {
		this(code, '\0', false, onCtrl, false);
	}

	public AbstractKeyTrigger(char key) {
		this(key, false, false, false);
	}

	public AbstractKeyTrigger(char key, boolean onAlt, boolean onCtrl, boolean onShift) {
		// Character bindings use code 0, so matching falls through to the character comparison.
		this(0, key, onAlt, onCtrl, onShift);
	}

	private AbstractKeyTrigger(int code, char key, boolean onAlt, boolean onCtrl, boolean onShift) {
		_code = code;
		_key = Character.toUpperCase(key);
		_onAlt = onAlt;
		_onCtrl = onCtrl;
		_onShift = onShift;
	}

	public final int getCode() {
		return _code;
	}

	public final boolean tryToTrigger(KeyEvent ke, boolean onAlt, boolean onCtrl, boolean onShift) {

		// Modifiers must match exactly, so a Ctrl-only trigger does not fire on Ctrl-Shift.
		if (_onAlt != onAlt)
			return false;
		if (_onCtrl != onCtrl)
			return false;
		if (_onShift != onShift)
			return false;

		// A match on either the key code or the upper-cased character is enough; code bindings
		// carry '\0' as their character and character bindings carry 0 as their code.
		if (ke.getKeyCode() != _code)
			if (Character.toUpperCase(ke.getKeyChar()) != _key)
				return false;

		LoggingManager.debug(AbstractKeyTrigger.class, "Triggered code: " + _code + ", key: " + _key);
		trigger();

		return true;
	}

	protected abstract void trigger();

	public final void forceTrigger() {
		trigger();
	}

	public final char getKey() {
		return _key;
	}

	@Override
	public boolean equals(Object o) {
		AbstractKeyTrigger other = (AbstractKeyTrigger) o;
		if (_code != other._code)
			return false;
		if (_key != other._key)
			return false;
		if (_onAlt != other._onAlt)
			return false;
		if (_onCtrl != other._onCtrl)
			return false;
		if (_onShift != other._onShift)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only on the character, which equal triggers always share; every code binding
		// therefore hashes to 0.
		return _key;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (_onAlt)
			buf.append("Alt-");
		if (_onCtrl)
			buf.append("Ctrl-");
		if (_onShift)
			buf.append("Shift-");
		// Example: a Ctrl binding of code 65 prints as "Ctrl-65|" followed by its '\0' character.
		buf.append(_code);
		buf.append('|');
		buf.append(_key);
		return buf.toString();
	}
}
