/*
 * Sends a broadcast chat message from the DM to every connected player, filling in the broadcast
 * step of the shared broadcast command.
 */
package com.calsatro.d20.dm.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.command.BroadcastMessageCommand;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.EnhancedChatHelper;
import com.calsatro.d20.pc.command.PCSendTellCommand;
import com.calsatro.transport.exceptions.TransportException;

public class DMBroadcastMessageCommand extends BroadcastMessageCommand {

	private final DM _dm;

	public DMBroadcastMessageCommand(DM dm) {
		super(dm);

		_dm = dm;
	}

	@Override
	protected void broadcast(final String message) {
		// A TransportException is logged and swallowed, so the caller never sees a failed
		// broadcast.
		try {
			EnhancedChatHelper.sendDMMessageToAll(message, _dm);
		} catch (TransportException e) {
			LoggingManager.log(PCSendTellCommand.class, 40000,
					"Could not submit broadcast message.", e);
		}

	}
}
