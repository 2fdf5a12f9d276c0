/*
 * Keeps a second list of the rows from the whole list that acceptsFilter lets through for the last
 * known filter, and answers row count and row access from it. Because the base class's getValueAt
 * and getColumnClass go through accessRow, they see only those rows. The filtered list is rebuilt
 * inside fireTableChanged, so every change notice refilters before listeners read the rows,
 * including assignList and a new filter.
 */
package com.calsatro.lf.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * A list-backed table model that shows only the rows accepted by the last known filter. Row
 * indexes refer to the filtered rows; accessList still gives the whole list.
 */
public abstract class AbstractTableModelBackedByFilteredList<T> extends AbstractTableModelBackedByList<T> {
	private String _lastKnownFilter = "";
	/**
	 * Empty until the first event fires, and replaced rather than edited on each refilter.
	 */
	private List<T> _filteredList = new ArrayList<T>();

	protected abstract boolean acceptsFilter(T row, String filter);

	/**
	 * Filters the rows again with this filter and tells the listeners. Null counts as no filter.
	 */
	public void assignLastKnownFilter(String lastKnownFilter) {
		_lastKnownFilter = null == lastKnownFilter ? "" : lastKnownFilter;
		recognizeLastKnownFilter();
	}

	/**
	 * The filter the user typed: the rows are filtered with it from now on.
	 */
	public void recognizeFilter(String filter) {
		assignLastKnownFilter(filter);
	}

	/**
	 * Filters the rows again with the last known filter, e.g. after the list was changed in
	 * place, and tells the listeners.
	 */
	public void recognizeLastKnownFilter() {
		fireTableDataChanged();
	}

	/**
	 * Every change filters the whole list again before the listeners hear of it. Rows inserted
	 * into or deleted from the whole list are told as a change of all rows, as their indexes are
	 * not those of the filtered rows.
	 */
	@Override
	public void fireTableChanged(TableModelEvent e) {
		refilter();
		// The replacement event is an all-rows update, which MultiSortTable handles the same way
		// as fireTableDataChanged.
		super.fireTableChanged(e.getType() == TableModelEvent.UPDATE ? e : new TableModelEvent(this));
	}

	private void refilter() {
		List<T> filtered = new ArrayList<T>();
		List<T> list = accessList();
		if (null != list) {
			for (T row : list) {
				if (acceptsFilter(row, _lastKnownFilter))
					filtered.add(row);
			}
		}
		_filteredList = filtered;
	}

	public List<T> accessFilteredList() {
		return _filteredList;
	}

	@Override
	public T accessRow(int row) {
		// The index is a filtered row, so an index into the whole list would read the wrong row.
		return _filteredList.get(row);
	}

	@Override
	public int getRowCount() {
		return _filteredList.size();
	}
}
