/*
 * Keeps a list of components whose enabled state follows toggle buttons: each registered button's
 * action reads its selection and sets every bound component enabled or disabled. Text components
 * also become editable or read-only to match. Nothing is synced at construction or binding, so
 * components keep their state until a registered button fires.
 */
package com.calsatro.lf.event;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class ComponentEnablerAgent {
	private ArrayList _registeredComponents = new ArrayList();

	public ComponentEnablerAgent() {
		super();
	}
	
	public ComponentEnablerAgent(JToggleButton button, JComponent comp) {
		this();
		registerWith(button);
		bindTo(comp);
	}
	
	public ComponentEnablerAgent(JToggleButton button, JComponent[] comps) {
		this();
		registerWith(button);
		for (int i=0; i<comps.length; i++)
			bindTo(comps[i]);
	}
	
	public void registerWith(JToggleButton button) {
		button.addActionListener(new JToggleButonAgent());
	}
	
	public void bindTo(JComponent comp) {
		_registeredComponents.add(comp);
	}
	
	private class JToggleButonAgent extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The source is the button this listener was added to, so the cast holds; with several
			// registered buttons, the one fired last decides.
			recognizeAgentActing(((JToggleButton) ae.getSource()).isSelected());
		}
	}
	
	private void recognizeAgentActing(boolean enabled) {
		Iterator i = _registeredComponents.iterator();
		while (i.hasNext()) {
			JComponent target = (JComponent)i.next();
			target.setEnabled(enabled);
			
			if (target instanceof JTextComponent)
				((JTextComponent)target).setEditable(enabled);
		}
	}
}
