/*
 * Holds one coin type's full name and its amount, taken from a purse array indexed by coin id.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.Rules;

final class MoneyRow {
	final String _name;
	Integer _amount;

	MoneyRow(byte id, Integer[] purse) {
		String name = "";
		try {
			// If the lookup throws, the trace is printed and the name stays empty.
			name = (String) Rules.getInstance().invokeMethod("Rules.Money.getFullName", Byte.valueOf(id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		_name = name;
		// An id outside the purse leaves the amount null.
		if (id >= 0 && id < purse.length)
			_amount = purse[id];
	}

	@Override
	public String toString() {
		return _amount.toString();
	}
}
