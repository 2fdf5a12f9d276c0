/*
 * Quick-saves the game state, the open maps and the game log on a background blocker task,
 * dropping requests that arrive within 500 ms of the last save that ran.
 */
package com.calsatro.d20.dm.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.MinPause;

/**
 * Command "Quick Save": saves the game state, the open maps and then the game log on a blocking background task.
 */
public class DMSaveGameAndMapsCommand implements CommandTemplate {

	private final DM _dm;

	public DMSaveGameAndMapsCommand(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Quick Save";
	}

	@Override
	public void execute(final String PARAMS) {
		new SaveTask();
	}

	/**
	 * Time of the last save that ran, shared by all instances.
	 */
	private static long _decay = 0;

	private class SaveTask extends BlockerControl {
		private SaveTask() {
			super("SaveTask", "Saving...", _dm
					.accessAppBlockerView(), false);
			setBlockDelay(0);// block always
			startThread();
		}

		@Override
		protected void work() {

			final long TIME = System.currentTimeMillis();
			// Example: saves requested at 1000 and 1300 ms; the second is 300 ms later and is
			// dropped, while one at 1600 ms passes.
			if ((TIME - _decay) > 500) {
				_decay = TIME;
				MinPause paws = MinPause.blink();
				synchronized (DMSaveGameAndMapsCommand.this) {
					LoggingManager.info(DMSaveGameAndMapsCommand.class, "Quick save game...");
					// A failed game-state save is only logged, so the maps and the log are still
					// saved.
					try {
						_dm.accessGameNative().saveGame(_dm.accessCampaignConcrete().getGameState());
						LoggingManager.info(DMSaveGameAndMapsCommand.class, "Completed.  Quick save log...");
					} catch (Exception e) {
						LoggingManager.warn(DMSaveGameAndMapsCommand.class, "Failed to apply quick save");
					}
					_dm.saveOpenMaps();

					try {

						_dm.saveGameLog();
						LoggingManager.info(DMSaveGameAndMapsCommand.class, "Completed.");
					} catch (Exception e) {
						LoggingManager.warn(DMSaveGameAndMapsCommand.class, "Failed to save Game Log");
					}
				}
				paws.conclude();
			} else {
				LoggingManager.debug(SaveTask.class, "Dropping spam");
			}
		}
	}

	/**
	 * Runs a quick save at startup only when the "autoSaveOnInit" preference is set; it still goes
	 * through the background task.
	 */
	public static void runInline(DM dm) {
		boolean autoSaveOnInit = dm.accessPreferences().accessBoolean("autoSaveOnInit");

		if (autoSaveOnInit) {
			DMSaveGameAndMapsCommand command = new DMSaveGameAndMapsCommand(dm);
			command.execute(null);
		}
	}

}
