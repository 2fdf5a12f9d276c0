/*
 * Edits a creature's race or type through an editable combo box listing type names from Rules,
 * which also accepts free text; commit stores the trimmed selection. If the names cannot be read,
 * the error is printed and the combo starts empty but still accepts typed text.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class Content_Type extends AbstractCreatureContent {
	private static final long serialVersionUID = 8751922719783892876L;

	private JComboBox _comboType;

	public Content_Type(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		try {
			String[] items = (String[]) Rules.getInstance().getFieldValue("Rules.Type.NAMES");
			this._comboType = D20LF.Spcl.combo(items);
		} catch (Exception e) {
			e.printStackTrace();
			this._comboType = new JComboBox();
		}
		_comboType.setEditable(true);
		// Because the combo is editable, a stored type that is not in the list still shows as the
		// selected text.
		_comboType.setSelectedItem(template.getTemplate().getType());
		PanelFactory.fixWidth(_comboType, _comboType.getPreferredSize().width + 5);
		_comboType.setEnabled(editable);

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_comboType, "Race/Type"), BorderLayout.CENTER);
	}

	public String getCreatureType() {
		// Trimmed so that spaces the user typed around the name are not stored.
		return _comboType.getSelectedItem().toString().trim();
	}

	@Override
	public void refresh() {
		_comboType.setSelectedItem(accessCreature().getTemplate().getType());
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setType(getCreatureType());
	}
}
