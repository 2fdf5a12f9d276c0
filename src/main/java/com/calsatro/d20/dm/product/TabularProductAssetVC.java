/*
 * Base for product assets edited as a table. initAdditional fills a table model with a copy of the
 * blueprint's rows, and buildContent_Initial shows it with Add and Remove buttons. Every edit
 * fires a table update and then notifies change listeners. Subclasses supply the table model, the
 * campaign's candidates and the rule that drops candidates already covered; peekItems hands the
 * current rows back.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * A product asset kept as rows of a table: the rows read from the blueprint, more added from what
 * the campaign offers, rows removed.
 */
abstract class TabularProductAssetVC<T> extends ProductAssetVC<List<T>> {
	/**
	 * Created in initAdditional, which must therefore run before buildContent_Initial, isEmpty or
	 * size.
	 */
	private AbstractTableModelBackedByList<T> _model;
	private JTable _table;

	protected abstract AbstractTableModelBackedByList<T> buildTableModel();

	/**
	 * Everything the campaign holds that could be added.
	 */
	protected abstract List<T> availableItems(DM dm) throws UserVisibleException;

	protected abstract List<T> removeSuperfluousItems(List<T> availItems, List<T> alreadyAssigned);

	@Override
	final void initAdditional(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
		_model = buildTableModel();
		// Edits go to this copy, not to the list that readFromBlueprint returned.
		_model.assignList(new ArrayList<T>(readFromBlueprint(dm, blueprint)));
	}

	@Override
	protected JComponent buildContent_Initial() {
		_table = new JTable(_model);
		_table.setFillsViewportHeight(true);

		final JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		area.add(buildContent_Console(), BorderLayout.SOUTH);
		return area;
	}

	protected JComponent buildContent_Console() {
		final JComponent area = LAF.Area.clear(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		area.add(LAF.Button.common(new AddAction()));
		area.add(LAF.Button.common(new RemoveAction()));
		return area;
	}

	/**
	 * A copy of the rows, in table order.
	 */
	final List<T> peekItems() {
		return new ArrayList<T>(_model.accessList());
	}

	final void addRows(List<T> rows) {
		final List<T> items = _model.accessList();
		// Rows equal to ones already present are skipped, so adding the same item twice does not
		// duplicate it.
		for (T row : rows)
			if (!items.contains(row))
				items.add(row);
		_model.fireTableDataChanged();
		notifyChangeListeners();
	}

	@Override
	boolean isEmpty() {
		return _model.accessList().isEmpty();
	}

	@Override
	int size() {
		return _model.accessList().size();
	}

	private class AddAction extends AbstractAction {
		private AddAction() {
			super("Add...");
		}

		@Override
		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent ae) {
			try {
				// Candidates are what the campaign offers minus what the subclass judges already
				// covered by the current rows.
				final List<T> offered = removeSuperfluousItems(availableItems(peekDM()), peekItems());
				if (offered.isEmpty()) {
					D20LF.Dlg.showInfo(getView(), "There are no more " + peekType() + " items to add.");
					return;
				}

				final JList<Object> list = new JList<Object>(offered.toArray());
				final int answer = JOptionPane.showConfirmDialog(getView(), LAF.Area.sPane(list), "Add " + peekType(),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				// Cancel or closing the dialog adds nothing; OK with no selection still fires an
				// empty update.
				if (JOptionPane.OK_OPTION != answer)
					return;

				final List<T> chosen = new ArrayList<T>();
				// Every selected value is an element of offered, so the unchecked cast holds.
				for (Object item : list.getSelectedValuesList())
					chosen.add((T) item);
				addRows(chosen);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(getView(), uve);
			}
		}
	}

	private class RemoveAction extends AbstractAction {
		private RemoveAction() {
			super("Remove");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final int[] rows = _table.getSelectedRows();
			final List<T> items = _model.accessList();
			// Walks the selection from its last view row to its first, turning each into a model
			// index before removing it.
			for (int i = rows.length; i-- > 0;)
				items.remove(_table.convertRowIndexToModel(rows[i]));
			_model.fireTableDataChanged();
			notifyChangeListeners();
		}
	}
}
