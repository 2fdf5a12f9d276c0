/*
 * Wires the common hotkeys to actions: apply builds one trigger per panel binding, binds each to
 * the app, then registers an anonymous F1 trigger for web help. Each ToggleGumpTrigger remembers
 * the app given to bind and, when its key fires, passes it to a subclass that toggles a gump by
 * instance, by class or by tool name. The static helpers turn a key code into a KeyStroke with no
 * modifier or with Ctrl, Alt or Shift held.
 */
package com.calsatro.d20.common;

import com.calsatro.d20.common.console.creature.CreatureConsoleGump;
import com.calsatro.d20.common.event.AbstractKeyTrigger;
import com.calsatro.d20.common.gamelog.EnhancedGameLogGump;
import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.options.OptionsGump;
import com.calsatro.d20.common.options.dice.CoreDiceGump;
import com.calsatro.d20.common.util.WebHelpAction;
import com.calsatro.lf.gump.TabletopGump;

import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

public final class CommonKeyboardShortcuts {

	static void apply(final AbstractApp app) {
		ToggleGumpTrigger[] binds = {
				new GumpClassTrigger(CommonHotKeys.Gump.CORE_DICE,
						CoreDiceGump.class),
				new GumpClassTrigger(CommonHotKeys.Gump.GAME_LOG,
						EnhancedGameLogGump.class),
				new ToolTrigger(CommonHotKeys.Gump.GAME_TOOLS, "Game Tools"),
				new GumpClassTrigger(CommonHotKeys.Gump.OPTIONS,
						OptionsGump.class),
				new GumpClassTrigger(CommonHotKeys.Gump.ROSTER,
						RosterGump.class),
				new GumpClassTrigger(CommonHotKeys.Gump.MINI,
						CreatureConsoleGump.class) };
		for (ToggleGumpTrigger bind : binds)
			bind.bind(app);

		// Registered directly rather than through bind, since the anonymous trigger captures app
		// itself.
		app.registerKeyTrigger(new AbstractKeyTrigger(
				CommonHotKeys.WEB_HELP) {

			@Override
			protected void trigger() {
				WebHelpAction.launchWebHelp(app.accessTabletop());
			}
		});
	}

	private CommonKeyboardShortcuts() {
	}

	public static abstract class ToggleGumpTrigger extends
			AbstractKeyTrigger {

		private AbstractApp _app;

		/**
		 * Private, so only classes nested in CommonKeyboardShortcuts can extend ToggleGumpTrigger.
		 */
		private ToggleGumpTrigger(final KeyStroke ks) {
			super(ks);
		}

		@Override
		protected final void trigger() {
			// _app stays null until bind runs, so a trigger fired before bind would hand null to
			// the subclass.
			this.trigger(this._app);
		}

		protected abstract void trigger(AbstractApp app);

		public final void bind(final AbstractApp app) {
			// Stored before registering so the app is in place before any key event can reach
			// trigger.
			this._app = app;
			app.registerKeyTrigger(this);
		}
	}

	public static class GumpInstanceTrigger extends ToggleGumpTrigger {

		private final TabletopGump _gump;

		public GumpInstanceTrigger(final KeyStroke ks,
				final TabletopGump gump) {
			super(ks);

			this._gump = gump;
		}

		@Override
		protected void trigger(final AbstractApp app) {
			app.accessTabletop().toggleGump(this._gump);
		}
	}

	public static class GumpClassTrigger extends ToggleGumpTrigger {

		private final Class<? extends TabletopGump> _gumpClazz;

		public GumpClassTrigger(final KeyStroke ks,
				final Class<? extends TabletopGump> gumpClazz) {
			super(ks);

			this._gumpClazz = gumpClazz;
		}

		@Override
		protected void trigger(final AbstractApp app) {
			app.accessTabletop().toggleGump(this._gumpClazz);
		}
	}

	public static class ToolTrigger extends ToggleGumpTrigger {

		private final String _toolName;

		public ToolTrigger(final KeyStroke ks, final String toolName) {
			super(ks);
			this._toolName = toolName;
		}

		@Override
		protected void trigger(final AbstractApp app) {
			// The tools tab is looked up each time the key fires, not once at construction.
			final FixedTabGump tab = app.accessMenu().accessTools(this._toolName);
			app.accessTabletop().toggleGump(tab);
		}
	}

	public static KeyStroke normal(int key) {
		// A modifier mask of 0 means no modifier, so normal(KeyEvent.VK_F1) is bare F1.
		return KeyStroke.getKeyStroke(key, 0);
	}

	public static KeyStroke onCtrl(int key) {
		return KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK);
	}

	public static KeyStroke onAlt(int key) {
		return KeyStroke.getKeyStroke(key, InputEvent.ALT_DOWN_MASK);
	}

	public static KeyStroke onShift(int key) {
		return KeyStroke.getKeyStroke(key, InputEvent.SHIFT_DOWN_MASK);
	}
}
