/*
 * Transition task that logs on with a username and password, records the username in preferences,
 * shows the user home panel and saves preferences; its fallback panel is the welcome panel.
 */
package com.calsatro.d20.common.live;

import com.sengent.common.control.exception.UserVisibleException;

public class LiveTask_Login implements LivePanel_Transition.Task {

	private final String _username;
	private String _pass;
	
	public LiveTask_Login(String username, String pass) {
		this._username = username;
		this._pass = pass;
	}
	
	@Override
	public LivePanel_Abstract defineFallback(LiveFrameWRP wrp) {
		return wrp.panelWelcome();
	}
	
	@Override
	public void performTask(LiveFrameWRP wrp) throws UserVisibleException, LiveConnectionException {
		try {
			// The username is stored in memory before logon, so it is set even if logon fails, but
			// prefWrite runs only after logon succeeds.
			wrp.prefRead().setUsername(this._username);
			
			final LiveConnectionProvider live = wrp.accessLive();
			live.logon(this._username, this._pass, wrp.accessBlockable());
			live.assignUser(this._username);
			
			wrp.assignPanel(wrp.panelUserHome());
			
			wrp.prefWrite();
		} finally {
			// The password is dropped whether logon succeeds or fails, so this instance can't be
			// used for a second attempt.
			this._pass = null;
		}
	}
	
	public int defineMinTime() {
		return 2000;
	}

}
