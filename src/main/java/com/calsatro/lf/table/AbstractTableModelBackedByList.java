/*
 * Maps a list onto Swing's table model, with row i being element i and the columns coming from
 * declareColumns on every call. getValueAt asks resolveValue about whatever accessRow returns, so
 * a subclass that overrides accessRow and getRowCount changes which rows every cell call sees.
 */
package com.calsatro.lf.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are the elements of a list, in list order. The list is kept, not
 * copied. Subclasses name the columns and give each cell's value.
 */
public abstract class AbstractTableModelBackedByList<T> extends AbstractTableModel {
	private List<T> _list = new ArrayList<T>();

	public abstract String[] declareColumns();

	public abstract Object resolveValue(T row, int column);

	/**
	 * Whether a table sorting this model keeps its sort when a new list is assigned. Without it,
	 * the rows show in the new list's order.
	 */
	protected boolean retainPreviouslySortedOrder() {
		// Read by MultiSortTable when it receives an all-rows update.
		return true;
	}

	/**
	 * Replaces the rows with the list's elements and tells the listeners.
	 */
	public void assignList(List<T> list) {
		_list = list;
		fireTableDataChanged();
	}

	/**
	 * The list itself; empty until one is assigned.
	 */
	public List<T> accessList() {
		return _list;
	}

	public T accessRow(int row) {
		return _list.get(row);
	}

	@Override
	public int getRowCount() {
		// A null list counts as no rows.
		return null == _list ? 0 : _list.size();
	}

	@Override
	public int getColumnCount() {
		return declareColumns().length;
	}

	@Override
	public String getColumnName(int column) {
		return declareColumns()[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return resolveValue(accessRow(row), column);
	}

	/**
	 * Icon for a column whose first row holds an icon, so that the table draws it, such as an
	 * Edit column; Object otherwise.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		// Decided from row 0 alone: an Icon there makes the whole column Icon, and with no rows
		// the column is Object.
		return getRowCount() > 0 && getValueAt(0, column) instanceof Icon ? Icon.class : Object.class;
	}
}
