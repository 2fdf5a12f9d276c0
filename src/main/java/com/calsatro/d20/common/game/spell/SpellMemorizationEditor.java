/*
 * Shows one editable one-column table per spell level that has spells per day, where each row is a
 * memorized slot picked from a combo box of that level's spell names. populate gets the level map
 * from the SpellUniverse, sorts the chosen spells into levels, and builds a model and a titled
 * panel for each level. It keeps the models in _tableModels in ascending level order.
 * accessSpellsChosen later reads the edited rows back from those models, so populate must run
 * first; each populate call rebuilds the whole component.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.table.MultiSortTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class SpellMemorizationEditor extends JComponent
{
	/** Collection of TableModels */
	private ArrayList _tableModels;
	
	public SpellMemorizationEditor()
	{
		super();
		setLayout(new BorderLayout());
	}
	
	public void populate(byte[] spellsPerDay, SpellUniverse universe, ArrayList spellsChosen)
	{
		// Starts at level 0 and sorts chosen spells into levels, so the rows are prefilled with
		// them.
		populate(spellsPerDay, universe, spellsChosen, (byte)0, true);
	}
	
	public void populate(byte[] spellsPerDay, SpellUniverse universe, ArrayList spellsChosen, byte startLevel, boolean useSpellLevel)
	{
		Box box = Box.createVerticalBox();

		// Keys are Integer levels and values are lists of the universe's entries for that level.
		Map possible = universe.spawnLevelList();
		
		// Left empty when useSpellLevel is false, so every row then shows a fallback spell instead
		// of a chosen one.
		Map chosen = new HashMap();
		if (useSpellLevel)
		{
			// spellsChosen, from this perspective, is an unorganized collection.  Each entry's level is looked up by name in the universe.
			for (int i = 0; i < spellsChosen.size(); i++)
			{
				Integer lvl = levelOf(possible, spellsChosen.get(i));
				// An entry whose name is found at no level is dropped and never reaches a table.
				if (lvl == null)
					continue;
				ArrayList level = (ArrayList)chosen.get(lvl);

				if (level == null)
				{
					level = new ArrayList();
					chosen.put(lvl, level);
				}
				
				if (spellsChosen.get(i) instanceof GenericSpell)
				{
					GenericSpell spell = (GenericSpell)spellsChosen.get(i);
					level.add(spell);
				} else if (spellsChosen.get(i) instanceof String) {
					// A string is resolved through accessSpell; if that throws, a bare spell named
					// after the string takes its place.
					GenericSpell spell = new GenericSpell();
					try {
						spell = universe.accessSpell((String)spellsChosen.get(i));
					} catch (SpellNotFoundException snfe) {
						spell.setFeatureName((String)spellsChosen.get(i));
					}
					level.add(spell);
				}
			}
		}
		
		_tableModels = new ArrayList();

		// Levels below startLevel and levels with zero or negative slots get no table; for
		// example, spellsPerDay {3,0,2} with startLevel 0 yields tables for levels 0 and 2 only.
		for (byte i = startLevel; i < (spellsPerDay).length; i++)
		{
			if (spellsPerDay[i] > 0)
			{
				int key = new Integer(i);
				ArrayList possiblePerLevel = (ArrayList)possible.get(key);
				ArrayList thisLevel = new ArrayList(0);
				
				// thisLevel holds only names, which feed both the combo editor and the fallback
				// rows.
				if ((possiblePerLevel != null) && (possiblePerLevel.size() > 0))
				{
					for (Object o : possiblePerLevel)
					{
						if (o instanceof GenericSpell)
						{
							thisLevel.add(((GenericSpell)o).accessName());
						}
					}
				}
				
				TableModel model = buildTableModel(i, spellsPerDay[i], (ArrayList)chosen.get(Integer.valueOf(key)), thisLevel);
				// The 2-pixel strut goes only between panels, never before the first.
				if (!_tableModels.isEmpty())
					box.add(Box.createVerticalStrut(2));
				box.add(buildContent_Level(i, model, thisLevel));
				
				_tableModels.add(model);
			}
		}
		
		// Old panels are removed first so repeated calls do not stack them; validate and repaint
		// then lay out and show the new content.
		removeAll();
		if (!_tableModels.isEmpty())
			add(box, BorderLayout.NORTH);
		else
			add(D20LF.L.labelCommon("No spells per day"));
		validate();
		repaint();
	}
	
	/**
	 * Compares the entry's name (a GenericSpell's accessName, or the entry itself) with every
	 * spell in the level map and returns the first matching level, or null. If a name appears at
	 * several levels, which one wins follows HashMap iteration order.
	 */
	private static Integer levelOf(Map possible, Object entry)
	{
		Object name = (entry instanceof GenericSpell) ? ((GenericSpell)entry).accessName() : entry;
		Iterator it = possible.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry e = (Map.Entry)it.next();
			for (Object o : (ArrayList)e.getValue())
				if ((o instanceof GenericSpell) && (name != null) && name.equals(((GenericSpell)o).accessName()))
					return (Integer)e.getKey();
		}
		return null;
	}
	
	/**
	 * Column 0 edits through a combo box of the level's names. The title is the level plus a
	 * suffix: 0 gives "0(Cantrip)", 1 "1st", 2 "2nd", 3 "3rd", and any other level "th", such as
	 * "5th".
	 */
	protected JComponent buildContent_Level(byte level, TableModel model, ArrayList spellsPossible)
	{
		MultiSortTable table = D20LF.Tbl.common();
		
		table.setModel(model);
		
		String[] items = (String[])spellsPossible.toArray(new String[0]);
		
		table.getColumnModel().getColumn(0).setCellEditor(D20LF.Tbl.editorCombo(items));
		
		switch (level)
		{
			case 0:
				return D20LF.Spcl.areaTitled(Byte.toString(level)+"(Cantrip)", table, Color.BLACK, D20LF.C.Init.activeBG());
			case 1:
				return D20LF.Spcl.areaTitled(Byte.toString(level)+"st", table, Color.BLACK, D20LF.C.Init.activeBG());
			case 2:
				return D20LF.Spcl.areaTitled(Byte.toString(level)+"nd", table, Color.BLACK, D20LF.C.Init.activeBG());
			case 3:
				return D20LF.Spcl.areaTitled(Byte.toString(level)+"rd", table, Color.BLACK, D20LF.C.Init.activeBG());
			default:
				return D20LF.Spcl.areaTitled(Byte.toString(level)+"th", table, Color.BLACK, D20LF.C.Init.activeBG());
		}
	}

	private TableModel buildTableModel(byte level, byte spellsPerDay, ArrayList<GenericSpell> spellsChosen, ArrayList<GenericSpell> spellsPossible)
	{
		return buildTableModel(level, spellsPerDay, spellsChosen, spellsPossible, true);
	}
	
	/**
	 * Makes spellsPerDay rows in one column. Row i shows the i-th chosen spell if there is one,
	 * else the fallback. With unique, the fallback moves to the i-th possible spell while i is in
	 * range and then stays on the last one. For example, 3 slots, chosen [X] and possible [A,B]
	 * give X, B, B.
	 */
	private TableModel buildTableModel(byte level, byte spellsPerDay, ArrayList<GenericSpell> spellsChosen, ArrayList<GenericSpell> spellsPossible, boolean unique)
	{
		int numChosen = (spellsChosen != null) ? spellsChosen.size() : 0;

		int fallbackIndex = 0;
		GenericSpell fallback = null;
		
		// If there are no spellsPossible (as if cantrips were not installed), do not choke.
		if (!spellsPossible.isEmpty())
		{
			// The lists from populate hold name strings, so the cast to GenericSpell throws
			// ClassCastException and the catch wraps the name in a new GenericSpell.
			try {
				fallback = spellsPossible.get(fallbackIndex);
			} catch (ClassCastException cce) {
				Object name = spellsPossible.get(fallbackIndex);
				fallback = new GenericSpell();
				fallback.setFeatureName((String)name);
			}
		}
		
		DefaultTableModel model = new DefaultTableModel(spellsPerDay, 1);

		for (int i = 0; i < spellsPerDay; i++)
		{
			if (unique && (i < spellsPossible.size()))
			{
				try {
					fallback = spellsPossible.get(i);
				} catch (ClassCastException cce) {
					Object name = spellsPossible.get(i);
					fallback = new GenericSpell();
					fallback.setFeatureName((String)name);
				}
			}
			
			GenericSpell spell = (i < numChosen) ? spellsChosen.get(i) : fallback;
			// With no possible spells the fallback stays null, so unchosen rows stay empty.
			if (spell != null)
				model.setValueAt(spell.accessName(), i, 0);
		}
		
		return model;
	}

	/**
	 * Walks the models level by level and row by row, collecting each non-null cell as a String.
	 * Empty cells are skipped, so the list can be shorter than the total slot count. _tableModels
	 * is only set by populate.
	 */
	public ArrayList<GenericSpell> accessSpellsChosen()
	{
		ArrayList spells = new ArrayList();
		
		Iterator i = _tableModels.iterator();
		while (i.hasNext())
		{
			TableModel model = (TableModel)i.next();
			int rows = model.getRowCount();

			for (int s = 0; s < rows; s++)
			{
				Object value = model.getValueAt(s, 0);
				if (value != null)
					spells.add(value.toString());
			}
		}
		
		return spells;
	}
}
