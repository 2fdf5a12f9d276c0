/*
 * Spell-caster capability that implements every abstract operation as a no-op. Debits and slot
 * changes report false, and the caster level modifier is zero. Imports, rest and spell list edits
 * do nothing. The spell list, the spell groups and the content builder all return null.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.importer.ImportedSpell;
import com.calsatro.d20.common.lf.TabbedStackContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpellCaster_Base extends CreatureCapability_SpellCaster {

	@Override
	public boolean alterSpellSlot(int value, int level) {
		return false;
	}

	@Override
	public boolean debitSpell(GenericSpell s, int cl, Object flags) {
		return false;
	}

	@Override
	public boolean debitSpell(GenericSpell s, Object flags) {
		return false;
	}

	@Override
	public int getCasterLevelMod() {
		return 0;
	}

	@Override
	public void importSpellsKnown(ImportedSpell[] arr) {

	}

	@Override
	public void importSpellsMemorized(ImportedSpell[] arr) {
	}

	@Override
	public void rest() {
	}

	/**
	 * Returns null rather than an empty map, so callers must handle a missing spell list.
	 */
	@Override
	public LinkedHashMap declareAvailableSpells() {
		return null;
	}

	@Override
	public void addToSpells(String spellName) {

	}

	@Override
	public void removeFromSpells(String spellName) {

	}

	@Override
	public void setCurrentSpellsWithLevels(Map<String, String[]> spells) {

	}
	/**
	 * Also null rather than an empty map, so code that walks spell groups must check for null
	 * first.
	 */
	@Override
	public Map getAllSpellGroups() {
		return null;
	}

	/**
	 * No panel is built for any app, listener or read-only flag, so callers get null in place of
	 * spell content.
	 */
	@Override
	public TabbedStackContent buildContent_Spell(AbstractApp app, SpellBeingCastListener castListener,
												 boolean readOnly) {
		return null;
	}

}
