/*
 * Lists a template's item spells as one table row per known spell and level, and merges an
 * incoming item-casting capability with an existing one. The merge keeps all incoming known and
 * memorized spells. It appends any existing known spell that the incoming list lacks at the same
 * level, along with a memorized entry when the existing memorized list holds it. The result is a
 * new capability tied to the incoming template. Double-clicking rows does nothing.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.capability.CreatureCapability_ItemCaster;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

import org.apache.logging.log4j.Logger;

final class MergeableItemCaster extends MergeableTable<CreatureCapability_ItemCaster, ItemRow> {

    private static final Logger lg = LoggingManager.getLogger(ItemRow.class);

    private interface Col {
        int LVL = 0;
        int NAME = 1;
    }

    @Override
    public String peekTitle() {
        return "Item Spells";
    }

    @Override
    protected ArrayList<ItemRow> buildListForTable(CreatureCapability_ItemCaster data) {
        ArrayList<ItemRow> rows = new ArrayList<>();

        for (Map.Entry<Byte, ArrayList<String>> entry : data.getSpellsKnown().entrySet()) {
            Byte level = entry.getKey();
            ArrayList<String> spellsAtLevel = entry.getValue();

            if (null != spellsAtLevel) {
                for (String spellName : spellsAtLevel)
                    rows.add(new ItemRow(level, spellName));
            }
        }

        return rows;
    }

    @Override
    protected AbstractTableModelBackedByList<ItemRow> buildTableModel() {
        return new ItemModel();
    }

    @Override
    CreatureCapability_ItemCaster peekData(CreatureTemplate template) {
        return template.getItemCasting();
    }

    @Override
    void pokeData(CreatureTemplate template, CreatureCapability_ItemCaster data) {
        template.setItemCasting(data);
    }

    @Override
    MergeOp[] supportedOps() {
        return CAN_MERGE;
    }

    @Override
    CreatureCapability_ItemCaster merge(CreatureCapability_ItemCaster incomingF, CreatureCapability_ItemCaster existingF) {
        HashMap<Byte, ArrayList<String>> incomingKnown = incomingF.getSpellsKnown();

        HashMap<Byte, ArrayList<String>> existingKnown = existingF.getSpellsKnown();
        // Copies every memorized list, so removing matched spells below never changes the existing
        // capability.
        HashMap<Byte, ArrayList<String>> existingSpellsMemorizedMemory = new HashMap<>();
        for (Map.Entry<Byte, ArrayList<String>> e : existingF.getSpellsMemorized().entrySet())
            existingSpellsMemorizedMemory.put(e.getKey(), null == e.getValue() ? null : new ArrayList<>(e.getValue()));

        HashMap<Byte, ArrayList<String>> toAddSpellsKnown = new HashMap<>();
        HashMap<Byte, ArrayList<String>> toAddSpellsMemorized = new HashMap<>();

        // Nine is used when the rules lookup fails; the exception is printed and the merge goes
        // on.
        byte MAX_SPELL_LEVEL = 9;
        try {
            MAX_SPELL_LEVEL = (byte) Rules.getInstance().getFieldValue("Rules.Spell.MAX_SPELL_LEVEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Levels above the limit are not compared, so existing spells there are not carried over.
        for (byte l = 0; l <= MAX_SPELL_LEVEL; l++) {
            Byte level = l;

            List<String> incomingSpells = incomingKnown.get(level);
            if (null == incomingSpells)
                incomingSpells = Collections.emptyList();

            // process only levels already initialized in the existing list
            List<String> existingSpells = existingKnown.get(level);

            // A level with no existing list has nothing to carry over; its incoming spells still
            // come through by the copy below.
            if (null == existingSpells)
                continue;

            int numIncoming = incomingSpells.size();
            // Marks incoming entries already matched, so each incoming copy absorbs only one
            // existing copy. With existing [A, A, B] and incoming [A, C], the first A matches
            // index 0, while the second A and B find no match and are queued.
            boolean[] isHit = new boolean[numIncoming];
            for (String existingSpell : existingSpells) {
                boolean hit = false;

                for (int i = 0; i < numIncoming; i++) {
                    String incomingSpell = incomingSpells.get(i);

                    if (!isHit[i] && existingSpell.equals(incomingSpell)) {
                        lg.debug("Absorbing: " + incomingSpell + " at index: " + i);
                        isHit[i] = true;
                        hit = true;
                        break;
                    }
                }

                // check for special case, where an existing spell is not listed on the incoming template, and may or may not be a memorized spell.
                // if this spell was discovered earlier in the process, this search will be skipped
                if (!hit) {
                    ArrayList<String> spellsAtLevel = toAddSpellsKnown.get(level);
                    if (null == spellsAtLevel) {
                        spellsAtLevel = new ArrayList<>();
                        toAddSpellsKnown.put(level, spellsAtLevel);
                    }
                    spellsAtLevel.add(existingSpell);

                    // Only one occurrence is removed from the memorized copy per unmatched spell,
                    // so a spell known twice and memorized once adds one memorized entry. In the
                    // example, with existing memorized [A], the second A is queued as memorized
                    // and B is not.
                    ArrayList<String> existingMemorized = existingSpellsMemorizedMemory.get(level);
                    if (null != existingMemorized && existingMemorized.contains(existingSpell)) {
                        existingMemorized.remove(existingSpell);
                        ArrayList<String> toAddMemorized = toAddSpellsMemorized.get(level);
                        if (null == toAddMemorized) {
                            toAddMemorized = new ArrayList<>();
                            toAddSpellsMemorized.put(level, toAddMemorized);
                        }
                        lg.debug("Adding existing memorized spell: " + existingSpell + " at level: " + level);
                        toAddMemorized.add(existingSpell);
                    }
                }
            }
        }

        // The merged maps start as shallow copies of the incoming ones, and each level that gets
        // additions has its list copied first, so the incoming capability's lists stay unchanged.
        // In the example, level 1 known ends as [A, C, A, B] and memorized gains A after the
        // incoming entries.
        HashMap<Byte, ArrayList<String>> mergedSpellsKnown = new HashMap<>(incomingKnown);
        HashMap<Byte, ArrayList<String>> mergedSpellsMemorized = new HashMap<>(incomingF.getSpellsMemorized());

        for (Map.Entry<Byte, ArrayList<String>> entry : toAddSpellsKnown.entrySet()) {
            Byte level = entry.getKey();
            ArrayList<String> existingAtLevel = mergedSpellsKnown.get(level);
            existingAtLevel = null == existingAtLevel ? new ArrayList<>() : new ArrayList<>(existingAtLevel);
            mergedSpellsKnown.put(level, existingAtLevel);

            ArrayList<String> toAdd = entry.getValue();
            lg.debug("Adding level " + level + " known spells: " + ObjectLibrary.formatCollection(toAdd, ", "));
            existingAtLevel.addAll(toAdd);
        }

        for (Map.Entry<Byte, ArrayList<String>> entry : toAddSpellsMemorized.entrySet()) {
            Byte level = entry.getKey();
            ArrayList<String> existingAtLevel = mergedSpellsMemorized.get(level);
            existingAtLevel = null == existingAtLevel ? new ArrayList<>() : new ArrayList<>(existingAtLevel);
            mergedSpellsMemorized.put(level, existingAtLevel);

            ArrayList<String> toAdd = entry.getValue();
            lg.debug("Adding level " + level + " memorized spells: " + ObjectLibrary.formatCollection(toAdd, ", "));
            existingAtLevel.addAll(toAdd);
        }

        // Only the template and the two merged maps are set on the fresh capability.
        CreatureCapability_ItemCaster item = new CreatureCapability_ItemCaster();
        item.assignTemplate(incomingF.accessTemplate());
        item.setSpellsKnown(mergedSpellsKnown);
        item.setSpellsMemorized(mergedSpellsMemorized);

        return item;
    }

    @Override
    protected void initializeTable(final MultiSortTable table) {
        // Only the level column is narrowed, to 24 pixels.
        TableColumn column = table.getColumnModel().getColumn(Col.LVL);
        column.setMaxWidth(24);
    }

    @Override
    protected void recognizeTableDoubleClick() {
        // Not implemented
    }

    private static class ItemModel extends MergeableTableModel<ItemRow> {

        @Override
        public String[] declareColumns() {
            return new String[]{
                    "Lvl",
                    "Spell Known"
            };
        }

        @Override
        public Object resolveValue(ItemRow row, int column) {
            switch (column) {
                case Col.LVL:
                    return row._level;
                case Col.NAME:
                    return row._spellName;
                // Unknown column indexes show "?".
                default:
                    return "?";
            }
        }
    }
}
