/*
 * Shows the library's trigger list as a filterable item table and turns the current row selection
 * into item templates. The table base class asks resolveFilterMatchers for the searchable texts of
 * each row and addColumns for the columns. getSelected reads the selection of the built table.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

/**
 * The item library table. The selected items are what the map's item instrument places.
 */
public class ItemTriggerTableWrap extends FeatureTriggerTableWrap<FeatureTrigger> {

    /**
     * Shared by all instances and overwritten on every resolveFilterMatchers call.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(4);

    public ItemTriggerTableWrap(DM app, List<FeatureTrigger> items, FxReplaceableSceneParent featureLibrary) {
        super(app, items, featureLibrary, "Item");
    }

    @Override
    protected List<String> resolveFilterMatchers(FeatureTrigger item) {
        // Each slot is filled only if the shared list has that many entries, so a shorter list
        // just skips the later fields. The order is name, source, product, then tab.
        if (_matches.size() >= 1)
            _matches.set(0, item.getName());

        if (_matches.size() >= 2)
            _matches.set(1, item.getSource());

        if (_matches.size() >= 3)
            _matches.set(2, item.getProduct());

        if (_matches.size() >= 4)
            _matches.set(3, item.getTab());

        // The same shared list is returned for every item, so the caller must use the texts before
        // the next call overwrites them.
        return _matches;
    }

    @Override
    protected void addColumns(ObservableList<TableColumn<FeatureTrigger, ?>> columns) {
        // Columns appear left to right in this order: the enabled column first, the edit column
        // last.
        columns.add(buildEnabledColumn());
        columns.add(createNameColumn());
        columns.add(createSourceColumn());
        columns.add(createProductColumn());
        columns.add(buildLockColumn());
        columns.add(buildSyncColumn());
        columns.add(editFeatureTriggerColumn());
    }

    /**
     * The selected rows, empty before the table is built.
     */
    public List<ItemTemplate> getSelected() {
        List<ItemTemplate> retv = new ArrayList<>();
        // Before the table exists there is no selection to read, and the result is an empty list.
        if (_table != null) {
            for (FeatureTrigger trigger : _table.getSelectionModel().getSelectedItems()) {
                // Selected triggers that are not item templates are left out, so the result can be
                // shorter than the selection.
                if (trigger instanceof ItemTemplate) {
                    retv.add((ItemTemplate) trigger);
                }
            }
        }
        return retv;
    }
}
