/*
 * Callback that is told which console was dismissed.
 */
package com.calsatro.d20.common.console;

public interface ConsoleDismissedListener {
	
	public void recognizeConsoleDismissed(Console_Abstract dismissedConsole);

}
