/*
 * Calls the wrapper's keepAlive on every Swing ChangeEvent from any source it is registered on.
 */
package com.calsatro.d20.common.live.content;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class KeepAliveChangeAdapter implements ChangeListener {
	
	private final AdminManagerWRP _wrp;
	
	KeepAliveChangeAdapter(AdminManagerWRP wrp) {
		_wrp = wrp;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		_wrp.keepAlive();
	}
}
