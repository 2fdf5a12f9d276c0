/*
 * Lets the user pick one of several UserRecords in a single-selection table. The first row is
 * selected from the start, and OK is refused while no row is selected. The caller then reads the
 * choice with peekSelected.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The lookup matched several users: pick the one to show.
 */
final class MultipleMatchingRecordsWRP extends D20OKCancelReadyPanel {
	private final UserRecordTableModel _model = new UserRecordTableModel();
	private final JTable _table;

	MultipleMatchingRecordsWRP(List<UserRecord> records) {
		_model.assignList(records);
		_table = new JTable(_model);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// An empty list leaves nothing selected, so OK will raise the "Please select a User"
		// error.
		if (!records.isEmpty())
			_table.setRowSelectionInterval(0, 0);

		setLayout(new BorderLayout());
		add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 300));
	}

	@Override
	protected void recognizePressedOK() throws UserVisibleException {
		if (_table.getSelectedRow() < 0)
			throw new UserVisibleException("Please select a User");
	}

	UserRecord peekSelected() {
		// The view row is mapped to the model row in case the table's order differs. Call this
		// only after OK has been accepted, since recognizePressedOK is what ensures a row is
		// selected.
		return _model.accessRow(_table.convertRowIndexToModel(_table.getSelectedRow()));
	}

	@Override
	public String getTitle() {
		return "Several Users Match";
	}
}
