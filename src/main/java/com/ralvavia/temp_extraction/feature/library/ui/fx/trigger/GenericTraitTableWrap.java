/*
 * Shows generic traits in a filterable table. FeatureTriggerTableWrap supplies most of the
 * columns, and this class adds a level column and a read-only category column. The category column
 * and the last filter slot both read the trait's tab value.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.DM;

import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

public class GenericTraitTableWrap extends FeatureTriggerTableWrap<GenericTrait> {

    /**
     * Static, so every trait table shares this list; four slots are requested, matching the four
     * fields written below.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(4);

    public GenericTraitTableWrap(DM app, List<GenericTrait> items, FxReplaceableSceneParent featureLibrary) {
        super(app, items, featureLibrary);

    }

    /**
     * Returns the shared list refilled for this item. A slot is written only if it exists.
     */
    @Override
    protected List<String> resolveFilterMatchers(GenericTrait item) {
        if (_matches.size() >= 1)
            _matches.set(0, item.getName());

        if (_matches.size() >= 2)
            _matches.set(1, item.getSource());

        if (_matches.size() >= 3)
            _matches.set(2, item.getProduct());

        if (_matches.size() >= 4)
            _matches.set(3, item.getTab());

        return _matches;
    }

    @Override
    protected void addColumns(ObservableList<TableColumn<GenericTrait, ?>> columns) {
        // Columns appear in the order they are added, with level after name and category between
        // source and product.
        columns.add(buildEnabledColumn());
        columns.add(createNameColumn());
        columns.add(buildLevelColumn());
        columns.add(createSourceColumn());
        columns.add(createCategoryColumn());
        columns.add(createProductColumn());
        columns.add(buildLockColumn());
        columns.add(buildSyncColumn());
        columns.add(editFeatureTriggerColumn());
    }

    protected TableColumn<GenericTrait, String> createCategoryColumn() {
        TableColumn<GenericTrait, String> colName = new TableColumn<>("Category");
        // The Category header shows getTab(), the same value that fills the last filter slot.
        colName.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getTab()));
        colName.setEditable(false);
        return colName;
    }


}
