/*
 * Shows one labeled row for each money denomination named by the rules' Money.NAMES field. Two
 * money arrays merge by keeping the larger amount for each denomination.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

final
class MergeableMoney
extends MergeableBox<Integer[], MoneyRow> {

	/**
	 * Shared by all instances and set by buildRows. peekData, pokeData and merge size their arrays
	 * from it, so they handle no denominations until buildRows has run.
	 */
	private static int NUM_ROWS = 0;

	@Override
	protected List<MoneyRow> buildRows(Integer[] data) {
		String[] NAMES = new String[0];

		try {
			// A failed lookup is printed and leaves NAMES empty, which gives no rows.
			NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Money.NAMES");
		} catch (Exception e) {
			e.printStackTrace();
		}

		NUM_ROWS = NAMES.length;

		List<MoneyRow> rows = new ArrayList<>(NUM_ROWS);

		for (int i=0; i<NUM_ROWS; i++)
			rows.add(new MoneyRow((byte) i, data));

		return rows;
	}

	@Override
	protected JComponent buildRow(MoneyRow rowData) {
		Integer amount = rowData._amount;
		if (amount.intValue() == 0)
			return buildLabeledValueRow(rowData._name, "0", rowData);
		else
			return buildLabeledValueRow(rowData._name, amount.toString(), rowData);
	}

	@Override
	Integer[] peekData(CreatureTemplate template) {
		Integer[] rows = new Integer[NUM_ROWS];
		for (int i = NUM_ROWS; i-->0;)
			rows[i] = template.getMoney((byte) i);

		return rows;
	}

	@Override
	void pokeData(CreatureTemplate template, Integer[] data) {
		for (int i=NUM_ROWS; i-->0;)
			template.setMoney((byte) i, data[i]);
	}

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	Integer[] merge(Integer[] incoming, Integer[] existing) {
		Integer[] merged = new Integer[NUM_ROWS];
		for (int i=NUM_ROWS; i-->0;)
			merged[i] = incoming[i]>existing[i] ? incoming[i] : existing[i];

		return merged;
	}

	@Override
	public String peekTitle() {
		return "Money";
	}

}
