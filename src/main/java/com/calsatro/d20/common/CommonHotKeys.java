/*
 * Holds the fixed KeyStroke bindings as constants grouped into nested interfaces, one per area of
 * the interface, each built with the normal, onCtrl and onAlt helpers of CommonKeyboardShortcuts.
 * Interface fields are implicitly public, static and final, so each binding is created once when
 * its interface is initialized. One key may appear in several groups, such as Space for NEXT_INIT
 * or the bracket keys for rotation, and within one group a letter can be reused with a different
 * modifier, as S for SPELL and Ctrl+S for ROLL_SR.
 */
package com.calsatro.d20.common;

import static com.calsatro.d20.common.CommonKeyboardShortcuts.normal;
import static com.calsatro.d20.common.CommonKeyboardShortcuts.onAlt;
import static com.calsatro.d20.common.CommonKeyboardShortcuts.onCtrl;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Defines all permanently bound hotkeys, by category.
 * 
 * <br><br>
 * Defined categories include:
 * <ul>
 * <li>{@link CommonHotKeys.Gump}
 * <li>{@link CommonHotKeys.Map}
 * <li>{@link CommonHotKeys.Creature}
 * </ul>
 * */
public interface CommonHotKeys {
	/**
	 * F1 with no modifier; CommonKeyboardShortcuts.apply registers it to launch web help for the
	 * tabletop.
	 */
	public KeyStroke WEB_HELP = normal(KeyEvent.VK_F1);

	public int NO_KEY_BIND = -1;

	public interface Gump {
		/**
		 * Ctrl chords that CommonKeyboardShortcuts.apply binds to toggle panels; NEXT_INIT is not
		 * among the bindings apply registers.
		 */
		public KeyStroke 
			CORE_DICE = onCtrl(KeyEvent.VK_D),
			GAME_LOG = onCtrl(KeyEvent.VK_G),
			GAME_TOOLS = onCtrl(KeyEvent.VK_T),
			OPTIONS = onCtrl(KeyEvent.VK_O),
			ROSTER = onCtrl(KeyEvent.VK_R),
			MINI = onCtrl(KeyEvent.VK_I),
			NEXT_INIT = normal(KeyEvent.VK_SPACE);
	}

	public interface Map {
		/**
		 * Grid and ruler toggles use Alt while ping uses Ctrl, so Alt+G does not collide with
		 * Ctrl+G for the game log.
		 */
		public KeyStroke 
			TOGGLE_GRID = onAlt(KeyEvent.VK_G),
			TOGGLE_PING = onCtrl(KeyEvent.VK_P),
			TOGGLE_RULER = onAlt(KeyEvent.VK_R),
			ZOOM_IN = normal(KeyEvent.VK_EQUALS),
			ZOOM_OUT = normal(KeyEvent.VK_MINUS),
			ZOOM_TO_SCALE = normal(KeyEvent.VK_F7),
			FULLSCREEN = normal(KeyEvent.VK_F8),
			NEXT_INIT = normal(KeyEvent.VK_SPACE),
			PAN_LEFT = normal(KeyEvent.VK_LEFT),
			PAN_RIGHT = normal(KeyEvent.VK_RIGHT),
			PAN_UP = normal(KeyEvent.VK_UP),
			PAN_DOWN = normal(KeyEvent.VK_DOWN);
	}
	
	/**
	 * Binding for Creature hotkeys when displayed on Marker.
	 * */
	public interface Marker {
		public KeyStroke 
			ROTATE_CLOCKWISE = normal(KeyEvent.VK_CLOSE_BRACKET),
			ROTATE_COUNTERCLOCKWISE = normal(KeyEvent.VK_OPEN_BRACKET);
	}

	public interface Creature {
		/**
		 * A bare letter and its Ctrl or Alt form are distinct strokes, so plain R (SAVE_REF)
		 * differs from Ctrl+R (Gump.ROSTER), and Alt+P (DROP_ITEM) from plain P (PICKUP_ITEM).
		 */
		public KeyStroke 
			ATTACK = normal(KeyEvent.VK_A),
			QUICK_ATTACK = normal(KeyEvent.VK_Q),
			SKILL = normal(KeyEvent.VK_K),
			SPELL = normal(KeyEvent.VK_S),
			FEATURE = normal(KeyEvent.VK_B),
			SAVE_STR = normal(KeyEvent.VK_1),
			SAVE_DEX = normal(KeyEvent.VK_2),
			SAVE_CON = normal(KeyEvent.VK_3),
			SAVE_INT = normal(KeyEvent.VK_4),
			SAVE_WIS = normal(KeyEvent.VK_5),
			SAVE_CHA = normal(KeyEvent.VK_6),
			SAVE_NUM7 = normal(KeyEvent.VK_7),
			SAVE_NUM8 = normal(KeyEvent.VK_8),
			SAVE_NUM9 = normal(KeyEvent.VK_9),
			SAVE_NUM0 = normal(KeyEvent.VK_0),
			SAVE_FORT = normal(KeyEvent.VK_F),
			SAVE_REF = normal(KeyEvent.VK_R),
			SAVE_WILL = normal(KeyEvent.VK_W),
			ROLL_SR = onCtrl(KeyEvent.VK_S),
			EDIT_OR_VIEW = normal(KeyEvent.VK_E),
			CUSTOM_SHEET = onAlt(KeyEvent.VK_E),
			ROLL_DICE_AS = normal(KeyEvent.VK_Y),
			ROTATE_CLOCKWISE = normal(KeyEvent.VK_CLOSE_BRACKET),
			ROTATE_COUNTERCLOCKWISE = normal(KeyEvent.VK_OPEN_BRACKET),
			TALK = normal(KeyEvent.VK_T),
			PICKUP_ITEM = normal(KeyEvent.VK_P),
			DROP_ITEM = onAlt(KeyEvent.VK_P),
			TOGGLE_LIGHT = normal(KeyEvent.VK_L),
			FAST_SKILL_1 = normal(KeyEvent.VK_COMMA),
			FAST_SKILL_2 = normal(KeyEvent.VK_PERIOD),
			FAST_SKILL_3 = normal(KeyEvent.VK_SLASH),
			PASS_SKILL_1 = onCtrl(KeyEvent.VK_COMMA),
			PASS_SKILL_2 = onCtrl(KeyEvent.VK_PERIOD),
			PASS_SKILL_3 = onCtrl(KeyEvent.VK_SLASH),
			NEXT_INIT = normal(KeyEvent.VK_SPACE);
	}
}
