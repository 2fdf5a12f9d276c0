/*
 * Merges the freeform spells known by incoming and existing creatures as a two-column table.
 * buildListForTable flattens the level-to-spells map into sorted rows for display. peekData and
 * pokeData move the capability out of and into a template. merge builds a new capability whose
 * per-level lists combine both sides.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.capability.CreatureCapability_FreeformCaster;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

import org.apache.logging.log4j.Logger;

/**
 * Spells known by level for freeform casting, one row per spell at a level.
 */
final class MergeableFreeformCaster extends MergeableTable<CreatureCapability_FreeformCaster, FreeformRow> {

	/**
	 * Used only to log, at debug level, the spells that merge adds from the existing side.
	 */
	private static final Logger lg = LoggingManager.getLogger(MergeableFreeformCaster.class);

	/**
	 * Indexes must follow the order of the names returned by declareColumns.
	 */
	private interface Col {
		int LVL = 0;
		int NAME = 1;
	}

	@Override
	public String peekTitle() {
		return "Freeform Spells";
	}

	@Override
	protected ArrayList<FreeformRow> buildListForTable(CreatureCapability_FreeformCaster data) {
		ArrayList<FreeformRow> rows = new ArrayList<>();

		// Each level's spells become rows tagged with that level, so a level with three spells
		// gives three rows.
		for (Map.Entry<Byte, ArrayList<String>> entry : data.getSpellsKnown().entrySet()) {
			// A level with a null list adds no rows.
			if (null != entry.getValue()) {
				for (String spellName : entry.getValue())
					rows.add(new FreeformRow(entry.getKey(), spellName));
			}
		}

		// Rows are ordered by FreeformRow's natural ordering, so the table does not depend on the
		// map's iteration order.
		Collections.sort(rows);
		return rows;
	}

	@Override
	protected AbstractTableModelBackedByList<FreeformRow> buildTableModel() {
		return new FreeformModel();
	}

	@Override
	CreatureCapability_FreeformCaster peekData(CreatureTemplate template) {
		return template.getFreeformCasting();
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureCapability_FreeformCaster data) {
		template.setFreeformCasting(data);
	}

	@Override
	MergeOp[] supportedOps() {
		// CAN_MERGE lets this row offer Merge, which runs merge below.
		return CAN_MERGE;
	}

	/**
	 * Builds a new capability from the incoming spells, then appends the existing spells it lacks,
	 * level by level. Each existing spell pairs with at most one unmatched incoming copy, so
	 * duplicates count: existing [A, A] against incoming [A] adds one A.
	 */
	@Override
	CreatureCapability_FreeformCaster merge(CreatureCapability_FreeformCaster incomingF, CreatureCapability_FreeformCaster existingF) {
		// Incoming lists are copied, so appending existing spells never changes the incoming
		// capability; levels whose list is null are left out.
		HashMap<Byte, ArrayList<String>> merged = new HashMap<>();
		for (Map.Entry<Byte, ArrayList<String>> entry : incomingF.getSpellsKnown().entrySet()) {
			if (null != entry.getValue())
				merged.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}

		for (Map.Entry<Byte, ArrayList<String>> entry : existingF.getSpellsKnown().entrySet()) {
			Byte level = entry.getKey();
			List<String> existingSpells = entry.getValue();
			if (null == existingSpells)
				continue;

			// A level missing from the incoming side matches nothing, so all of its existing
			// spells are added.
			List<String> incomingSpells = incomingF.getSpellsKnown().get(level);
			if (null == incomingSpells)
				incomingSpells = Collections.emptyList();

			// isHit marks incoming positions already paired, so one incoming copy cannot absorb
			// two existing ones.
			boolean[] isHit = new boolean[incomingSpells.size()];
			ArrayList<String> toAdd = new ArrayList<>();
			for (String existingSpell : existingSpells) {
				boolean hit = false;
				for (int i = 0; i < isHit.length; i++) {
					if (!isHit[i] && existingSpell.equals(incomingSpells.get(i))) {
						isHit[i] = true;
						hit = true;
						break;
					}
				}
				// For example, incoming [A, B] and existing [B, C] at one level add only C, giving
				// [A, B, C].
				if (!hit)
					toAdd.add(existingSpell);
			}

			if (!toAdd.isEmpty()) {
				ArrayList<String> atLevel = merged.get(level);
				// A level present only on the existing side gets a new list in the result.
				if (null == atLevel) {
					atLevel = new ArrayList<>();
					merged.put(level, atLevel);
				}
				lg.debug("Adding level " + level + " known spells: " + ObjectLibrary.formatCollection(toAdd, ", "));
				atLevel.addAll(toAdd);
			}
		}

		CreatureCapability_FreeformCaster freeform = new CreatureCapability_FreeformCaster();
		// The result keeps the incoming template and carries only the known spells.
		freeform.assignTemplate(incomingF.accessTemplate());
		freeform.setSpellsKnown(merged);

		return freeform;
	}

	@Override
	protected void initializeTable(final MultiSortTable table) {
		// Level column is capped at 24 pixels wide.
		TableColumn column = table.getColumnModel().getColumn(Col.LVL);
		column.setMaxWidth(24);
	}

	@Override
	protected void recognizeTableDoubleClick() {
		// Not implemented
	}

	private static class FreeformModel extends MergeableTableModel<FreeformRow> {

		@Override
		public String[] declareColumns() {
			// Names in this order put the level at index 0 and the spell at index 1, matching Col.
			return new String[]{
					"Lvl",
					"Spell Known"
			};
		}

		@Override
		public Object resolveValue(FreeformRow row, int column) {
			switch (column) {
				case Col.LVL:
					// The level is returned as its Byte key from the spell map.
					return row._level;
				case Col.NAME:
					return row._spellName;
				default:
					// Any other column index shows "?".
					return "?";
			}
		}
	}
}
