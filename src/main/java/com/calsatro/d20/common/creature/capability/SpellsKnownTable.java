/*
 * Swing panel that lists spell names in a two-column table inside a scroll pane. The name list is
 * sorted once at construction and handed to the model. addSpell appends a template's name. A
 * single click on the narrow second column, or a double click on the name, removes that row.
 */
package com.calsatro.d20.common.creature.capability;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.spell.SpellTemplate;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SpellsKnownTable extends JComponent {

	private MultiSortTable _table;
	
	private SpellsKnownTableModel _tableModel;
	
	public SpellsKnownTable(ArrayList spells) {
		buildContent(spells);
	}
	
	private void buildContent(ArrayList spells) {
		// Sorts the caller's list in place. Names added later through addSpell are appended
		// without re-sorting.
		Collections.sort(spells);
		
		_tableModel = new SpellsKnownTableModel();
		_tableModel.assignList(spells);
		
		_table = D20LF.Tbl.common();
		_table.setModel(_tableModel);
		_table.getColumnModel().getColumn(1).setMaxWidth(18);
		
		_table.addMouseListener(new Clicker());
		
		JScrollPane sPane = D20LF.Spcl.sPane(_table, 20, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		setLayout(new BorderLayout());
		add(sPane, BorderLayout.CENTER);
	}
	
	private class Clicker extends EliteMouseAdapter {
		
		protected void leftClicked(MouseEvent event) {
			Point clickAt = event.getPoint();
			int row = _table.modelRowAtPoint(clickAt);
			// A negative row means the click fell outside every row, so the click is ignored.
			if (row >= 0) {
				int col = _table.columnAtPoint(clickAt);
				int clicks = event.getClickCount();
				if (col==1 && clicks==1)
					notifySpellChosen(row);
				else if (col==0 && clicks==2)
					notifySpellChosen(row);
			}
		}
	}
	
	public void addSpell(SpellTemplate spell) {
		_tableModel.accessList().add(spell.accessName());
		_tableModel.fireTableDataChanged();
	}
	
	private void notifySpellChosen(int row) {
		// Removes the entry by its model row index and reports only that one row as deleted, so
		// the table drops it without a full refresh.
		_tableModel.accessList().remove(row);
		_tableModel.fireTableRowsDeleted(row, row);
	}
	
	private class SpellsKnownTableModel extends AbstractTableModelBackedByList {
		public String[] declareColumns() {
			return new String[] {
					"SPELL NAME",
					""
			};
		}
		
		public Object resolveValue(Object row, int column) {
			if (column==0)
				return row;
			else
				return "-";
		}
	}
}
