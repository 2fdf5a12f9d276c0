/*
 * Presents the enabled "Trait" feature triggers from the app's library in a filterable, sortable
 * table and lets the user pick one of them, or any number when multiple selection is allowed.
 * Typing in the filter view fires FilterWatcher, which narrows the table model. Double-clicking a
 * row or pressing OK runs recognizePressedOK, which validates the selection and stores serialized
 * deep copies in chosen. The Add New button instead stores one fresh default trait, sets
 * newTraitAdded and closes the window itself. Callers read getChosen and isNewTraitAdded after the
 * dialog closes.
 */
package com.calsatro.d20.common.creature.view.trait;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.trait.table.AddTraitTableModel;
import com.calsatro.d20.common.creature.view.trait.table.EditTraitsTableModel;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.lf.table.MultiSortTable;
import com.calsatro.lf.win.MGOKReadyPanel;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

public class GenericTraitChooser extends D20OKCancelReadyPanel {
	/**
	 * Integer.MAX_VALUE when multiple selection is allowed, otherwise 1; recognizePressedOK
	 * rejects any larger selection, e.g. two rows in single mode gives "Selection of 2 exceeds the
	 * limit of 1".
	 */
	private final int _itemSelectionLimit;
    private final AbstractApp abstractApp;
	private final D20FilterMVC _mvcFilter;
	private AddTraitTableModel _tableModel;
	private MultiSortTable _table;
	
	/**
	 * Null until OK or Add New runs; recognizePressedOK resets it to an empty list before
	 * validating, so a rejected selection leaves it empty.
	 */
	private List<GenericTrait> chosen;
    private JButton _buttonAddNew;

    public boolean isNewTraitAdded() {
        return newTraitAdded;
    }

    /**
     * Set only by AddNewAction, so true means chosen holds a brand-new default trait rather than
     * rows picked from the table.
     */
    private boolean newTraitAdded;

    public GenericTraitChooser(boolean allowMultiple, AbstractApp<?> app) {
        this.abstractApp = app;
        List<FeatureTrigger> all = app.accessFeatureTriggerLibrary().getEnabledFeatureTriggers("Trait");
        // When the library has no enabled traits, one default "New Trait" row is added so the
        // table is never empty.
        if (all.isEmpty()) {
            GenericTrait trait = new GenericTrait();
            trait.setSource( "source" );
            trait.setLevel( 0 );
            trait.setName( "New Trait" );
            all.add(trait);
        }
		_itemSelectionLimit = allowMultiple ? Integer.MAX_VALUE : 1;
		
		// The model is filled before the table is built because buildContent_Table looks up
		// columns 0 to 6, which exist only once this model is set on the table.
		_tableModel = new AddTraitTableModel<>();
		_tableModel.assignList(all);
		_table = buildContent_Table();
		_mvcFilter = new D20FilterMVC();
		_mvcFilter.addChangeListener(new FilterWatcher());
		
		setLayout(new BorderLayout());
		add(_mvcFilter.buildView(), BorderLayout.NORTH);
		add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		add(buildAddButton(), BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(350, 400));
		setResizable(true);
	}

    public List<GenericTrait> getChosen() {
	    return chosen;
    }
	protected Component buildAddButton() {
		_buttonAddNew = LAF.Button.common(new AddNewAction());
		return _buttonAddNew;
	}
	
	@Override
	protected void recognizePressedOK() throws Exception {
		// These are model rows, so they stay valid when the view is sorted; they index the
		// filtered list read below.
		int[] selected = _table.getSelectedModelRows();
		chosen = new ArrayList<GenericTrait>();
		if(selected.length==0)
			throw new VerificationException("Select an item first");
		else if(selected.length > _itemSelectionLimit)
			throw new VerificationException("Selection of "+selected.length+" exceeds the limit of "+_itemSelectionLimit);
		
		List<GenericTrait> traits = _tableModel.accessFilteredList();
		// Walks the selection from last to first, so chosen holds traits in reverse of the
		// selected-row order; each original is marked synchronized before being added.
		int i = selected.length;
		while(i-->0) {
			GenericTrait trait = traits.get(selected[i]);
			trait.setSynchronized();
            chosen.add(trait);
		}

        // Callers receive deep copies made by serialization, so editing the chosen traits leaves
        // the table's own instances untouched.
        chosen = ObjectLibrary.deepCloneUsingSerialization((ArrayList)chosen);
	}

	private MultiSortTable buildContent_Table() {
		_table = D20LF.Tbl.common();
		_table.setModel(_tableModel);
		_table.addMouseListener(new Clicker());
		_table.setColumnSelectionAllowed(true);
		_table.setRowHeight(24);
		
		TableColumnModel coms = _table.getColumnModel();
		
		// Widths follow EditTraitsTableModel.Cols: action 24, level 30, name 168, source 140, uses
		// 106.
		coms.getColumn(1).setMaxWidth(24);
		coms.getColumn(2).setMaxWidth(30);
		coms.getColumn(3).setMaxWidth(168);
		coms.getColumn(4).setMaxWidth(140);
		coms.getColumn(5).setMaxWidth(106);
		
		// Columns 0 (sync state) and 6 (edit) are collapsed to zero width and locked, so they stay
		// hidden while their data remains in the model.
		coms.getColumn(0).setWidth(0);
		coms.getColumn(0).setMinWidth(0);
		coms.getColumn(0).setMaxWidth(0);
		coms.getColumn(0).setResizable(false);

        coms.getColumn(6).setWidth(0);
        coms.getColumn(6).setMinWidth(0);
        coms.getColumn(6).setMaxWidth(0);
        coms.getColumn(6).setResizable(false);
		
		return _table;
	}
	
	@Override
	public String getTitle() {
		return "Select Item";
	}
	
	@Override
	public void requestFocus() {
		// Focus goes to the filter's initial component only once its view is valid; otherwise the
		// request does nothing.
		if(null!=_mvcFilter && _mvcFilter.isViewValid())
			_mvcFilter.declareInitialFocus().requestFocus();
	}
	
	private class Clicker extends EliteMouseAdapter {
		protected void leftPressed(MouseEvent me) {
			// A left double-click acts like pressing OK and runs the same selection checks.
			if(2==me.getClickCount())
				doClick_OK();
		}
	}
	
	/**
	 * Pushes the current filter into the table model on each change; the cast holds because
	 * AddTraitTableModel extends EditTraitsTableModel.
	 */
	private class FilterWatcher implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent ce) {
			((EditTraitsTableModel)_table.getModel()).recognizeFilter(_mvcFilter.getFilter());
		}
	}
	
	private class AddNewAction extends AbstractAction {
		private AddNewAction() {
			super( "Add New" );
			putValue( SHORT_DESCRIPTION, "Create and add new item." );
		}

		@Override
		public void actionPerformed( ActionEvent ae ) {
			// Skips recognizePressedOK entirely: the table selection is ignored and the new trait
			// is not cloned. It clears the cancelled state, records OK as the close source, and
			// disposes the window only if allowClosingWindow agrees.
			GenericTrait trait = new GenericTrait();
			trait.setSource( "source" );
			trait.setLevel( 0 );
			trait.setName( "New Trait" );
			chosen = new ArrayList<GenericTrait>();
			chosen.add(trait);
            setCancelled(false);
            newTraitAdded = true;
            assignDialogCloseSource( MGOKReadyPanel.CLOSE_SOURCE_OK);
			if( allowClosingWindow() )
				SwingUtilities.getWindowAncestor( GenericTraitChooser.this ).dispose();
		}
	}

}
