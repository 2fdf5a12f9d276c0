/*
 * Base for merge fields shown as a table. buildContent creates the table, its model and an empty
 * holder, and updateContent fills the model from the data and places the table in the holder.
 * Short lists appear inline with their header, and longer ones go in a vertical scroll pane of
 * fixed height. Mouse presses record the pressed row for getSelected, and a left double click
 * calls the subclass hook.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.jadvanced.window.WinUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;

abstract class MergeableTable<D, T> extends MergeableData<D> {

	private MultiSortTable _table;
	private AbstractTableModel _tableModel;
    private JComponent _area;

	private int _selected;

	@Override
	final JComponent buildContent() {
        _table = LAF.Table.common();
		_tableModel = buildTableModel();
		_table.setModel(_tableModel);
		initializeTable(_table);

		_table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// The row is recorded on every press, before the double-click check, so the hook
				// can read getSelected for the row that was clicked.
				_selected = _table.actualRowAtPoint(me.getPoint());

				if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2) {
					recognizeTableDoubleClick();
				}
			}

		});

        // The table is not added here; updateContent puts it in this holder, so buildContent must
        // run before updateContent.
        _area = LAF.Area.clear(0, 2);
		
		return _area;
	}

	protected AbstractTableModel peekTableModel() {
		return _tableModel;
	}

	protected void recognizeTableDoubleClick(MultiSortTable table) {
		// May be overridden per Subclass
	}

	protected abstract void recognizeTableDoubleClick();

	protected abstract ArrayList<T> buildListForTable(D data);

	public int getSelected() {
		return _selected;
	}

	protected void initializeTable(MultiSortTable table) {
		// May be overridden by subclass
	}
	
	@Override
	final void updateContent(D data) {
		final ArrayList<T> feats = buildListForTable(data);
		
		// Models of other types are left unchanged by this step.
		if(_tableModel instanceof AbstractTableModelBackedByList)
			((AbstractTableModelBackedByList)_tableModel).assignList(feats);

		JComponent content;
		// The limit is how many rows fit in 120 pixels; with a 16-pixel row height it is 120/16 =
		// 7, so up to 6 rows show inline and 7 or more scroll.
		if(feats.size()<120/_table.getRowHeight()) {
			content = LAF.Area.clear();
			content.add(_table.getTableHeader(), BorderLayout.NORTH);
			content.add(_table);
			PanelFactory.fixWidth(content, 10);
		} else {
			content = LAF.Area.sPaneVertical(_table);
			content.setPreferredSize(new Dimension(10,120));
		}

        // Clearing first leaves only the latest table view and optional south content in the
        // holder.
        _area.removeAll();
        _area.add(content);

		JComponent southContent = buildSouthContent(data);
		if(null!=southContent) {
            _area.add(southContent, BorderLayout.SOUTH);
		}

		WinUtil.forceValidate(_area);
		_area.repaint();
	}

	protected JComponent buildSouthContent(D data) {
		return null;
	}

	protected abstract AbstractTableModel buildTableModel();

	protected static abstract class MergeableTableModel<T> extends AbstractTableModelBackedByList<T> {

		@Override
		protected boolean retainPreviouslySortedOrder() {
			return false;
		}
	}

	@Override
	public boolean isRevelant() {
		// Relevance follows the model's row count, so it reflects the last list assigned by
		// updateContent.
		return _tableModel.getRowCount()>0;
	}

}
