/*
 * Swing component that lists every spell from the app's spell binder in a table and hands the
 * chosen spell to a listener. buildContent sorts the spells, backs the table model with them and
 * attaches the click handler. A single click on the "+" column, or a double click on the name
 * column, passes that row's spell to the listener's recognizeSpellTemplateChosen.
 */
package com.calsatro.d20.common.creature.capability;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.spell.SpellTemplate;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class AllSpellsTable extends JComponent {
	private final AbstractApp _app;
	private final SpellTemplateChosen _listener;
	
	private MultiSortTable _table;
	private AllSpellsTableModel _tableModel;
	
	public AllSpellsTable( AbstractApp app, SpellTemplateChosen listener ) {
		_app = app;
		_listener = listener;
		
		buildContent();
	}
	
	private void buildContent() {
		final List spells = _app.accessBinder_Spell().accessSpells();
		// Collections.sort reorders, in place, the list returned by the binder, using the spells'
		// natural ordering.
		Collections.sort( spells );
		
		_tableModel = new AllSpellsTableModel();
		_tableModel.assignList( spells );
		
		_table = D20LF.Tbl.common();
		_table.setModel( this._tableModel );
		// Column 1 holds only the "+" marker, so its width is capped at 18 pixels.
		_table.getColumnModel().getColumn( 1 ).setMaxWidth( 18 );
		
		_table.addMouseListener( new Clicker() );
		
		JScrollPane sPane = D20LF.Spcl.sPane( this._table, 20, 31 );
		
		setLayout( new BorderLayout() );
		add( sPane, BorderLayout.CENTER );
	}
	
	private class AllSpellsTableModel extends AbstractTableModelBackedByList {

		@Override
		public String[] declareColumns() {
			return new String[]{ "SPELL NAME", "" };
		}

		@Override
		public Object resolveValue( Object row, int column ) {
			if ( column == 0 ) {
				SpellTemplate spell = (SpellTemplate) row;
				return spell.accessName();
				
			} else {
				return "+";
			}
		}
		
	}
	
	private class Clicker extends EliteMouseAdapter {

		@Override
		protected void leftClicked( MouseEvent me ) {
			final Point clickAt = me.getPoint();
			// The row is used as a model index in accessRow, and negative rows (clicks that miss
			// every row) are ignored.
			final int row = _table.modelRowAtPoint( clickAt );
			if ( row >= 0 ) {
				final int col = _table.columnAtPoint( clickAt );
				
				int clicks = me.getClickCount();
				// Column 1 acts as a one-click add button, while the name column needs a double
				// click so that a single click only selects the row.
				if ( col == 1 && clicks == 1 )  {
					notifySpellChosen( row );
				} else if ( col == 0 && clicks == 2 ) {
					notifySpellChosen( row );
				}
			}
		}
		
	}
	
	private void notifySpellChosen( int row ) {
		// Rows are SpellTemplate objects because the model is backed by the binder's spell list.
		final SpellTemplate spell = (SpellTemplate) _tableModel.accessRow( row );
		
		this._listener.recognizeSpellTemplateChosen( spell );
	}
	
}
