/*
 * Decodes a creature class's spellcasting properties into an ability id, per-class-level tables of
 * daily slots and known spells, and a list of the class's spells, then answers lookups against
 * them. decode must run before the access methods return anything but their defaults, and it keeps
 * the raw "Spell" keys for subclasses to build on. Subclasses supply spawn, which creates the
 * capability each creature of the class carries.
 */
package com.calsatro.d20.common.creature.capability;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellBinder;
import com.calsatro.d20.common.game.spell.SpellMalformedException;
import com.calsatro.d20.common.game.spell.SpellUniverse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * How a creature class casts spells, read from the "Spell..." keys of its class block:
 * <ul>
 * <li>SpellAbility=INT, the ability that casting rests on;</li>
 * <li>SpellsPerDay&lt;class level&gt;=3|2|1, the slots per spell level from 0 up;</li>
 * <li>SpellsKnown&lt;class level&gt;=4|2, the spells known per spell level, for casters that
 * learn them;</li>
 * <li>SpellList&lt;spell level&gt;=name|name, the spells of the class per spell level.</li>
 * </ul>
 * Subclasses spawn the capability that each creature of the class gets.
 */
public abstract class CreatureCapabilityTemplate_SpellCaster extends CreatureCapabilityTemplate implements Serializable {
	private static final long serialVersionUID = 3961007049468584153L;

	protected static final String DELIMITER = "|";

	public static final String KEY_ABILITY = "SpellAbility";
	public static final String KEY_PER_DAY = "SpellsPerDay";
	public static final String KEY_KNOWN = "SpellsKnown";
	public static final String KEY_LIST = "SpellList";

	/**
	 * Domain spells: one per spell level, gained at every other class level from 1 up.
	 */
	protected float DOMAIN_SPELL_RATE = 0.5f;
	protected byte DOMAIN_MIN_LEVEL = 1;
	protected byte DOMAIN_MAX_LEVEL = 9;
	protected byte DOMAIN_SPELL_SLOTS_PER_LEVEL = 1;

	/**
	 * The spells the class may draw on; transient, so it is handed in again by the next decode.
	 */
	protected transient SpellBinder _binder;

	/**
	 * Stays Rules.NONE until decode finds an ability name it recognizes.
	 */
	private byte _ability = Rules.NONE;

	/**
	 * The number of rows in each table; 20 until decode reads the value from Rules.
	 */
	private byte _maxClassLevel = 20;

	private byte[][] _spellsPerDay = new byte[0][];

	private byte[][] _spellsKnown = new byte[0][];

	private ArrayList<GenericSpell> _spellList = new ArrayList<GenericSpell>();

	private Properties _spellProps = new Properties();

	public abstract CreatureCapability_SpellCaster spawn();

	public void assignBinder(SpellBinder binder) {
		_binder = binder;
	}

	public SpellBinder accessBinder() {
		return _binder;
	}

	/**
	 * Reads the spellcasting keys of a class block and returns them, for subclasses to add to.
	 */
	public Properties decode(CreatureClassTemplate template, Properties props) {
		// A fresh Properties on each decode, so keys from an earlier block do not linger.
		_spellProps = new Properties();
		for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("Spell"))
				_spellProps.setProperty(key, props.getProperty(key));
		}

		_ability = decodeAbility(props.getProperty(KEY_ABILITY, ""));

		try {
			// Must be read before the tables below, because decodeTable sizes them by it. Any
			// failure, including a value that is not a Byte, falls back to 20.
			_maxClassLevel = (Byte) Rules.getInstance().getFieldValue("Rules.CreatureClass.MAX_CLASS_LEVEL");
		} catch (Exception e) {
			_maxClassLevel = 20;
		}
		_spellsPerDay = decodeTable(props, KEY_PER_DAY);
		_spellsKnown = decodeTable(props, KEY_KNOWN);

		_spellList = new ArrayList<GenericSpell>();
		// Spell levels 0 to 9 are read. A name that GenericSpell rejects is logged and skipped
		// rather than failing the whole block.
		for (byte level = 0; level <= 9; level++) {
			StringTokenizer sToke = new StringTokenizer(props.getProperty(KEY_LIST + level, ""), DELIMITER);
			while (sToke.hasMoreTokens()) {
				String name = sToke.nextToken().trim();
				if (name.isEmpty())
					continue;
				try {
					_spellList.add(new GenericSpell(name, level));
				} catch (SpellMalformedException sme) {
					LoggingManager.warn(CreatureCapabilityTemplate_SpellCaster.class, sme.getMessage());
				}
			}
		}
		return _spellProps;
	}

	/**
	 * The rows of a per-class-level table, row 0 for class level 1. A missing level repeats the
	 * one before it.
	 */
	private byte[][] decodeTable(Properties props, String key) {
		// SpellsPerDay1=3|1 and SpellsPerDay3=4|2|1 with no level 2 give row 0 [3,1], row 1 the
		// same array, and row 2 [4,2,1]. That last row then repeats up to the max level, and
		// levels before the first defined one get an empty row.
		byte[][] table = new byte[_maxClassLevel][];
		byte[] last = new byte[0];
		for (int level = 1; level <= _maxClassLevel; level++) {
			String value = props.getProperty(key + level);
			if (value != null) {
				StringTokenizer sToke = new StringTokenizer(value, DELIMITER);
				last = new byte[sToke.countTokens()];
				for (int i = 0; i < last.length; i++) {
					try {
						last[i] = Byte.parseByte(sToke.nextToken().trim());
					} catch (NumberFormatException nfe) {
						// A token that is not a byte, including one above 127, becomes 0 so the
						// later columns keep their spell levels.
						last[i] = 0;
					}
				}
			}
			table[level - 1] = last;
		}
		return table;
	}

	private static byte decodeAbility(String name) {
		try {
			String[] names = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
			String[] fullNames = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.FULL_NAMES");
			// The loop index is the ability id; either the short or the full name matches, in any
			// case.
			for (byte i = 0; i < names.length; i++)
				if (names[i].equalsIgnoreCase(name) || (i < fullNames.length && fullNames[i].equalsIgnoreCase(name)))
					return i;
		} catch (Exception e) {
			LoggingManager.warn(CreatureCapabilityTemplate_SpellCaster.class, "Failed to read the ability names", e);
		}
		return Rules.NONE;
	}

	public byte accessAbility() {
		return _ability;
	}

	public byte accessMaxClassLevel() {
		return _maxClassLevel;
	}

	private static byte[] row(byte[][] table, int classLevel) {
		if (table.length == 0 || classLevel < 1)
			return new byte[0];
		// A level above the table clamps to the last row, while level 0 or below, or an empty
		// table, gives an empty array. The row returned is the stored array, shared by every level
		// that repeats it.
		return table[Math.min(classLevel, table.length) - 1];
	}

	/**
	 * Spell slots per spell level at the class level.
	 */
	public byte[] accessSpellsPerDay(int classLevel) {
		return row(_spellsPerDay, classLevel);
	}

	/**
	 * Spells known per spell level at the class level; empty for casters that know all their
	 * spells.
	 */
	public byte[] accessSpellsKnown(int classLevel) {
		return row(_spellsKnown, classLevel);
	}

	/**
	 * The highest spell level with a slot at the class level, or -1 with none.
	 */
	public int accessMaxSpellLevel(int classLevel) {
		byte[] slots = accessSpellsPerDay(classLevel);
		// Slots [3,2,0] give 1, since a trailing 0 is no slot; an empty row gives -1.
		for (int i = slots.length - 1; i >= 0; i--)
			if (slots[i] > 0)
				return i;
		return -1;
	}

	public ArrayList<GenericSpell> accessSpellList() {
		return _spellList;
	}

	/**
	 * The spells of the class by level.
	 */
	public SpellUniverse accessUniverse() {
		// A new SpellUniverse is built on each call from the current list.
		return new SpellUniverse(_spellList);
	}

	public Properties accessProperties() {
		return _spellProps;
	}
}
