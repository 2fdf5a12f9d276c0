/*
 * Advances the DM's game clock by this instance's step times a count, broadcasts the game and logs
 * the resulting time.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.Time;

public final class DMTimeChangeCommand implements CommandTemplate {

	private final DM _dm;
	private final String _name;
	private final long _delta;

	public DMTimeChangeCommand(final DM dm, final String name, final long delta) {
		_dm = dm;

		_name = name;

		_delta = delta;
	}

	@Override
	public void execute(final String parameters) {
		Time time = _dm.accessTime();

		try {
			// Null or empty parameters mean one step; "3" adds the step three times via
			// addTime(_delta, 3).
			int count = 1;
			if (null != parameters && parameters.length() > 0)
				count = Integer.parseInt(parameters);

			time.addTime(_delta, count);

			_dm.broadcastGame();
		} catch (NumberFormatException nfe) {
			D20LF.Dlg.showError(_dm.accessAppBlockerView(), "Unable to parse time change parameter: "
					+ parameters);
		}

		// This runs even after a parse error, logging the unchanged time.
		_dm.addToGameLog("Time updated: " + time.formatTime());
	}

	@Override
	public final String getName() {
		return _name;
	}
}
