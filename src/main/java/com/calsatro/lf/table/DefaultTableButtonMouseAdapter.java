/*
 * Turns a left click on a table cell into a click of that cell's button.
 */
package com.calsatro.lf.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Clicks the button of a ButtonizedTableValue cell when that cell is left-clicked. It registers
 * itself with the table in the constructor.
 */
public class DefaultTableButtonMouseAdapter extends MouseAdapter {
	private final JTable _table;

	public DefaultTableButtonMouseAdapter(JTable table) {
		_table = table;
		table.addMouseListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		if (!SwingUtilities.isLeftMouseButton(me))
			return;

		// Both are -1 when the point lies outside the rows or columns.
		int row = _table.rowAtPoint(me.getPoint());
		int column = _table.columnAtPoint(me.getPoint());
		if (row < 0 || column < 0)
			return;

		// These are view indexes, which JTable converts, so this still holds while the table is
		// sorted.
		Object value = _table.getValueAt(row, column);
		if (value instanceof ButtonizedTableValue) {
			((ButtonizedTableValue) value).getButton().doClick();
			// Repaints so the cell shows the button's new state.
			_table.repaint();
		}
	}
}
