/*
 * Edits a creature's subtype through an editable combo box filled with subtype names from Rules,
 * so the user can pick a listed name or type a new one. Commit stores the trimmed text. If the
 * names cannot be read, the combo holds a single empty item.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class Content_SubType extends AbstractCreatureContent {
	private static final long serialVersionUID = 5782488403611866661L;

	private JComboBox _comboSubType;

	public Content_SubType(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		try {
			String[] items = (String[]) Rules.getInstance().getFieldValue("Rules.Type.SUBTYPENAMES");
			this._comboSubType = D20LF.Spcl.combo(items);
		} catch (Exception e) {
			String[] empty = { "" };
			this._comboSubType = D20LF.Spcl.combo(empty);
		}
		_comboSubType.setEditable(true);
		_comboSubType.setSelectedItem(template.getTemplate().getSubType());
		// The width is pinned to the preferred width plus 5 pixels after the items are loaded, so
		// the box sizes to the longest name.
		PanelFactory.fixWidth(_comboSubType, _comboSubType.getPreferredSize().width + 5);
		_comboSubType.setEnabled(editable);

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_comboSubType, "Subtype"), BorderLayout.CENTER);
	}

	public String getCreatureSubType() {
		// With no selection, commit stores an empty string instead of failing.
		if (null == _comboSubType.getSelectedItem())
			return "";
		
		return _comboSubType.getSelectedItem().toString().trim();
	}

	@Override
	public void refresh() {
		_comboSubType.setSelectedItem(accessCreature().getTemplate().getSubType());
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setSubType(getCreatureSubType());
	}
}
