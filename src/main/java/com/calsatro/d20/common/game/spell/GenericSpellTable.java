/*
 * Shows a GenericSpell array as a two-column sortable table of level and name. The inner model
 * reads the outer _spells array directly, so row count and cells follow whatever array is current.
 * Spells come from a SpellUniverse, from a plain array, or from the feature behavior library
 * through syncSpellsWithLibrary. addSpell prepends a row, removeSpell splices one out, and double
 * clicks report the selected spell to an optional activation listener.
 */
package com.calsatro.d20.common.game.spell;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table for displaying a list of GenericSpells
 *  
 *
 */
public class GenericSpellTable extends MultiSortTable 
{
	private static final String[] HEADERS = { "Lvl", "Spell Name"};

	/**
	 * Columns in this table
	 */
	public static class Cols 
	{
		public static final int LEVEL = 0, NAME = 1;
	}

	/**
	 * Spell level assigned to spells when they are synced with the library
	 */
	private byte _level = 0;
	private SpellUniverseTableModel _tableModel;
	private SpellActivationListener _listener;

	/**
	 * Basic constructor - remaining internal structures will be built/initialized as well.
	 */
	public GenericSpellTable() 
	{
		// _spells is set before the model is installed, so the model, which reads its length,
		// never sees null.
		_spells = new GenericSpell[0];
		setModel(_tableModel = new SpellUniverseTableModel());
		moldTable();
		addMouseListener(new Clicker());
	}

	public GenericSpellTable(SpellUniverse universe) 
	{
		this();
		assignSpells(universe);
	}

	public GenericSpellTable(GenericSpell[] spells) 
	{
		this();
		assignSpells(spells);
	}

	public GenericSpellTable(GenericSpell[] spells, byte overrideLevel) 
	{
		this();
		// Only syncSpellsWithLibrary applies this level; assignSpells stores the array as given.
		_level = overrideLevel;
		assignSpells(spells);
	}

	private class Clicker extends EliteMouseAdapter
	{
		@Override
		public void leftPressed(MouseEvent me) 
		{
			if(_listener == null)
				return;
			
			// Only a left press with a click count of two or more activates a spell.
			if(me.getClickCount() < 2)
				return;
			
			final int selected = getSelectedModelRow();
			if(selected == -1)
				return;
			
			// The row index is used directly as an index into _spells, so model rows and array
			// positions must line up.
			_listener.recognizeSpellActivated(_spells[selected]);
			
		}
	}
	
	public void setSpellActivationListener(SpellActivationListener listener)
	{
		_listener = listener;
	}
	
	protected void moldTable() 
	{
		LAF.Table.mold(this);

		TableColumnModel columns = getColumnModel();

		TableColumn colLevel = columns.getColumn(Cols.LEVEL);
		// Caps the level column at 40 pixels.
		colLevel.setMaxWidth(40);
	}

	public void assignSpells(SpellUniverse universe) 
	{
		universe.spawnLevelList();
		_spells = universe.accessFlattenedSpells();
		_tableModel.fireTableDataChanged();

		validate();
		repaint();
	}

	public void assignSpells(GenericSpell[] spells) 
	{
		// The caller's array is stored by reference: syncSpellsWithLibrary writes into it in
		// place, while addSpell and removeSpell swap in new arrays.
		_spells = spells;
		_tableModel.fireTableDataChanged();

		validate();
		repaint();
	}

	public void syncSpellsWithLibrary(){

		for (int i = 0; i < _spells.length; i++) {

			for(FeatureBehavior behavior : Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList()) {

				// For each spell, the first enabled library behavior whose feature name matches
				// ignoring case replaces it, and that feature's level is set to _level, which is 0
				// unless the override constructor set it. If the feature is not a GenericSpell,
				// the cast fails and the entry stays unchanged, but the inner loop still stops at
				// that match.
				if(behavior.isEnabled() && behavior.getFeature().getFeatureName().equalsIgnoreCase(_spells[i].accessName())) {

					try {

						GenericSpell spell = (GenericSpell) behavior.getFeature();
						_spells[i] = spell;
						_spells[i].setLevel(_level);

					}catch (Exception e){}

					break;

				}

			}

		}

	}

	/**
	 * Fetch the currently assigned spell pool. This can be used to assign same 
	 * list to another table, or otherwise query the model book as it exists in whole.
	 * 
	 * @return Currently managed spells
	 */
	public GenericSpell[] accessSpells() 
	{
		return _spells;
	}

	public void clearSpells() 
	{
		this._spells = new GenericSpell[0];
	}

	public ArrayList<GenericSpell> accessSpellAsList() 
	{
		ArrayList<GenericSpell> spells = new ArrayList<GenericSpell>();
		for(int i=0; i<_spells.length; i++) 
		{
			spells.add(_spells[i]);
		}
		return spells;
	}

	/**
	 * Get selected rows and convert to GenericSpells based on index
	 * of said row in the current model
	 * 
	 * @return Selected GenericSpells
	 */
	public GenericSpell[] accessSelectedSpells() 
	{
		int[] selected = getSelectedModelRows();
		GenericSpell[] spells = new GenericSpell[selected.length];

		for(int i=0; i<selected.length; i++)
			spells[i] = _spells[selected[i]];
		return spells;
	}

	public void removeSpell(GenericSpell nextSpellToRemove) 
	{
		for(int i=0; i<_spells.length; i++) 
		{
			// Matching uses GenericSpell.equals, so the level and the case-insensitive name must
			// both agree. Only the first match is removed.
			if(nextSpellToRemove.equals(_spells[i])) 
			{
				// If we have a hit, create a dupe array without the spell and
				// assign that
				GenericSpell[] spells = new GenericSpell[_spells.length - 1];
				if(i > 0) 
				{
					// With four spells and a match at i = 1, element 0 is copied first, then the
					// two elements from index 2 move to indexes 1 and 2 of the new three-element
					// array.
					System.arraycopy(_spells, 0, spells, 0, i);
				}
				if(i < _spells.length - 1) 
				{
					System.arraycopy(_spells, i+1, spells, i, _spells.length - i - 1);
				}

				_spells = spells;
				_tableModel.fireTableRowsDeleted(i, i);
				return;
			}
		}

		LoggingManager.severe(GenericSpellTable.class, "Failed to remove nonexistent spell: "+nextSpellToRemove);
	}

	public void addSpell(GenericSpell spellToAdd) 
	{
		GenericSpell[] spells = new GenericSpell[_spells.length+1];
		// The new spell takes row 0, and every existing row moves down by one.
		spells[0] = spellToAdd;
		System.arraycopy(_spells, 0, spells, 1, _spells.length);
		_spells = spells;
		_tableModel.fireTableRowsInserted(0, 0);
		return;
	}
	
	private class SpellUniverseTableModel extends AbstractTableModel 
	{
		public final int getColumnCount() 
		{
			return HEADERS.length;
		}

		public final int getRowCount() 
		{
			return _spells.length;
		}

		public final String getColumnName(int columnIndex) 
		{
			return HEADERS[columnIndex];
		}

		public final Object getValueAt(int rowIndex, int columnIndex) 
		{
			switch (columnIndex) 
			{
			case Cols.LEVEL:
				// A null entry yields a null cell value instead of throwing.
				if (_spells.length>0 && _spells[rowIndex]!=null){
					GenericSpell spl = _spells[rowIndex];
					return new Byte( spl.accessLevel() );
				}else{
					return null;
				}
			case Cols.NAME:
				if (_spells.length>0 && _spells[rowIndex]!=null){
					GenericSpell spl = _spells[rowIndex];
					return spl.accessName();
				}
				return null;

			default:
				// Only the two columns named in HEADERS exist; any other index is rejected.
				throw new ArrayIndexOutOfBoundsException("column "+columnIndex+" not recognized");
			}
		}
	}

	private GenericSpell[] _spells;
}
