/*
 * Transition task that shows a logging-off message, disconnects and switches to the welcome panel;
 * its fallback panel is the user home.
 */
package com.calsatro.d20.common.live;

import com.sengent.common.control.exception.UserVisibleException;

public class LiveTask_Logout implements LivePanel_Transition.Task {

	@Override
	public LivePanel_Abstract defineFallback(LiveFrameWRP wrp) {
		return wrp.panelUserHome();
	}
	
	@Override
	public void performTask(LiveFrameWRP wrp) throws UserVisibleException {
		wrp.accessBlockable().updateMessage("Logging off...");
		wrp.disconnect();
		wrp.assignPanel(wrp.panelWelcome());
	}
	
}
