/*
 * Shows feature/cost pairs in a three-column table where only the custom cost column can be
 * edited, and lets the inherited filter search each row by name, default cost and custom cost. The
 * constructor copies the given list into a new observable list, so edits change the pair objects
 * shared with the caller, not the caller's list itself. An edit goes through
 * AutocommitInteger.commitEdit, which parses the text and writes the number into the row pair's
 * snd field. The custom cost column then reads snd back as text.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.util.SerializablePair;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.window.JFXDialog;

import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class CustomCostTable extends FilteredTableWrap<SerializablePair<Feature, Integer>> {

    public CustomCostTable(List<SerializablePair<Feature, Integer>> items) {
        super(FXCollections.observableArrayList(items));
    }

    /**
     * Text cell for the custom cost column. It is the only way a typed value reaches the model,
     * because the column's value is a read-only string wrapper.
     */
    private class AutocommitInteger extends LoseFocusCommitTextCell<SerializablePair<Feature, Integer>> {
        @Override
        public void commitEdit(String text) {
            // Falls back to the feature's default cost when the input is not a number
            Feature feature = peekRowItem().fst;
            int newCost = feature.getCost();
            try {
                newCost = Integer.valueOf(text);
            } catch (Exception e) {
                JFXDialog.error(this, "Positive digits only", e);
            }
            // The superclass receives the raw text as typed; the number actually stored is decided
            // on the next line.
            super.commitEdit(text);
            // Example: typing -7 stores 7; typing abc shows the error dialog and stores the
            // feature's default cost.
            peekRowItem().snd = Math.abs(newCost);
        }
    }

    /**
     * One list shared by every instance and every call. Each call overwrites its slots and returns
     * the same object, so the caller must read it before the next row is matched.
     */
    private static final List<String> _matches = buildReusableMatches(3);

    @Override
    protected List<String> resolveFilterMatchers(SerializablePair<Feature, Integer> item) {
        // Only slots that already hold a non-null value are overwritten. Slot order is name,
        // default cost, custom cost.
        if (_matches.get(0) != null) _matches.set(0, item.fst.getFeatureName());
        if (_matches.get(1) != null) _matches.set(1, String.valueOf(item.fst.getCost()));
        if (_matches.get(2) != null) _matches.set(2, item.snd.toString());
        return _matches;
    }

    @Override
    protected void trigger(SerializablePair<Feature, Integer> item) {

    }

    @Override
    protected void configureTable(TableView<SerializablePair<Feature, Integer>> table) {
        TableColumn<SerializablePair<Feature, Integer>, String> nameColumn = createNameColumn();
        TableColumn<SerializablePair<Feature, Integer>, String> originalCostColumn = createOriginalCostColumn();
        TableColumn<SerializablePair<Feature, Integer>, String> customCostColumn = createCustomCostColumn();
        final ObservableList<TableColumn<SerializablePair<Feature, Integer>, ?>> columns = table.getColumns();
        columns.add(nameColumn);
        columns.add(originalCostColumn);
        columns.add(customCostColumn);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // The table and the custom cost column must both be editable for the cell's editor to
        // open.
        table.setEditable(true);
    }

    private TableColumn<SerializablePair<Feature, Integer>, String> createCustomCostColumn() {
        TableColumn<SerializablePair<Feature, Integer>, String> colName = new TableColumn("Custom Cost");
        colName.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(String.valueOf(cellData.getValue().snd)));
        colName.setEditable(true);
        colName.setCellFactory(column -> new AutocommitInteger());
        return colName;
    }

    private TableColumn<SerializablePair<Feature, Integer>, String> createOriginalCostColumn() {
        TableColumn<SerializablePair<Feature, Integer>, String> colName = new TableColumn("Default cost");
        colName.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(String.valueOf(cellData.getValue().fst.getCost())));
        colName.setEditable(false);
        return colName;
    }

    private TableColumn<SerializablePair<Feature, Integer>, String> createNameColumn() {
        TableColumn<SerializablePair<Feature, Integer>, String> colName = new TableColumn("Name");
        colName.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().fst.getFeatureName()));
        colName.setEditable(false);
        return colName;
    }
}
