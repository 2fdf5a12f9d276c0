/*
 * Stacks a filter field over a scrolling item table and passes the filter to the table's model on
 * every change; the model does the matching.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.D20FilterMVC;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * An item table under a filter field: only the items whose name, notes, weight or quantity hold
 * the typed text are shown.
 */
public class ItemTableWithFilterArea extends JComponent {
	private static final long serialVersionUID = 1L;

	private final GenericItemInventoryTable _table;

	private final D20FilterMVC _filter;

	public ItemTableWithFilterArea(GenericItemInventoryTable table) {
		_table = table;
		_filter = new D20FilterMVC();
		_filter.allowEscape();
		// Each change hands the model the filter as it now stands, so the model always holds the
		// latest text.
		_filter.addChangeListener(ce -> _table.accessModel().assignLastKnownFilter(_filter.getFilter()));

		setLayout(new BorderLayout(0, 2));
		add(_filter.buildView(), BorderLayout.NORTH);
		add(LAF.Area.sPane(_table), BorderLayout.CENTER);
	}

	public D20FilterMVC getFilter() {
		return _filter;
	}

	public boolean isFilterActive() {
		return _filter.hasFilter();
	}

	public GenericItemInventoryTable accessTable() {
		return _table;
	}
}
