/*
 * Defines the judge's keyboard bindings as Swing KeyStroke constants, built with the
 * CommonKeyboardShortcuts helpers that attach no modifier, Alt, Shift or Ctrl to a key code. The
 * constants are grouped into nested Creature, Map and Gump interfaces. Their fields are implicitly
 * public, static and final, so callers write JudgeHotKeys.Map.CLOSE and the like.
 * JudgeKeyboardShortcuts reads a subset of them and registers a trigger for each. The same base
 * key can appear more than once here because a KeyStroke with a different modifier is a different
 * binding.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.common.CommonKeyboardShortcuts;

import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * Key strokes for judge-side actions. The top-level keys, Map.BROADCAST, the two fog toggles
 * and the Gump keys are bound in JudgeKeyboardShortcuts.
 */
public interface JudgeHotKeys {

	/**
	 * F3 sends the common data sync and the game state without the map, unlike Map.BROADCAST on
	 * F2, which also sends the map.
	 */
	public static final KeyStroke BROADCAST_GAME = CommonKeyboardShortcuts.normal(KeyEvent.VK_F3);

	/**
	 * F4 flips the "useCupHolder" preference and the judge's paused state in
	 * JudgeKeyboardShortcuts, and pressing it again undoes the pause.
	 */
	public static final KeyStroke PAUSE_UPDATES = CommonKeyboardShortcuts.normal(KeyEvent.VK_F4);

	public static final KeyStroke QUICK_FOW = CommonKeyboardShortcuts.normal(KeyEvent.VK_F5);

	public static final KeyStroke QUICK_SCALE = CommonKeyboardShortcuts.normal(KeyEvent.VK_F6);

	public static final KeyStroke QUICK_SAVE = CommonKeyboardShortcuts.normal(KeyEvent.VK_F9);

	public static final KeyStroke QUICK_SAVE_MAP = CommonKeyboardShortcuts.normal(KeyEvent.VK_F10);

	/**
	 * Per-creature actions. Several letters here come back elsewhere with a modifier, and the
	 * modifier keeps the strokes apart: plain U is STATUS while Ctrl+U is Gump.LIBRARY_RULES, and
	 * plain M is MOVE_TO while Ctrl+M is Gump.DOWNLOADS.
	 */
	interface Creature {
		public static final KeyStroke STATUS = CommonKeyboardShortcuts.normal(KeyEvent.VK_U);

		public static final KeyStroke DAMAGE = CommonKeyboardShortcuts.normal(KeyEvent.VK_D);

		public static final KeyStroke HEAL = CommonKeyboardShortcuts.normal(KeyEvent.VK_H);

		public static final KeyStroke EFFECT = CommonKeyboardShortcuts.normal(KeyEvent.VK_X);

		public static final KeyStroke VISIBILITY = CommonKeyboardShortcuts.normal(KeyEvent.VK_V);

		public static final KeyStroke OWNER = CommonKeyboardShortcuts.normal(KeyEvent.VK_O);

		public static final KeyStroke TEAMS = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_T);

		public static final KeyStroke CLONE = CommonKeyboardShortcuts.normal(KeyEvent.VK_C);

		public static final KeyStroke REDUCE = CommonKeyboardShortcuts.onShift(KeyEvent.VK_OPEN_BRACKET);

		public static final KeyStroke ENLARGE = CommonKeyboardShortcuts.onShift(KeyEvent.VK_CLOSE_BRACKET);

		public static final KeyStroke SINK = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_MINUS);

		public static final KeyStroke RAISE = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_EQUALS);

		public static final KeyStroke MOVE_TO = CommonKeyboardShortcuts.normal(KeyEvent.VK_M);

		public static final KeyStroke TO_LIMBO = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_B);// for "Banish"

		public static final KeyStroke INITIATIVE_ENTER = CommonKeyboardShortcuts.normal(KeyEvent.VK_I);

		public static final KeyStroke INITIATIVE_LEAVE = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_I);

		public static final KeyStroke DELETE = CommonKeyboardShortcuts.normal(KeyEvent.VK_DELETE);

		public static final KeyStroke DELETE_PASSIVE = CommonKeyboardShortcuts.normal(KeyEvent.VK_END);

		public static final KeyStroke GO_NOW = CommonKeyboardShortcuts.normal(KeyEvent.VK_G);

		public static final KeyStroke TOP_LABEL = CommonKeyboardShortcuts.normal(KeyEvent.VK_PAGE_UP);

		public static final KeyStroke BOTTOM_LABEL = CommonKeyboardShortcuts.normal(KeyEvent.VK_PAGE_DOWN);

		/**
		 * The four rest variants all use Alt and differ only by letter: A, S, H and F.
		 */
		public static final KeyStroke REST_ALL = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_A);

		public static final KeyStroke REST_SPELLS = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_S);

		public static final KeyStroke REST_HP = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_H);

		public static final KeyStroke REST_FEATURES = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_F);
	}

	/**
	 * Map-level actions. JudgeKeyboardShortcuts registers four of them: BROADCAST (F2) broadcasts
	 * the game and map, CLOSE (F11) closes the current map, TOGGLE_FOW (Alt+W) toggles the map
	 * view mask and TOGGLE_PC_FOW (Alt+Q) toggles the PC mask.
	 */
	interface Map {
		public static final KeyStroke BROADCAST = CommonKeyboardShortcuts.normal(KeyEvent.VK_F2);

		public static final KeyStroke CLOSE = CommonKeyboardShortcuts.normal(KeyEvent.VK_F11);

		public static final KeyStroke TOGGLE_NEGATIVE_SPACE = CommonKeyboardShortcuts.normal(KeyEvent.VK_N);

		public static final KeyStroke TOGGLE_FOW = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_W);

		public static final KeyStroke TOGGLE_PC_FOW = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_Q);

		public static final KeyStroke TOGGLE_VISIBILITY_MODE = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_V);

		public static final KeyStroke TOGGLE_COMBAT = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_F);

		public static final KeyStroke TOGGLE_SHOW_ROLLS = CommonKeyboardShortcuts.onAlt(KeyEvent.VK_SLASH);

	}

	/**
	 * Keys that show or hide gump windows. Every one uses Ctrl, and
	 * JudgeKeyboardShortcuts.apply_gumps binds them together in one pass.
	 */
	interface Gump {
		KeyStroke LIBRARY = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_L);

		KeyStroke LIBRARY_RULES = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_U);

		KeyStroke DOWNLOADS = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_M);

		KeyStroke DRAW_TOOLS = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_A);

		KeyStroke ACTIVE_EFFECTS = CommonKeyboardShortcuts.onCtrl(KeyEvent.VK_E);

	}
}
