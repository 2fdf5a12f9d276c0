/*
 * Keeps two lists for a caster who prepares spells: the chosen preparation and the copies still
 * castable. rest() always rebuilds the second list as a copy of the first. Every path that changes
 * the preparation ends with rest(), so any change refills all castable copies: the PrepareGump
 * commit, the memorized-spell import, setCurrentSpellsWithLevels, addToSpells and
 * removeFromSpells. debitSpell removes one copy from the castable list only. The inner Console
 * shows the castable list and opens PrepareGump, which reads the class list and slots per day from
 * _template and refreshes the console table after a commit.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.GenericSpellTable;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.game.spell.SpellCasterConsole;
import com.calsatro.d20.common.game.spell.SpellListMemorizationEditor;
import com.calsatro.d20.common.game.spell.SpellMalformedException;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.importer.ImportedSpell;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.TabbedStackContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * A caster who prepares spells from the class list: Edit chooses the prepared spells within the
 * slots per day of the class level, casting uses up one prepared copy, and a rest prepares the
 * same spells again.
 */
public class SpellCaster_Prepared extends CreatureCapability_SpellCaster {
	private static final long serialVersionUID = 1L;

	private static final byte MAX_SPELL_LEVEL = 9;

	/**
	 * The spells chosen to prepare; a spell may stand more than once.
	 */
	private ArrayList<GenericSpell> _prepared = new ArrayList<GenericSpell>();

	/**
	 * The prepared spells not yet cast since the last rest.
	 */
	private ArrayList<GenericSpell> _remaining = new ArrayList<GenericSpell>();

	/**
	 * The list itself is returned, so a caller's changes alter the preparation directly. Those
	 * changes reach _remaining only at the next rest().
	 */
	public ArrayList<GenericSpell> getPrepared() {
		return _prepared;
	}

	public void setPrepared(ArrayList<GenericSpell> prepared) {
		_prepared = prepared;
	}

	public ArrayList<GenericSpell> getRemaining() {
		return _remaining;
	}

	/**
	 * Replaces the castable list as given, without checking it against _prepared.
	 */
	public void setRemaining(ArrayList<GenericSpell> remaining) {
		_remaining = remaining;
	}

	/**
	 * The name spells are cast under: the creature class, which SpellBeingCast resolves back to
	 * this capability.
	 */
	private String declareCastingName() {
		// Without a creature class, spells are cast under the name Prepared.
		return null == getCreatureClass() ? "Prepared" : getCreatureClass().getName();
	}

	private int accessClassLevel() {
		// Without a creature class, the caster counts as level 1.
		return null == getCreatureClass() ? 1 : getCreatureClass().getLevel();
	}

	private byte[] accessSpellsPerDay() {
		// Without a template, an empty array means no slots at any level.
		return null == _template ? new byte[0] : _template.accessSpellsPerDay(accessClassLevel());
	}

	private SpellUniverse accessUniverse() {
		return null == _template ? new SpellUniverse(new GenericSpell[0]) : _template.accessUniverse();
	}

	@Override
	public TabbedStackContent buildContent_Spell(AbstractApp app, SpellBeingCastListener listener, boolean editable) {
		return new Console(app, listener).buildContent(declareCastingName(), editable);
	}

	/**
	 * Uses up one remaining copy of the spell; false when none is left.
	 */
	@Override
	public boolean debitSpell(GenericSpell spell, int metaMagicAdjustment, Object agent) {
		// Names are compared ignoring case and level, so the first remaining copy with that name
		// is removed. For example, remaining [Light, Light, Bless] and casting light leaves
		// [Light, Bless].
		for (Iterator<GenericSpell> i = _remaining.iterator(); i.hasNext();)
			if (i.next().accessName().equalsIgnoreCase(spell.accessName())) {
				i.remove();
				return true;
			}
		return false;
	}

	@Override
	public boolean debitSpell(GenericSpell spell, Object agent) {
		return debitSpell(spell, 0, agent);
	}

	/**
	 * Prepared casters have no free slots to change.
	 */
	@Override
	public boolean alterSpellSlot(int direction, int spellLevel) {
		return false;
	}

	@Override
	public int countSpellsRemaining(byte level) {
		// Duplicates count separately, so two remaining copies of one level-1 spell give 2 for
		// level 1.
		int count = 0;
		for (GenericSpell spell : _remaining)
			if (spell.accessLevel() == level)
				count++;
		return count;
	}

	@Override
	public LinkedHashMap declareAvailableSpells() {
		return declareAvailableSpells(declareCastingName(), _remaining.toArray(new GenericSpell[_remaining.size()]), MAX_SPELL_LEVEL);
	}

	@Override
	public void rest() {
		// Copies the list, so casting from _remaining never removes entries from _prepared.
		_remaining = new ArrayList<GenericSpell>(_prepared);
	}

	@Override
	public int getCasterLevelMod() {
		return 0;
	}

	/**
	 * A prepared caster knows the whole class list, so known spells add nothing.
	 */
	@Override
	public void importSpellsKnown(ImportedSpell[] spells) {
	}

	@Override
	public void importSpellsMemorized(ImportedSpell[] spells) {
		// Each memorized spell is added to the current preparation rather than replacing it. A
		// malformed one is only logged, and rest() then makes all added spells castable.
		for (ImportedSpell spell : spells)
			addPrepared(spell.getName(), (byte) spell.getLevel());
		rest();
	}

	private void addPrepared(String name, byte level) {
		try {
			_prepared.add(new GenericSpell(name, level));
		} catch (SpellMalformedException sme) {
			LoggingManager.warn(SpellCaster_Prepared.class, sme.getMessage());
		}
	}

	/**
	 * The prepared spell names keyed by their level as text.
	 */
	@Override
	public Map getAllSpellGroups() {
		// Grouping by the numeric Byte first keeps the levels ascending in the LinkedHashMap
		// result. Duplicate names are kept in their group.
		TreeMap<Byte, ArrayList<String>> byLevel = new TreeMap<Byte, ArrayList<String>>();
		for (GenericSpell spell : _prepared) {
			ArrayList<String> names = byLevel.get(spell.accessLevel());
			if (null == names) {
				names = new ArrayList<String>();
				byLevel.put(spell.accessLevel(), names);
			}
			names.add(spell.accessName());
		}
		Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
		for (Map.Entry<Byte, ArrayList<String>> entry : byLevel.entrySet())
			groups.put(Byte.toString(entry.getKey()), entry.getValue().toArray(new String[0]));
		return groups;
	}

	/**
	 * Prepares the given spells, keyed by their level as text, and rests; other keys are skipped.
	 */
	@Override
	public void setCurrentSpellsWithLevels(Map<String, String[]> spells) {
		// The old preparation is dropped before any key is parsed, so a map with no valid keys
		// leaves nothing prepared.
		_prepared = new ArrayList<GenericSpell>();
		for (Map.Entry<String, String[]> entry : spells.entrySet()) {
			try {
				// The key is trimmed before parsing, so " 3" becomes level 3. A non-numeric key,
				// or one outside the byte range, skips its whole group.
				byte level = Byte.parseByte(entry.getKey().trim());
				for (String name : entry.getValue())
					addPrepared(name, level);
			} catch (NumberFormatException nfe) {
				LoggingManager.warn(SpellCaster_Prepared.class, "Skipping spells of level " + entry.getKey());
			}
		}
		rest();
	}

	/**
	 * Prepares one more copy at the spell's level in the class list, or level 0 when the list
	 * lacks it.
	 */
	@Override
	public void addToSpells(String spellName) {
		// With no template the universe is empty, so every name lands at level 0.
		GenericSpell spell = accessUniverse().getSpellByName(spellName);
		addPrepared(spellName, null == spell ? 0 : spell.accessLevel());
		rest();
	}

	@Override
	public void removeFromSpells(String spellName) {
		// Only the first case-insensitive match is removed, so one of two prepared copies
		// survives.
		for (Iterator<GenericSpell> i = _prepared.iterator(); i.hasNext();)
			if (i.next().accessName().equalsIgnoreCase(spellName)) {
				i.remove();
				break;
			}
		rest();
	}

	/**
	 * The spells left to cast; a double click casts one.
	 */
	private class Console extends SpellCasterConsole {
		private final AbstractApp _app;
		private GenericSpellTable _table;

		private Console(AbstractApp app, SpellBeingCastListener listener) {
			super(listener);
			_app = app;
		}

		@Override
		protected JComponent buildContent() {
			// The table holds a snapshot of _remaining taken at build time. refresh() must run
			// after _remaining changes for the table to show the change.
			_table = new GenericSpellTable(_remaining.toArray(new GenericSpell[_remaining.size()]));
			return wrapSpellTable(_table, () -> declareCastingName());
		}

		private void refresh() {
			// Before buildContent has run there is no table to update.
			if (_table != null)
				_table.assignSpells(new SpellUniverse(_remaining.toArray(new GenericSpell[_remaining.size()])));
		}

		@Override
		protected void recognizeEdit() {
			new PrepareGump(this).showWindow(_app, _table);
		}

		@Override
		protected void recognizeRest() {
			rest();
			refresh();
		}

		@Override
		protected void recognizeSpellList() {
			// The spell-list action opens the same preparation editor as Edit.
			recognizeEdit();
		}
	}

	/**
	 * Chooses the prepared spells from the class list against the slots per day.
	 */
	private class PrepareGump extends D20PopupGump {
		private final Console _console;
		private SpellListMemorizationEditor _editor;

		private PrepareGump(Console console) {
			super("Prepare " + declareCastingName() + " Spells");
			_console = console;
		}

		@Override
		protected JComponent buildContent() {
			// The editor works on a copy of _prepared, so its edits reach the preparation only
			// when commit copies the chosen spells back.
			_editor = new SpellListMemorizationEditor(accessUniverse(), new ArrayList<GenericSpell>(_prepared), accessSpellsPerDay(), 0, true);
			return _editor;
		}

		@Override
		protected void commit() {
			// Replacing the preparation and resting means a commit refills every castable copy,
			// even those already cast since the last rest.
			_prepared = new ArrayList<GenericSpell>(_editor.accessSpellsChosen());
			rest();
			_console.refresh();
		}
	}
}
