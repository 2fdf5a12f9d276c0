/*
 * Listener with one callback for an idle state and one for a busy state.
 */
package com.calsatro.d20.common.transport;

public interface ChannelBoxListener
{
	public void recognizeIdle();
	public void recognizeBusy();
}
