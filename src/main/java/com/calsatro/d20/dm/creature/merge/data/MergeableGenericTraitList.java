/*
 * Shows a creature template's traits in a three-column table (edit icon, name, charges) and merges
 * an incoming trait map into the existing one by key. The map's values become the table's rows.
 * peekData also remembers the template, so a later double-click can reach its pool container.
 * Double-clicking a row opens a window on the JavaFX thread: a pool editor for users whose role is
 * "gm", or a description window for anyone else. The row index stays locked until that window
 * hides, so the same row cannot open twice.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.WebViewWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableColumn;

import org.apache.logging.log4j.Logger;

public class MergeableGenericTraitList extends MergeableTable<Map<String, GenericTrait>, GenericTrait> {
    private static final Logger lg = LoggingManager.getLogger(MergeableGenericTraitList.class);

    /**
     * Holds the rows built from the last map passed to buildListForTable; it is a new list, so
     * reordering it does not touch the map.
     */
    private ArrayList<GenericTrait> traitList;
    private AbstractTableModelBackedByList<GenericTrait> traitTable;
    /**
     * Set by peekData and read by the double-click handler, so peekData must run before any row
     * can be edited.
     */
    private CreatureTemplate creatureTemplate;
    /**
     * Row indexes whose editor or description window is currently open; created lazily on the
     * first double-click and emptied entry by entry as each window hides.
     */
    private Set<Integer> linesLockedByEditor;

    /**
     * Column indexes shared by the table model and the width setup; they must match the order in
     * declareColumns.
     */
    private interface Col {
        int EDIT = 0;
        int NAME = 1;
        int USES = 2;
    }

    @Override
    public String peekTitle() {
        return "Traits";
    }

    @Override
    protected ArrayList<GenericTrait> buildListForTable(Map<String, GenericTrait> data) {
        traitList = new ArrayList<>(data.values());
        return traitList;
    }

    @Override
    protected AbstractTableModelBackedByList<GenericTrait> buildTableModel() {
        traitTable = new TraitTableModel();
        return traitTable;
    }

    @Override
    Map<String, GenericTrait> peekData(CreatureTemplate template) {
        creatureTemplate = template;
        return template.getTraits();
    }

    @Override
    void pokeData(CreatureTemplate template, Map<String, GenericTrait> data) {
        template.setTraits(data);
    }

    @Override
    MergeOp[] supportedOps() {
        return CAN_MERGE;
    }

    @Override
    Map<String, GenericTrait> merge(Map<String, GenericTrait> incomingModel, Map<String, GenericTrait> existingModel) {
        // Entries are written straight into the existing map, not a copy, and that map is
        // returned; on a duplicate key the incoming trait replaces the existing one, so existing
        // {a, b} and incoming {b', c} give {a, b', c}.
        Map<String, GenericTrait> result = existingModel;
        for( Map.Entry<String, GenericTrait> entry: incomingModel.entrySet() ){
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static class TraitTableModel extends MergeableTableModel<GenericTrait> {

        @Override
        public String[] declareColumns() {
            return new String[]{
                "Edit",
                "Trait Name",
                "Uses"
            };
        }

        @Override
        public Object resolveValue(GenericTrait row, int column) {
            switch (column) {
                case Col.EDIT:
                    return LAF.Icons.EDIT();
                case Col.NAME:
                    return row.getName();
                case Col.USES:
                    return MergeableGenericTraitList.formatUses(row);
                default:
                    return "";
            }
        }
    }

    /**
     * Builds the "remaining / total" text for the Uses column; a trait without pools, or whose
     * pools are all ON_EQUIP or AT_WILL, shows an empty cell.
     */
    private static String formatUses(GenericTrait trait) {
        if (trait.getPools().isEmpty()) {
            return "";
        } else {
            String retv = "";
            for (Pool pool : trait.getPools()) {
                if (!(pool.getUsageType().equals(PoolUsageTypes.ON_EQUIP) || pool.getUsageType().equals(PoolUsageTypes.AT_WILL))) {
                    int remaining = pool.getRemainingCharges();
                    int max = pool.getTotalCharges();
                    // Each counted pool overwrites the text, so with several only the last one
                    // iterated is shown; pools at 2/3 then 1/1 display "1 / 1".
                    retv = remaining + " / " + max;
                }
            }
            return retv;
        }
    }

    @Override
    protected void initializeTable(final MultiSortTable table) {
        // Caps the icon column at 32 pixels and the Uses column at 100.
        TableColumn editColumn = table.getColumnModel().getColumn(Col.EDIT);
        editColumn.setMaxWidth(32);

        TableColumn usesColumn = table.getColumnModel().getColumn(Col.USES);
        usesColumn.setMaxWidth(100);
    }

    @Override
    protected void recognizeTableDoubleClick() {
        int line = super.getSelected();
        if (linesLockedByEditor == null) {
            linesLockedByEditor = new HashSet<>();
        }
        // A locked row is ignored, so a second double-click while its window is open does nothing.
        if (!linesLockedByEditor.contains(line)) {
            GenericTrait traitTemplate = traitTable.accessRow(line);
            AbstractApp abstractApp = Rules.getInstance().getAbstractApp();
            // The role check ignores case, so "GM" and "gm" both get the editor.
            if (abstractApp.accessRole().equalsIgnoreCase("gm")) {
                // The pool editor receives the features of the library's cloned behaviors and a
                // new list holding the template's local pools.
                JFXThread.runSafe(() -> {
                    List<Feature> featureList = new ArrayList<>();
                    for (FeatureBehavior behavior : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors()) {
                        featureList.add(behavior.getFeature());
                    }
                    List<Pool> localPools = new ArrayList<>();
                    localPools.addAll(creatureTemplate.getCreaturePoolContainer().getLocalPools());
                    AssignAndEditPoolWindow poolWindow = new AssignAndEditPoolWindow(traitTemplate, localPools, featureList, abstractApp, false);
                    // The row is locked just before the window is built, and the stage's hiding
                    // handler releases it again.
                    linesLockedByEditor.add(line);
                    poolWindow.build();
                    poolWindow.getStage().setOnHiding( ev -> linesLockedByEditor.remove(line) );
                });
            } else {
                JFXThread.runSafe(() -> {
                    // Any other role gets a window with the trait's long description, titled by
                    // its name and locked the same way.
                    WebViewWindow info = new WebViewWindow(traitTemplate.getLongDescription());
                    info.setTitle(traitTemplate.getName());
                    linesLockedByEditor.add(line);
                    info.show();
                    info.getStage().setOnHiding( ev -> linesLockedByEditor.remove(line) );
                });
            }
        }
    }
}
