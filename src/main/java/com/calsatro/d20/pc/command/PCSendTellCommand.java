/*
 * Implements the "tell" command by prefixing the payload with the sender's username and a '#',
 * then submitting it through the PC's stub; transport failures are logged as warnings and
 * otherwise ignored.
 */
package com.calsatro.d20.pc.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

/**
 Sends a Whisper of communication from one player to another. 
 */
public class PCSendTellCommand
	implements
		CommandTemplate
	{
		private final PC _pc;

		public PCSendTellCommand(PC pc)
			{
				_pc=pc;
			}

		@Override
		public void execute(String payload)
			{
				// For example, user "p1" sending payload "p2 hi" submits "p1#p2 hi"; the payload
				// is not parsed or checked here.
				try
					{
					//format: username#(message)
						_pc.accessStub().submitPlayerToPlayerTell(_pc.accessUsername()+"#"+payload);
					}
				catch(TransportException e)
					{
						LoggingManager.warn(PCSendTellCommand.class, "Could not submit player tell.", e);
					}
			}

		@Override
		public String getName()
			{
				return "tell";
			}
	}
