/*
 * Sends a private tell from the DM, passing the command text on with a "dm#" prefix; a null text
 * becomes "dm#null".
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.EnhancedChatHelper;

public class DMSendTellCommand implements CommandTemplate {

	private final DM _dm;

	public DMSendTellCommand(final DM dm) {
		this._dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		final String MESSAGE = PARAMS;
		EnhancedChatHelper.sendTell("dm#" + MESSAGE, _dm);
	}

	@Override
	public String getName() {
		return "tell";
	}
}
