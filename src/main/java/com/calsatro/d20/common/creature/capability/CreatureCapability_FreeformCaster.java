/*
 * Stores the spells a creature casts at will as a map from spell level to spell names, and turns
 * that map into GenericSpell arrays for display and casting. Casting spends nothing and resting
 * restores nothing. The inner Console shows the castable spells in a table and EditGump edits them
 * as text; both reach the spells through declareCastingName, accessEditedSpells and
 * assignEditedSpells, which subclasses override to work on another map. formatSpells and
 * parseSpells convert between the map and lines of "level name".
 */
package com.calsatro.d20.common.creature.capability;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.importer.ImportedSpell;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.GenericSpellTable;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.game.spell.SpellCasterConsole;
import com.calsatro.d20.common.game.spell.SpellMalformedException;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Spells a creature casts at will, outside any class: a list of spell names per spell level, with
 * no slots to spend.
 */
public class CreatureCapability_FreeformCaster extends CreatureCapability_SpellCaster {
	private static final long serialVersionUID = 5116018563001325359L;

	private static final byte MAX_SPELL_LEVEL = 9;

	/**
	 * Maps a level to its names; a level with no spells may have no key, and a name may appear
	 * more than once in a level.
	 */
	private HashMap<Byte, ArrayList<String>> _spellsKnown = new HashMap<Byte, ArrayList<String>>();

	public HashMap<Byte, ArrayList<String>> getSpellsKnown() {
		return _spellsKnown;
	}

	public void setSpellsKnown(HashMap<Byte, ArrayList<String>> spellsKnown) {
		_spellsKnown = spellsKnown;
	}

	/**
	 * The name the spells are cast under, which SpellBeingCast resolves back to this capability.
	 */
	protected String declareCastingName() {
		return "Freeform";
	}

	protected static void addSpell(HashMap<Byte, ArrayList<String>> map, byte level, String name) {
		// The level's list is created on first use, so after any add the level always has a list.
		ArrayList<String> spells = map.get(level);
		if (spells == null) {
			spells = new ArrayList<String>();
			map.put(level, spells);
		}
		spells.add(name);
	}

	protected static boolean removeSpell(HashMap<Byte, ArrayList<String>> map, byte level, String name) {
		ArrayList<String> spells = map.get(level);
		if (spells == null)
			return false;
		// Only the first case-insensitive match in that level is removed, so each duplicate needs
		// its own call.
		for (int i = 0; i < spells.size(); i++)
			if (spells.get(i).equalsIgnoreCase(name)) {
				spells.remove(i);
				return true;
			}
		return false;
	}

	/**
	 * The spells that can be cast now, in level order.
	 */
	protected GenericSpell[] accessCastableSpells() {
		return toSpells(accessEditedSpells());
	}

	/**
	 * The spells that Edit shows and replaces.
	 */
	protected HashMap<Byte, ArrayList<String>> accessEditedSpells() {
		return _spellsKnown;
	}

	protected void assignEditedSpells(HashMap<Byte, ArrayList<String>> spells) {
		_spellsKnown = spells;
	}

	protected static GenericSpell[] toSpells(Map<Byte, ArrayList<String>> map) {
		ArrayList<GenericSpell> spells = new ArrayList<GenericSpell>();
		// A TreeMap copy orders the levels from low to high, and within a level the names keep
		// their stored order. Names that GenericSpell rejects are logged and left out.
		for (Map.Entry<Byte, ArrayList<String>> entry : new TreeMap<Byte, ArrayList<String>>(map).entrySet())
			for (String name : entry.getValue())
				try {
					spells.add(new GenericSpell(name, entry.getKey()));
				} catch (SpellMalformedException sme) {
					LoggingManager.warn(CreatureCapability_FreeformCaster.class, sme.getMessage());
				}
		return spells.toArray(new GenericSpell[spells.size()]);
	}

	@Override
	public TabbedStackContent buildContent_Spell(AbstractApp app, SpellBeingCastListener listener, boolean editable) {
		// A new Console, with its own table, is built on each call.
		return new Console(app, listener).buildContent(declareCastingName(), editable);
	}

	/**
	 * Always castable: nothing is spent.
	 */
	@Override
	public boolean debitSpell(GenericSpell spell, int metaMagicAdjustment, Object agent) {
		return true;
	}

	@Override
	public boolean debitSpell(GenericSpell spell, Object agent) {
		// The short form counts as no metamagic adjustment, so a subclass that overrides the long
		// form changes both.
		return debitSpell(spell, 0, agent);
	}

	@Override
	public boolean alterSpellSlot(int direction, int spellLevel) {
		return false;
	}

	@Override
	public LinkedHashMap declareAvailableSpells() {
		return declareAvailableSpells(declareCastingName(), accessCastableSpells(), MAX_SPELL_LEVEL);
	}

	@Override
	public void rest() {
		// Nothing is spent, so nothing comes back.
	}

	@Override
	public int getCasterLevelMod() {
		return 0;
	}

	@Override
	public void importSpellsKnown(ImportedSpell[] spells) {
		for (ImportedSpell spell : spells)
			addSpell(_spellsKnown, (byte) spell.getLevel(), spell.getName());
	}

	@Override
	public void importSpellsMemorized(ImportedSpell[] spells) {
		importSpellsKnown(spells);
	}

	/**
	 * Spell names keyed by their level as text.
	 */
	@Override
	public Map getAllSpellGroups() {
		Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
		// Sorted by level through a TreeMap copy and inserted into a LinkedHashMap, so the groups
		// come out in level order.
		for (Map.Entry<Byte, ArrayList<String>> entry : new TreeMap<Byte, ArrayList<String>>(_spellsKnown).entrySet())
			groups.put(Byte.toString(entry.getKey()), entry.getValue().toArray(new String[0]));
		return groups;
	}

	/**
	 * Replaces the spells with the given names, keyed by their level as text; other keys are
	 * skipped.
	 */
	@Override
	public void setCurrentSpellsWithLevels(Map<String, String[]> map) {
		// Built in a new map and assigned only at the end, so the held spells are replaced rather
		// than merged. A key that Byte.parseByte cannot read drops only its own spells.
		HashMap<Byte, ArrayList<String>> spells = new HashMap<Byte, ArrayList<String>>();
		for (Map.Entry<String, String[]> entry : map.entrySet()) {
			try {
				byte level = Byte.parseByte(entry.getKey().trim());
				for (String name : entry.getValue())
					addSpell(spells, level, name);
			} catch (NumberFormatException nfe) {
				LoggingManager.warn(CreatureCapability_FreeformCaster.class, "Skipping spells of level " + entry.getKey());
			}
		}
		_spellsKnown = spells;
	}

	/**
	 * A spell added by name alone goes to level 0.
	 */
	@Override
	public void addToSpells(String spellName) {
		addSpell(_spellsKnown, (byte) 0, spellName);
	}

	@Override
	public void removeFromSpells(String spellName) {
		// Walks a copy of the keys and stops after the first removal, so only one copy of the name
		// goes; which level that is follows HashMap iteration order.
		for (Byte level : new ArrayList<Byte>(_spellsKnown.keySet()))
			if (removeSpell(_spellsKnown, level, spellName))
				return;
	}

	/**
	 * Lines of "level name", such as "3 Fireball".
	 */
	protected static String formatSpells(Map<Byte, ArrayList<String>> map) {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<Byte, ArrayList<String>> entry : new TreeMap<Byte, ArrayList<String>>(map).entrySet())
			for (String name : entry.getValue())
				buf.append(entry.getKey()).append(' ').append(name).append('\n');
		return buf.toString();
	}

	protected static HashMap<Byte, ArrayList<String>> parseSpells(String text) throws UserVisibleException {
		HashMap<Byte, ArrayList<String>> map = new HashMap<Byte, ArrayList<String>>();
		StringTokenizer lines = new StringTokenizer(text, "\n");
		while (lines.hasMoreTokens()) {
			// Trimming also drops a trailing carriage return, so text with \r\n line ends parses
			// too.
			String line = lines.nextToken().trim();
			if (line.isEmpty())
				continue;
			int space = line.indexOf(' ');
			try {
				// "3 Cone of Cold" gives level 3 and the name "Cone of Cold", while "Fireball", a
				// bare "3" and "10 Light" all raise the error below. Every line is parsed before
				// the map is returned, so one bad line rejects the whole text.
				byte level = Byte.parseByte(space < 0 ? line : line.substring(0, space));
				if (space < 0 || level < 0 || level > MAX_SPELL_LEVEL)
					throw new NumberFormatException();
				addSpell(map, level, line.substring(space + 1).trim());
			} catch (NumberFormatException nfe) {
				throw new UserVisibleException("Each line needs a spell level from 0 to " + MAX_SPELL_LEVEL + " and a name: " + line);
			}
		}
		return map;
	}

	/**
	 * Shows the castable spells; a double click casts one. Edit and Spell List change the spells
	 * as text.
	 */
	protected class Console extends SpellCasterConsole {
		private final AbstractApp _app;

		private GenericSpellTable _table;

		protected Console(AbstractApp app, SpellBeingCastListener listener) {
			super(listener);
			_app = app;
		}

		@Override
		protected JComponent buildContent() {
			// Kept so that refresh can later replace the rows in place.
			_table = new GenericSpellTable(accessCastableSpells());
			// Passed as a lambda so the name comes from declareCastingName, which subclasses
			// override.
			return wrapSpellTable(_table, () -> declareCastingName());
		}

		@Override
		protected void recognizeEdit() {
			new EditGump(this).showWindow(_app, _table);
		}

		@Override
		protected void recognizeRest() {
			rest();
			// Rest changes nothing in this class, but the refresh lets a subclass's rest show in
			// the table.
			refresh();
		}

		@Override
		protected void recognizeSpellList() {
			recognizeEdit();
		}

		protected void refresh() {
			// Does nothing before buildContent has created the table.
			if (_table != null)
				_table.assignSpells(accessCastableSpells());
		}
	}

	/**
	 * Edits the spells as lines of "level name".
	 */
	protected class EditGump extends D20PopupGump {
		private final Console _console;

		private JTextArea _text;

		protected EditGump(Console console) {
			super("Edit " + declareCastingName() + " Spells");
			_console = console;
		}

		@Override
		protected JComponent buildContent() {
			// Shows the map that accessEditedSpells returns, so a subclass edits its own spells.
			_text = D20LF.T.info(formatSpells(accessEditedSpells()), 14);
			_text.setEditable(true);
			_text.setRows(12);
			_text.setColumns(24);
			return new JScrollPane(_text);
		}

		@Override
		protected void commit() throws UserVisibleException {
			// parseSpells throws before anything is assigned, so a bad edit leaves the spells as
			// they were; on success the console's table is reloaded.
			assignEditedSpells(parseSpells(_text.getText()));
			_console.refresh();
		}
	}
}
