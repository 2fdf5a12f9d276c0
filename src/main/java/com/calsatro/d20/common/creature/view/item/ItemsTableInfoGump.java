/*
 * Popup gump for editing an item template chosen from a table. trigger must run first: it stores
 * the original template, a deep copy made through serialization and the table, then shows the
 * window at the clicked point. commit hands templateOrgininal to the subclass's commit and then
 * fires fireTableDataChanged so the table re-reads its rows.
 */
package com.calsatro.d20.common.creature.view.item;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Point;

import javax.swing.table.AbstractTableModel;

public abstract class ItemsTableInfoGump extends D20PopupGump {
	protected ItemTemplate templateClone, templateOrgininal;
	
	private MultiSortTable _table;
	
	public final void trigger(AbstractApp app, ItemTemplate template, MultiSortTable table, Point pointOnTable) {
		templateOrgininal = template;
		templateClone = ObjectLibrary.deepCloneUsingSerialization(template);
		_table = table;
		Point pointOnScreen = table.getLocationOnScreen();
		// The table's screen origin plus the table-relative click point gives screen coordinates;
		// for example, origin (100,200) plus (15,30) gives (115,230).
		pointOnScreen.translate(pointOnTable.x, pointOnTable.y);
		super.showWindow(app, table, pointOnScreen);
	}

	@Override
	protected final void commit() throws UserVisibleException {
		commit(templateOrgininal);
		
		// The table's model must be an AbstractTableModel, or this cast throws after the subclass
		// commit has already run.
		AbstractTableModel atm = (AbstractTableModel) _table.getModel();
		atm.fireTableDataChanged();
	}

	protected abstract void commit(ItemTemplate template) throws UserVisibleException;

	protected void verify() throws VerificationException {
		// Do not implement
	}
}
