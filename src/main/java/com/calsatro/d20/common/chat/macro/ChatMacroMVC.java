/*
 * Shows one named chat macro as a button, and pressing it hands the macro's stored text to the
 * ChatMacroMonitor given at construction.
 */
package com.calsatro.d20.common.chat.macro;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.mvc.AbstractMVC;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class ChatMacroMVC extends AbstractMVC {
	private final String _name;
	private final String _text;
	private final ChatMacroMonitor _monitor;
	
	public ChatMacroMVC(String name, String text, ChatMacroMonitor monitor){
		_name=name; _text=text; _monitor=monitor;
	}
	
	protected JComponent buildContent_Initial(){
		return LAF.Button.common( new ExecuteMacroAction() );
	}
	
	/**
	 * The action's label and tooltip both show the macro name, and every press sends the same
	 * text.
	 */
	private class ExecuteMacroAction extends AbstractAction {
		private ExecuteMacroAction() {
			super( _name );
			
			putValue( Action.SHORT_DESCRIPTION, _name );
		}
		
		public void actionPerformed( ActionEvent ae ){
			_monitor.executeMacro(_text);
		}
	}
	
	public String toString(){
		// For example, name roll with text /roll d20 gives [roll /roll d20].
		return "[" + _name + " " + _text + "]";
	}
	
}
