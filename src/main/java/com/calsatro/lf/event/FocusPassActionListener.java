/*
 * Action listener that moves keyboard focus to its fixed target component whenever any source it
 * is attached to fires.
 */
package com.calsatro.lf.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FocusPassActionListener implements ActionListener {
	private JComponent _target;
	
	public FocusPassActionListener(JComponent target) {
		super();
		_target = target;
	}
	
	public void actionPerformed(ActionEvent ae) {
		_target.requestFocus();
	}
}
