/*
 * Background task with a blocking message that reads the custom top-right controls in its
 * constructor. Its work step only releases the DM reference.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;

import javax.swing.JToggleButton;

public class SendCustomTopRightControlsTask extends BlockerControl {
	
	private DM _dm;
	private final String _client;
	private final JToggleButton[] _buttons;

	public SendCustomTopRightControlsTask(DM dm, final String client) {
		super("SendCustomTopRightControlsTask", "Sending Custom UI Elements...", dm.accessAppBlockerView(), false);
		_dm = dm;
		_client = client;

		// Read on the constructing thread before the worker thread starts.
		_buttons = _dm.getCustomCommonTopRightControls();

		startThread();
	}

	@Override
	protected void work() {
		_dm = null;
	}

}
