/*
 * A one-row strip of four combat buttons built from the given actions. init must run first: until
 * then the button fields are null, so setEnabled throws and the accessors return null. After init
 * the strip is hidden and every button is disabled.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.LAF;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

public class D20Options_CombatCommands
	extends JComponent
{
	public void init(Action done, Action charge, Action ready, Action delay)
	{
		buildContent(done, charge, ready, delay);
		setVisible(false);
	}
	
	private void buildContent(Action done, Action charge, Action ready, Action delay)
	{
		// Array order sets the left-to-right order (Done, Ready, Delay, Charge), which differs
		// from the parameter order.
		JComponent[] content = new JComponent[]
		{
			_buttonDone = makeButton(done), 
			_buttonReady = makeButton(ready), 
			_buttonDelay = makeButton(delay), 
			_buttonCharge = makeButton(charge)
		};
		
		setLayout(new GridLayout(1,0,2,0));
		for(int i = 0; i < content.length; i++)
		{
			content[i].setEnabled(false);
			add(content[i]);
		}
	}
	
	private JButton makeButton(Action action)
	{
		// The image name comes from the action's Name value, e.g. an action named "Done" loads
		// "combatDone".
		return LAF.Button.png("combat"+((String)action.getValue("Name")), action);
	}
	
	/**
	 * Switches only the four buttons. super is not called, so the component's own enabled flag is
	 * left unchanged.
	 */
	public void setEnabled(boolean enabled)
	{
		_buttonDone.setEnabled(enabled);
		_buttonReady.setEnabled(enabled);
		_buttonDelay.setEnabled(enabled);
		_buttonCharge.setEnabled(enabled);
	}

	public JButton accessButton_Done()
	{
		return _buttonDone;
	}
	
	public JButton accessButton_Ready()
	{
		return _buttonReady;
	}
	
	public JButton accessButton_Delay()
	{
		return _buttonDelay;
	}
	
	public JButton accessButton_Charge()
	{
		return _buttonCharge;
	}

	private JButton
		_buttonDone,
		_buttonCharge,
		_buttonReady,
		_buttonDelay;
}
