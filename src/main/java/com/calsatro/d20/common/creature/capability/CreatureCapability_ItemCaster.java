/*
 * Extends the freeform caster with a second map of loaded charges. The inherited known map lists
 * what the items hold, while the charges map is what the console shows, edits and casts from,
 * because accessEditedSpells is overridden. A cast removes one matching charge, and editing the
 * charges also adds any new name to the known spells.
 */
package com.calsatro.d20.common.creature.capability;

import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.importer.ImportedSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Spells cast from items: the spells the items hold, and among them the charges still loaded,
 * which a cast spends.
 */
public class CreatureCapability_ItemCaster extends CreatureCapability_FreeformCaster {
	private static final long serialVersionUID = -7313290606911562470L;

	private HashMap<Byte, ArrayList<String>> _spellsMemorized = new HashMap<Byte, ArrayList<String>>();

	public HashMap<Byte, ArrayList<String>> getSpellsMemorized() {
		return _spellsMemorized;
	}

	public void setSpellsMemorized(HashMap<Byte, ArrayList<String>> spellsMemorized) {
		_spellsMemorized = spellsMemorized;
	}

	@Override
	protected String declareCastingName() {
		return "Item";
	}

	@Override
	protected HashMap<Byte, ArrayList<String>> accessEditedSpells() {
		return _spellsMemorized;
	}

	/**
	 * The loaded charges are replaced, and any spell new to the items is added to those held.
	 */
	@Override
	protected void assignEditedSpells(HashMap<Byte, ArrayList<String>> spells) {
		_spellsMemorized = spells;
		for (Map.Entry<Byte, ArrayList<String>> entry : spells.entrySet())
			for (String name : entry.getValue()) {
				// The contains check is case-sensitive, so "light" next to a held "Light" is added
				// again. Spells dropped from the charges stay in the known map.
				ArrayList<String> known = getSpellsKnown().get(entry.getKey());
				if (known == null || !known.contains(name))
					addSpell(getSpellsKnown(), entry.getKey(), name);
			}
	}

	/**
	 * Spends one loaded charge of the spell; false when none is left.
	 */
	@Override
	public boolean debitSpell(GenericSpell spell, int metaMagicAdjustment, Object agent) {
		// With two charges of Light at level 1, two casts succeed and the third returns false.
		return removeSpell(_spellsMemorized, spell.accessLevel(), spell.accessName());
	}

	@Override
	public void importSpellsMemorized(ImportedSpell[] spells) {
		for (ImportedSpell spell : spells)
			for (int i = 0; i < Math.max(1, spell.getCastsLeft()); i++)
				addSpell(_spellsMemorized, (byte) spell.getLevel(), spell.getName());
	}

	/**
	 * A spell added by name alone is held and loaded once, at level 0.
	 */
	@Override
	public void addToSpells(String spellName) {
		super.addToSpells(spellName);
		addSpell(_spellsMemorized, (byte) 0, spellName);
	}
}
