/*
 * Places a combo box with an OK button to its right. OK starts disabled, is enabled when the combo
 * reports a change, and is disabled again after each press.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class D20ComboBoxWithOK extends JComponent {
	private final JButton _buttonOK;

	public D20ComboBoxWithOK(JComboBox combo, Action okAction) {
		_buttonOK = LAF.Button.ok(okAction);
		// Each press disables OK again, so it starts disabled and stays off until the combo
		// selection changes.
		_buttonOK.addActionListener(new OKDisabler());
		_buttonOK.setEnabled(false);
		// The enabler listens to the combo's action events, so a selection made in the combo is
		// what unlocks OK.
		combo.addActionListener(new OKEnabler());

		setLayout(new BorderLayout(2, 0));
		add(combo, BorderLayout.CENTER);
		add(_buttonOK, BorderLayout.EAST);
	}

	private class OKEnabler extends ContentChangedAdapter {
		@Override
		protected void recognizeChange() {
			_buttonOK.setEnabled(true);
		}
	}

	private class OKDisabler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			_buttonOK.setEnabled(false);
		}
	}
}
