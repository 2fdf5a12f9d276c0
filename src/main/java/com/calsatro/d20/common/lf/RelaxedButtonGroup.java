package com.calsatro.d20.common.lf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Like a button group except that other
 * selected buttons will automatically
 * be forced out of selection when the 
 * first is chosen.  Unlike a normal button
 * group where you must be very explicit
 * in escalating events to the group 
 * manager, and you must do so in the
 * proper order.
 */
public class RelaxedButtonGroup {

	private final List<AbstractButton> _buttons = new ArrayList<AbstractButton>();
	
	/**
	 * When the added button becomes selected, every other registered button is deselected.
	 */
	public void add(final AbstractButton button){
		_buttons.add(button);
		
		class Forcer implements ItemListener {
			
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// Deselection events are ignored, so the setSelected(false) calls below do not
				// cascade into further deselections.
				if(ie.getStateChange()!=ItemEvent.SELECTED) return;
				
				for( AbstractButton anyButton : _buttons ){
					if(anyButton!=button)
						anyButton.setSelected(false);
				}
			}
		}
		
		button.getModel().addItemListener(new Forcer());
	}
}
