/*
 * Looks up the DM host's public and private IP addresses and the server port on a blocking
 * background task, and writes them to the game log as a system message.
 */
package com.calsatro.d20.dm.command;

import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.WhatIsMyIPAddressWRP;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;

public final class WhatIsMyIpCommand implements CommandTemplate {

	private final DM _dm;

	public WhatIsMyIpCommand(final DM dm) {
		_dm = dm;
	}

	@Override
	public void execute(final String PARAMS) {
		class ExecuteLogic extends BlockerControl {

			/**
			 * Creating the object starts the work thread at once, so execute only needs to
			 * instantiate it; PARAMS is unused.
			 */
			ExecuteLogic() {
				super(ExecuteLogic.class, "Determining IP...", _dm
						.accessAppBlockerView());
				setBlockDelay(0);// block always
				startThread();
			}

			@Override
			protected void work() {

				// Builds a three-line message: public IP, private IP, then port.
				StringBuilder msg = new StringBuilder();
				BlockerView anchor = _dm.accessAppBlockerView();
				msg.append("Public IP: ").append(
						WhatIsMyIPAddressWRP.resolvePublicIP(anchor));
				msg.append("\n"
						+ "Private IP: "
						+ WhatIsMyIPAddressWRP.resolveLocalIP(anchor));
				msg.append("\nPort: " + _dm.accessServerPort());
				_dm.accessGameLog().addEntry(
						GameLogTokenFactory.buildSystemMessage(msg.toString()));
			}
		}
		new ExecuteLogic();
	}

	@Override
	public String getName() {
		return "myip";
	}
}
