/*
 * Table model over a list of UserRecord rows. It starts with an empty list and maps columns 0 to 2
 * to username, email and user ID, matching the order of COLUMNS.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.lf.table.AbstractTableModelBackedByList;

import java.util.ArrayList;

final class UserRecordTableModel extends AbstractTableModelBackedByList<UserRecord> {
	
	final static String[] COLUMNS = {"Username", "Email", "User ID"};
	
	UserRecordTableModel() {
		assignList(new ArrayList<UserRecord>());
	}

	@Override
	public Object resolveValue(UserRecord row, int column) {
		// Column indexes must follow the COLUMNS order; any other index gives null.
		switch (column) {
		case 0:
			return row._username;
		case 1:
			return row._email;
		case 2:
			return row._userID;
		default:
			return null;
		}
	}

	@Override
	public String[] declareColumns() {
		return COLUMNS;
	}

}
