package com.calsatro.d20.common.console;

import com.sengent.common.control.Named;
import com.sengent.jadvanced.mvc.AbstractMVC;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class Console_Abstract extends AbstractMVC implements Named{
	
	/**
	 * Created lazily by the first addConsoleDismissedListener call and stays null until then.
	 */
	private ArrayList _listeners;

	public abstract Icon defineStartMenuIcon();

	public void activate(){
		//NOOP
	}

	public void deactivate(){
		//NOOP
	}
	
	public void refresh(){
		//NOOP
	}
	
	public abstract void reap();

	public JComponent declareInitialFocus(){
		return null;
	}
	
	/**
	Denotes whether the console supports an overriding westernly component to be rendered in the 'console title bar'. 
	
	@return The component to be used, or NULL if none.
	*/
	protected JComponent declareWestTitlebarContent(){
		return null;
	}
 	
	/**
	Tells whether this console stands for the same construct as the given console.
	
	@return True if both consoles match; false by default.
	*/
	public boolean matches(Console_Abstract otherConsole){
		// No two consoles match unless a subclass overrides this.
		return false;
	}

	
	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	public final void addConsoleDismissedListener(ConsoleDismissedListener listener){
		if(_listeners == null)
			_listeners = new ArrayList();
		
		_listeners.add(listener);
	}
	
	/**
	 * Listeners are called in the order they were added. This does nothing if none were ever
	 * added.
	 */
	public final void notifyConsoleDismissedListeners(){
		if(_listeners != null){
			Iterator iterator = _listeners.iterator();
			while(iterator.hasNext()){
				ConsoleDismissedListener consoleDismissedListener = (ConsoleDismissedListener)iterator.next();
				consoleDismissedListener.recognizeConsoleDismissed(this);
			}
		}
	}
}
