/*
 * Reports the DM's game time in the log, or resets it when given "reset" in any letter case,
 * broadcasting the game either way.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.Time;

public class DMTimeCommand implements CommandTemplate {

	private static final String RESET = "reset";

	private final DM _dm;

	public DMTimeCommand(final DM dm) {
		_dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		Time time = _dm.accessTime();
		final String MSG;
		if ((PARAMS != null) && PARAMS.equalsIgnoreCase(RESET)) {
			time.reset();
			// The reset message does not include the new time.
			MSG = "The time has been reset.";
		} else {
			MSG = time.formatTime();
		}
		_dm.broadcastGame();
		_dm.addToGameLog(MSG);
	}

	@Override
	public String getName() {
		return "time";
	}
}
