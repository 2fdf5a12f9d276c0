/*
 * Extends JTable with a TableRowSorter installed on each setModel call, so header clicks sort with
 * ValueComparator instead of the default comparators. The sorter reports changes of its keys as
 * the "sortingStatus" property. setSortingStatus and cancelSorting edit those keys directly, and
 * tableChanged drops them after an all-rows update when a list-backed model asks not to retain the
 * sorted order. The model-row helpers translate between view indexes, which selection and
 * hit-testing use, and model indexes, which the model's accessRow expects.
 */
package com.calsatro.lf.table;

import java.awt.Point;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table whose rows the user sorts by clicking column headers; earlier sort columns stay as
 * tie-breakers. getModel() is the model itself, so view rows and model rows differ while
 * sorting: the ...ModelRow methods convert. Values of one Comparable class sort naturally,
 * anything else by its text. A change of sorting fires the property "sortingStatus".
 */
public class MultiSortTable extends JTable {
	/**
	 * The status value setSortingStatus reads as unsorted.
	 */
	private static final int NOT_SORTED = 0;

	private static final Comparator<Object> VALUE_ORDER = new ValueComparator();

	/**
	 * Kept so that a sorter made by a later setModel gets the same setting.
	 */
	private boolean _dynamicSorting;

	public MultiSortTable() {
		super();
	}

	public MultiSortTable(TableModel model) {
		super(model);
	}

	/**
	 * Each model gets a new sorter, so no sorting carries over from the previous model.
	 */
	@Override
	public void setModel(TableModel model) {
		super.setModel(model);

		// JTable's constructors call setModel, so every table gets this sorter.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model) {
			@Override
			public Comparator<?> getComparator(int column) {
				return VALUE_ORDER;
			}

			@Override
			protected boolean useToString(int column) {
				// False hands the comparator the raw cell values instead of their strings.
				return false;
			}
		};
		sorter.setSortsOnUpdates(_dynamicSorting);
		sorter.addRowSorterListener(new RowSorterListener() {
			public void sorterChanged(RowSorterEvent rse) {
				if (rse.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED)
					firePropertyChange("sortingStatus", null, new ArrayList<RowSorter.SortKey>(rse.getSource().getSortKeys()));
			}
		});
		setRowSorter(sorter);
	}

	/**
	 * A list-backed model that does not retain the sorted order has its sorting cancelled when
	 * all its rows change, so the new rows show in list order.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// Rows 0 to Integer.MAX_VALUE is the shape of fireTableDataChanged, which assignList
		// sends, and of the event the filtered model substitutes for inserts and deletes.
		boolean allRows = e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0
				&& e.getLastRow() == Integer.MAX_VALUE;
		TableModel model = getModel();
		if (allRows && model instanceof AbstractTableModelBackedByList
				&& !((AbstractTableModelBackedByList<?>) model).retainPreviouslySortedOrder())
			cancelSorting();
	}

	/**
	 * With dynamic sorting, rows are sorted again when their values change.
	 */
	public void setDynamicSortingEnabled(boolean enabled) {
		_dynamicSorting = enabled;
		// The current sorter is updated as well when it is a TableRowSorter.
		if (getRowSorter() instanceof TableRowSorter)
			((TableRowSorter<?>) getRowSorter()).setSortsOnUpdates(enabled);
	}

	/**
	 * Makes the column the first sort column, ascending for a positive status and descending for
	 * a negative one; 0 takes it out of the sorting.
	 */
	public void setSortingStatus(int column, int status) {
		RowSorter<? extends TableModel> sorter = getRowSorter();
		if (sorter == null)
			return;

		// Example: keys [(2, ascending), (5, descending)] with setSortingStatus(5, 1) drop column
		// 5 and then insert it first, giving [(5, ascending), (2, ascending)].
		List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>(sorter.getSortKeys());
		for (int i = keys.size() - 1; i >= 0; i--) {
			if (keys.get(i).getColumn() == column)
				keys.remove(i);
		}
		if (status != NOT_SORTED)
			keys.add(0, new RowSorter.SortKey(column, status > 0 ? SortOrder.ASCENDING : SortOrder.DESCENDING));
		sorter.setSortKeys(keys);
	}

	public void cancelSorting() {
		RowSorter<? extends TableModel> sorter = getRowSorter();
		if (sorter != null && !sorter.getSortKeys().isEmpty())
			sorter.setSortKeys(null);
	}

	public boolean isSorting() {
		RowSorter<? extends TableModel> sorter = getRowSorter();
		return sorter != null && !sorter.getSortKeys().isEmpty();
	}

	/**
	 * The model row under the point, or -1 when there is none.
	 */
	public int modelRowAtPoint(Point point) {
		int row = rowAtPoint(point);
		// -1 is passed through unconverted, as convertRowIndexToModel expects a valid view row.
		return row < 0 ? -1 : convertRowIndexToModel(row);
	}

	/**
	 * Same as modelRowAtPoint: the row of the model, whatever the sorting.
	 */
	public int actualRowAtPoint(Point point) {
		return modelRowAtPoint(point);
	}

	/**
	 * The model row of the (lead) selected row, or -1 when nothing is selected.
	 */
	public int getSelectedModelRow() {
		int row = getSelectedRow();
		return row < 0 ? -1 : convertRowIndexToModel(row);
	}

	/**
	 * The model rows of all selected rows, in view order.
	 */
	public int[] getSelectedModelRows() {
		int[] rows = getSelectedRows();
		// The array from getSelectedRows is rewritten in place.
		for (int i = 0; i < rows.length; i++)
			rows[i] = convertRowIndexToModel(rows[i]);
		return rows;
	}

	/**
	 * Selects only this model row; -1 clears the selection.
	 */
	public void setSelectedModelRow(int modelRow) {
		setSelectedModelRows(modelRow < 0 ? new int[0] : new int[] { modelRow });
	}

	public void setSelectedModelRows(int[] modelRows) {
		clearSelection();
		for (int modelRow : modelRows) {
			// -1 means the model row has no view row, so it is skipped.
			int row = convertRowIndexToView(modelRow);
			if (row >= 0)
				addRowSelectionInterval(row, row);
		}
	}

	public void scrollSelectionToVisible() {
		int row = getSelectedRow();
		// Column 0's rectangle is enough to scroll vertically to the row.
		if (row >= 0)
			scrollRectToVisible(getCellRect(row, 0, true));
	}

	/**
	 * Nulls sort last. Two values of the same Comparable class compare themselves; any other
	 * pair compares by text, ignoring case.
	 */
	private static class ValueComparator implements Comparator<Object> {
		private final Collator _collator = Collator.getInstance();

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object a, Object b) {
			if (a == null || b == null)
				return a == null ? (b == null ? 0 : 1) : -1;
			// Values of different classes fall through to text, such as an Integer beside a Long:
			// 10 against 9 then compares "10" with "9" and puts 10 first.
			if (a instanceof Comparable && a.getClass() == b.getClass())
				return ((Comparable) a).compareTo(b);
			// The order comes from lowercasing with the default locale and then the default
			// locale's Collator; a ButtonizedTableValue sorts by its tooltip here.
			return _collator.compare(a.toString().toLowerCase(), b.toString().toLowerCase());
		}
	}
}
