/*
 * Base for creatures that cast spells. Subclasses supply content building, slot debiting, resting,
 * importing and editing of spell lists. Two static helpers do shared work: removeSpellFromArray
 * returns a name array without one entry, and declareAvailableSpells groups spells by level into
 * lists of SpellBeingCast. A template is attached with assignTemplate and read back with
 * accessTemplate.
 */
package com.calsatro.d20.common.creature.capability;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.game.spell.SpellMalformedException;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.importer.ImportedSpell;
import com.calsatro.d20.common.lf.TabbedStackContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreatureCapability_SpellCaster extends CreatureCapability {
	private static final long serialVersionUID = -8134581378291075057L;
	
	protected static final String 
		DELIM = "|",
		SUB_DELIM = ";",
		NO_SPELL_TOKEN = "~";
	
	/**
	 * Being transient, this field is not serialized, so after deserialization it stays null until
	 * assignTemplate is called again.
	 */
	protected transient CreatureCapabilityTemplate_SpellCaster _template;
	
	public void assignTemplate(CreatureCapabilityTemplate_SpellCaster template) {
		_template = template;
	}

	public CreatureCapabilityTemplate_SpellCaster accessTemplate() {
		return _template;
	}
	
	private static byte _maxSpellLevel = 9;
	
	public abstract TabbedStackContent buildContent_Spell(AbstractApp app, SpellBeingCastListener instant, boolean initiativeActivation);
	
	public abstract boolean debitSpell(GenericSpell spell, int metaMagicAdjustment, Object agent);
	
	public abstract boolean debitSpell(GenericSpell spell, Object agent);
	
	public abstract boolean alterSpellSlot(int direction, int spellLevel);
	
	public int countSpellsRemaining(byte level) {
		return -127;
	}
	
	public abstract LinkedHashMap declareAvailableSpells();
		
	public abstract void rest();
	
	public abstract int getCasterLevelMod();
	
	/**
	 * Removes only the first case-insensitive match. For {"a","b","c"} and "B", i is 1: the first
	 * copy takes "a" and the second copies one element from index 2, giving {"a","c"}. A null
	 * spell throws NullPointerException on the first comparison. When nothing matches, including
	 * for an empty array, a severe message is logged and the same array is returned.
	 */
	public static String[] removeSpellFromArray(String[] spellsOriginal, String spell) {
		for(int i = 0; i < spellsOriginal.length; i++) {
			if (spell.equalsIgnoreCase(spellsOriginal[i])) {
				String[] spells = new String[spellsOriginal.length - 1];
				if (i > 0)
					System.arraycopy(spellsOriginal, 0, spells, 0, i);
				if (i < spellsOriginal.length - 1) 
					System.arraycopy(spellsOriginal, i + 1, spells, i, spellsOriginal.length - i - 1);
				
				return spells;
			}
		}
		
		LoggingManager.severe(CreatureCapability_SpellCaster.class, "Failed to remove nonexistent spell: "+spell);
		
		return spellsOriginal;
	}
	
	/**
	 * Walks levels 0 through maxSpellLevel inclusive, so higher levels are dropped and a negative
	 * maximum yields an empty map. Levels missing from the level list get no entry. Lookups use
	 * int keys, but results are stored under byte keys, so callers must query the map with Byte.
	 */
	public static LinkedHashMap declareAvailableSpells(String casterUIN, GenericSpell[] spells, byte maxSpellLevel) {
		LinkedHashMap map = new LinkedHashMap();
		Map memorized = (new SpellUniverse(spells)).spawnLevelList();
		for(int level = 0; level <= maxSpellLevel; level++) {
			if (memorized.containsKey(level)) {
				ArrayList spellsPerLevel = new ArrayList();
				for(Iterator i = ((Collection)memorized.get(level)).iterator(); i.hasNext(); ) {
					Object o = i.next();
					if (o instanceof GenericSpell)
						spellsPerLevel.add(new SpellBeingCast(casterUIN, (GenericSpell)o));
					else {
						// Entries that are not GenericSpell are treated as names and built with a
						// second argument of 1. A malformed name is logged and skipped, and the
						// rest of the level is kept.
						try {
							spellsPerLevel.add(new SpellBeingCast(casterUIN, new GenericSpell((String)o, (byte)1)));
						} catch(SpellMalformedException sme) {
							LoggingManager.warn(CreatureCapability_SpellCaster.class, sme.getMessage());
						}
					}
				}
				map.put((byte)level, spellsPerLevel);
			}
		}
		
		return map;
	}
	
	public abstract void importSpellsKnown(ImportedSpell[] spells);
	
	public abstract void importSpellsMemorized(ImportedSpell[] spells);
	
	public void importSpellsDomain(Map groups) {
		//Default implementation ignores this
	}
	
	public abstract Map getAllSpellGroups();
	
	public abstract void setCurrentSpellsWithLevels(Map<String, String[]> map);
	
	public abstract void addToSpells(String spellName);
	public abstract void removeFromSpells(String spellName);
}
