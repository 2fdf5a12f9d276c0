/*
 * Wraps a given combo box in a component, selects the given item at construction, and hands the
 * same combo back through accessComboBox.
 */
package com.calsatro.d20.common.lf;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class D20ComboBox extends JComponent {

	private JComboBox _combo;

	public D20ComboBox(JComboBox combo, Object selected) {
		_combo = combo;
		combo.setSelectedItem(selected);

		setLayout(new BorderLayout(1, 0));
		add(combo, BorderLayout.CENTER);
	}

	public JComboBox accessComboBox() {
		return _combo;
	}
}
