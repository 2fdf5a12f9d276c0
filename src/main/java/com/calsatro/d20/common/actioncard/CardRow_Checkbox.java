/*
 * Card row holding one large-font checkbox. It can be built from a plain name, from a Swing
 * Action, or from a name with a listener and a tooltip. Enabling the row and reading or setting
 * its selection are all passed to the checkbox.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CardRow_Checkbox extends JComponent {
	private final JCheckBox _check;

	public CardRow_Checkbox(String name) {
		// With a plain name the name doubles as the tooltip and no listener is attached.
		this(name, null, name);
	}
	
	public CardRow_Checkbox(Action action) {
		// The Action's NAME and SHORT_DESCRIPTION become the label and the tooltip, and the Action
		// itself is registered as the listener.
		this((String) action.getValue(Action.NAME),
				action,
				(String) action.getValue(Action.SHORT_DESCRIPTION));
	}
	
	public CardRow_Checkbox(String name, ActionListener action, String tooltip) {
		_check = D20LF.Bttn.check(name);
		_check.setFont(D20LF.F.common(22.0F));
		if(null!=action)
			_check.addActionListener(action);
		if(null!=tooltip)
			_check.setToolTipText(tooltip);

		setLayout(new BorderLayout());
		add(_check);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the checkbox is enabled or disabled; the row's own enabled state stays as it was.
		_check.setEnabled(enabled);
	}

	public boolean isSelected() {
		return _check.isSelected();
	}

	public void setSelected(boolean value) {
		_check.setSelected(value);
	}
}
