/*
 * Shows importable files in a filterable table with a check column, and reports which files are
 * checked. The set of checked items is shared with the check column built from CheckCell, so
 * ticking a box changes what getSelected returns. The filter matches only on each item's key.
 * checkAll and getSelected work on the unfiltered items, so rows hidden by the filter still count.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectTabPanel.CheckCell;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.dm.dlc.ImportableContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

/**
 * The files of one content category, each with a check box; every file starts checked.
 */
public class ImportOtherObjectTable extends FilteredTableWrap<ImportableContent> {

    /**
     * This list is shared by every instance, and each filter call overwrites its one slot. A
     * returned list therefore holds only the key of the item resolved most recently.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(1);

    /**
     * Membership is by object identity, so two items that are equal but distinct objects are
     * checked separately. The constructor fills the set, which is why every file starts checked.
     */
    private final Set<ImportableContent> checked = Collections.newSetFromMap(new IdentityHashMap<>());

    public ImportOtherObjectTable(List<ImportableContent> items) {
        super(FXCollections.observableArrayList(items));
        checked.addAll(items);
    }

    @Override
    protected List<String> resolveFilterMatchers(ImportableContent item) {
        _matches.set(0, item.getKey());
        return _matches;
    }

    @Override
    protected void trigger(ImportableContent item) {
    }

    /**
     * Also covers rows hidden by the filter.
     */
    public void checkAll(boolean value) {
        if (value) {
            // Uses the unfiltered items, so checking all also checks rows the filter hides.
            checked.addAll(_unfilteredItems);
        } else {
            checked.clear();
        }
        // _table is null until the node is built. Refreshing redraws the check cells, since they
        // read the set only when they render.
        if (_table != null) {
            _table.refresh();
        }
    }

    /**
     * The keys of the checked files, in table order.
     */
    public List<String> getSelected() {
        List<String> keys = new ArrayList<>();
        // Walks the unfiltered items rather than the checked set, so the keys come out in table
        // order and hidden checked rows are included.
        for (ImportableContent item : _unfilteredItems) {
            if (checked.contains(item)) {
                keys.add(item.getKey());
            }
        }
        return keys;
    }

    @Override
    protected void configureTable(TableView<ImportableContent> table) {
        // The column gets the same set this class edits, so a box ticked in the table and checkAll
        // both change one shared state.
        TableColumn<ImportableContent, ImportableContent> check = CheckCell.buildColumn(checked);

        TableColumn<ImportableContent, String> name = new TableColumn<>("File");
        name.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getKey()));

        table.getColumns().add(check);
        table.getColumns().add(name);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    @Override
    protected Node buildNode() {
        BorderPane area = (BorderPane) super.buildNode();
        area.setId("feature_lib_main_border_panel");
        return area;
    }
}
