/*
 * Sends a player's broadcast chat by overriding the broadcast hook of BroadcastMessageCommand and
 * passing the text to the PC's stub as a player broadcast message.
 */
package com.calsatro.d20.pc.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.command.BroadcastMessageCommand;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

/**
 Command used by {@link PC} to broadcast messages to all other players.
 */
public class PCBroadcastMessageCommand extends BroadcastMessageCommand
	{
		private final PC _pc;
		
		public PCBroadcastMessageCommand(PC pc)
			{
				super(pc);
				_pc = pc;
			}
		
		@Override
		protected void broadcast(String message)
			{
				try
					{
						// A TransportException is logged and swallowed, so the player sees no
						// error dialog and the message is simply not delivered.
						_pc.accessStub().submitPlayerBroadcastMessage(message);
					}
				catch(TransportException e)
					{
						LoggingManager.log(PCSendTellCommand.class, 40000, "Could not submit broadcast message.", e);
					}
			}
	}
