/*
 * Shows feature triggers in a read-only, multi-select filtered table with level and name columns,
 * filtering on level, type and product. buildNode creates the table from a copy of the unfiltered
 * list and refreshes it through the inherited updateTable() on every change to that list. It then
 * wraps the area in a BlockerRegion, which it returns. The area's bottom slot holds buildBottom(),
 * and no search row is placed in it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.logging.log4j.Logger;

public class FeatureTriggerFilteredListView extends FilteredTableWrap<FeatureTrigger> {

    private static final Logger lg = LoggingManager.getLogger(FeatureTriggerFilteredListView.class);

    /**
     * A shared static list of three slots, reused by every instance and every call. Its contents
     * are valid only until the next row is matched.
     */
    private static final List<String> _matches = buildReusableMatches(3);

    @Override
    protected List<String> resolveFilterMatchers(FeatureTrigger t) {
        if (_matches.get(0) != null) _matches.set(0, String.valueOf(t.getLevel()));
        if (_matches.get(1) != null) _matches.set(1, t.getType());
        // Unlike slots 0 and 1, the product slot is written whether or not it currently holds
        // null.
        _matches.set(2, t.getProduct());
        return _matches;
    }

    @Override
    protected void trigger(FeatureTrigger item) {

    }

    @Override
    protected void configureTable(TableView<FeatureTrigger> table) {
        final ObservableList<TableColumn<FeatureTrigger, ?>> columns = table.getColumns();

        TableColumn levelCol = new TableColumn("LVL");
        levelCol.setCellValueFactory(new PropertyValueFactory("level"));

        TableColumn nameCol = new TableColumn("Name");
        // Bound by name through reflection, so FeatureTrigger must expose nameProperty() or
        // getName() for this column to show values.
        nameCol.setCellValueFactory(new PropertyValueFactory("name"));

        TableColumn typeCol = new TableColumn("Type");
        typeCol.setCellValueFactory(new PropertyValueFactory("type"));

        columns.addAll(levelCol, nameCol);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(false);
    }
    protected BlockerRegion _blocker;

    public FeatureTriggerFilteredListView(List<FeatureTrigger> triggers) {
        super(FXCollections.observableArrayList(triggers));
    }

    @Override
    protected final Node buildNode() {
        _table = new TableView();
        _table.setId("feature_lib_table");
        _table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        configureTable(_table);
        // A copy of the unfiltered list, kept current by the listener below rather than by sharing
        // the list.
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));

        _unfilteredItems.addListener((ListChangeListener) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });
        _table.sort();

        BorderPane area = new BorderPane(_table);
        area.setId("feature_lib_main_border_panel");
        area.setBottom(buildBottom());
        _blocker = new BlockerRegion(area);

        return _blocker;
    }

    /**
     * Builds a search icon followed by the inherited filter input, with the input stretched to
     * fill the row.
     */
    protected Node buildFilterHBox() {
        HBox filter = new HBox();
        filter.setId("feature_lib_filter_hbox");
        Label label = JFXLAF.ImgLabel.search();
        filter.getChildren().add(label);
        label.setId("feature_lib_filter_image_label");
        Node filterInput = buildFilter();
        filterInput.setId("feature_lib_filter_textwrap");
        filter.getChildren().add(filterInput);
        HBox.setHgrow(filterInput, Priority.ALWAYS);
        return filter;
    }

    @JFXThreadSafe
    private void updateTable(List<FeatureTrigger> triggers) {
        // Replaces the unfiltered items, refreshes the table, and only then notifies invalidation
        // listeners, so they see the new contents.
        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(triggers);
            updateTable();
            notifyInvalidationListeners();
        });
    }
}
