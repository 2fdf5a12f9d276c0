/*
 * Callback that ChatMacroMVC buttons call with their macro's chat text.
 */
package com.calsatro.d20.common.chat.macro;

public interface ChatMacroMonitor {
	public void executeMacro( String chatCmd );
	
}
