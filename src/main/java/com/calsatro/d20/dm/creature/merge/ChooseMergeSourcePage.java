/*
 * Lets the user pick a stored creature as the merge source from a filterable table. Building the
 * content starts a background load of the stored creatures and disables Next. The load's
 * event-thread step fills the filter categories and the table, then enables Next again. Each
 * filter change rebuilds the rows from the full loaded list. Next, or a double left click, records
 * the selected row's creature on the wizard and moves on to the guided merge page; with no
 * selection it raises a user-visible error.
 */
package com.calsatro.d20.dm.creature.merge;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.d20.dm.console.creature.StoredCreatureTableModel;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.util.RetainListOrderComparator;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ChooseMergeSourcePage extends AbstractCreatureMergeWizardPage {
	private final MergeCreatureWizard _wizard;
	private final D20FilterMVC _mvcFilter;

	private MultiSortTable _table;

	/**
	 * Full list set by the loader; filterRows starts from it on every change, so rows hidden by
	 * one filter come back when the filter changes.
	 */
	private ArrayList<StoredCreatureTemplateReference> _allCreatures;

	ChooseMergeSourcePage(final MergeCreatureWizard wizard) {
		this._wizard = wizard;

		this._mvcFilter = new D20FilterMVC();
		this._mvcFilter.allowEscape();
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		// Used below as an index into the table model, with -1 meaning nothing is selected.
		int selectedModelRow = this._table.getSelectedModelRow();
		if (-1 == selectedModelRow)
			throw new UserVisibleException("Please select a Source Creature.");

		StoredCreatureTemplateReference sourceCreature = (StoredCreatureTemplateReference) peekModel()
				.accessRow(selectedModelRow);
		this._wizard.pokeSourceCreature(sourceCreature);
		return new GuideMergePage(this._wizard);
	}

	@Override
	public boolean isFinisher() {
		return false;
	}

	@Override
	protected JComponent buildContent() {
		this._table = StoredCreatureTableModel.buildTable(this._wizard._dm);
		// Single selection means processNext has one row to read.
		this._table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this._table.addMouseListener(new EliteMouseAdapter() {

			@Override
			protected void leftPressed(final MouseEvent me) {
				// Only a double press advances; a single press just selects the row.
				if (me.getClickCount() != 2)
					return;
				ChooseMergeSourcePage.this._wizard.doClickNext();
			}
		});

		this._mvcFilter.addChangeListener(new FilterWatcher());

		final JComponent areaC = LAF.Area.clear();
		areaC.add(this._mvcFilter.buildView(), BorderLayout.NORTH);
		areaC.add(LAF.Area.sPane(this._table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));

		final JComponent area = LAF.Area.clear();
		area.add(LAF.Label.common("Choose Source Creature:"), BorderLayout.NORTH);
		area.add(areaC, BorderLayout.CENTER);

		// The constructor starts the load thread itself, so no reference to it is kept.
		new LoadLogic();

		// Next stays disabled until the loaded list is in the model, so processNext is not reached
		// while the table is empty.
		this._wizard.setEnabledNext(false);

		return area;
	}

	@Override
	public void showPage() {
		this._mvcFilter.accessTextfield().requestFocus();
	}

	private class FilterWatcher implements ChangeListener {

		@Override
		public void stateChanged(final ChangeEvent e) {
			final List<StoredCreatureTemplateReference> rows = filterRows();
			final StoredCreatureTableModel model = peekModel();
			// The filtered rows are ordered against the list the model shows now, before that list
			// is replaced.
			Collections.sort(rows, new RetainListOrderComparator(model.accessList()));
			model.assignList(rows);
		}
	}

	private List<StoredCreatureTemplateReference> filterRows() {
		// With no filter every loaded creature is shown; a copy is returned so the sort in
		// FilterWatcher never reorders _allCreatures.
		if (!this._mvcFilter.hasFilter())
			return new ArrayList<>(this._allCreatures);

		// The filter is upper-cased once here, and isFilterSurvivor receives that form for every
		// row.
		final String upperCasedFilter = this._mvcFilter.getFilter().toUpperCase();

		final ArrayList<StoredCreatureTemplateReference> rows = new ArrayList<>();
		for (final StoredCreatureTemplateReference row : this._allCreatures)
			if (StoredCreatureTableModel.isFilterSurvivor(upperCasedFilter, row))
				rows.add(row);

		return rows;
	}

	private StoredCreatureTableModel peekModel() {
		return (StoredCreatureTableModel) this._table.getModel();
	}

	private class LoadLogic extends BlockerControl {

		LoadLogic() {
			super(LoadLogic.class, "Loading Creatures...", ChooseMergeSourcePage.this._wizard.blocker());
			startThread();
		}

		@Override
		protected void work() {
			try {
				// Copied into a list this page owns; it is read on this loader thread and later on
				// the event thread.
				ChooseMergeSourcePage.this._allCreatures = new ArrayList<>(
						ChooseMergeSourcePage.this._wizard._dm.accessStoredCreatures());

				// The filter categories, the table model and the Next button are Swing state, so
				// they are updated on the event thread.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						final Set<String> cats = StoredCreatureTableModel
								.declareFilterCategories(ChooseMergeSourcePage.this._allCreatures);
						ChooseMergeSourcePage.this._mvcFilter.assignCategories(cats);

						final StoredCreatureTableModel model = peekModel();
						model.assignList(ChooseMergeSourcePage.this._allCreatures);

						ChooseMergeSourcePage.this._wizard.setEnabledNext(true);
					}
				});
			} catch (final UserVisibleException uve) {
				// With nothing to choose from, the error is shown and the whole wizard is closed.
				D20LF.Dlg.showError(ChooseMergeSourcePage.this._wizard, "Failed to access Creatures", uve);
				ChooseMergeSourcePage.this._wizard.disposeWindow();
			}
		}
	}
}
