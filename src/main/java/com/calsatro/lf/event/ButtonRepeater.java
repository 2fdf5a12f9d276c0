/*
 * Makes a button auto-repeat while held: pressing an enabled button restarts a timer that calls
 * doClick every 100 ms, and any mouse release on it stops the timer.
 */
package com.calsatro.lf.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Timer;

public class ButtonRepeater {
	private final Timer _timer;
	
	/**
	 * Returns the same button for chaining; no reference needs keeping because the mouse listener
	 * holds the repeater and is reachable from the button.
	 */
	public static AbstractButton bind(AbstractButton button) { 
		new ButtonRepeater(button);
		return button; 
	}
	
	public ButtonRepeater(AbstractButton button) {
		super();
		class Mouser extends MouseAdapter {
			@Override
			public void mousePressed(MouseEvent event) {
				if (button.isEnabled())
					_timer.restart();
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				_timer.stop();
			}
		}
		button.addMouseListener( new Mouser() );

		class TimerAction implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent ae) {
				button.doClick();
			}
		}
		// A Swing Timer repeats by default and uses 100 ms as both first delay and period, so
		// holding the button gives about ten clicks per second.
		_timer = new Timer(100, new TimerAction());
	}
}
