/*
 * Registers the judge's hot keys on a DM instance. Each JudgeHotKeys stroke is wrapped in an
 * AbstractKeyTrigger whose trigger() calls into DM to save, pause updates, broadcast, save or
 * close the current map, or toggle fog masks. apply binds the gump toggles first. It then
 * registers each action in its own try block, so a registration that throws is skipped without
 * stopping the others.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.common.CommonKeyboardShortcuts;
import com.calsatro.d20.common.event.AbstractKeyTrigger;
import com.calsatro.d20.dm.command.DMSaveGameAndMapsCommand;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.dm.game.ActiveEffectsGump;

final class JudgeKeyboardShortcuts {

	static void apply(final DM dm) {
		// Gump toggles are bound before the action keys, and a failure there is swallowed inside
		// apply_gumps, so the action keys are still registered.
		apply_gumps(dm);

		{
			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.QUICK_SAVE) {
					@Override
					protected void trigger() {
						// The save command is run with a null argument.
						new DMSaveGameAndMapsCommand(dm).execute(null);
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.PAUSE_UPDATES) {
					@Override
					protected void trigger() {
						//pause updates
						boolean turnOn = !dm.accessPreferences().accessBoolean("useCupHolder");
						if (turnOn) {
							dm.accessPreferences().assignBoolean("useCupHolder", true);
							dm.isPaused(true);
							dm.getCupHolder().setSelected(true);
							// When pausing, the preference, the paused state and the control are
							// all set before the broadcast goes out.
							dm.broadcastGameAndMap();
						} else {
							// When resuming, the pause is lifted before broadcasting, and the
							// preference and control are cleared only afterwards.
							dm.isPaused(false);
							dm.broadcastGameAndMap();
							dm.accessPreferences().assignBoolean("useCupHolder", false);
							dm.getCupHolder().setSelected(false);
						}
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.BROADCAST_GAME) {
					@Override
					protected void trigger() {
						// Both broadcast keys send the common data sync first and end by
						// synchronizing player map focus. This one sends the game only, while
						// Map.BROADCAST also sends the map.
						dm.accessCommonDataSyncManager().send();
						dm.broadcastGame();
						dm.synchronizePlayerMapFocus();
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.Map.BROADCAST) {
					@Override
					protected void trigger() {
						dm.accessCommonDataSyncManager().send();
						dm.broadcastGameAndMap(true);
						dm.synchronizePlayerMapFocus();
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.QUICK_SAVE_MAP) {
					@Override
					protected void trigger() {
						dm.accessMaps().saveCurrentMap();
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.Map.CLOSE) {
					@Override
					protected void trigger() {
						dm.accessMaps().closeCurrentMap();
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.Map.TOGGLE_FOW) {
					@Override
					protected void trigger() {
						dm.accessMapViewNative().toggleShowMask();
					}
				});
			} catch (Exception e) {/*ignore*/}

			try {
				dm.registerKeyTrigger(new AbstractKeyTrigger(JudgeHotKeys.Map.TOGGLE_PC_FOW) {
					@Override
					protected void trigger() {
						dm.accessMapViewNative().togglePCMask();
					}
				});
			} catch (Exception e) {/*ignore*/}
		}
	}

	private static void apply_gumps(DM dm) {
		try {
			// The whole array is built before any bind call, so if building any entry throws, for
			// example while reaching a library through the menu, none of the five gumps gets
			// bound. An exception from bind stops the entries after it.
			CommonKeyboardShortcuts.ToggleGumpTrigger[] triggers = {
					new CommonKeyboardShortcuts.GumpInstanceTrigger(JudgeHotKeys.Gump.LIBRARY, dm.accessMenu().accessLibrary()),
					new CommonKeyboardShortcuts.GumpInstanceTrigger(JudgeHotKeys.Gump.LIBRARY_RULES, dm.accessMenu().accessRulesLibrary()),
					new CommonKeyboardShortcuts.GumpClassTrigger(JudgeHotKeys.Gump.DOWNLOADS, DownloadedContentGump.class),
					new CommonKeyboardShortcuts.ToolTrigger(JudgeHotKeys.Gump.DRAW_TOOLS, "Draw Tools"),
					new CommonKeyboardShortcuts.GumpClassTrigger(JudgeHotKeys.Gump.ACTIVE_EFFECTS, ActiveEffectsGump.class),
			};

			for (CommonKeyboardShortcuts.ToggleGumpTrigger trigger : triggers) {
				trigger.bind(dm);
			}
		} catch (Exception e) { /*ignore*/ }
	}

	/**
	 * Private constructor, since the class only offers the static apply entry point.
	 */
	private JudgeKeyboardShortcuts() {

	}
}
