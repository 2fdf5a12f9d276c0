/*
 * Shows feature triggers in a filterable table with Select, Name, Source and Product columns, and
 * collects the ticked triggers in an observable set shared by every tick-box cell. Ticking a box
 * first clears that set, so the boxes allow at most one trigger to be ticked at a time. buildNode
 * assembles the table and wraps it in a BlockerRegion, and a listener on the unfiltered list calls
 * updateTable. getSelected returns a list copied from the set.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import org.apache.logging.log4j.Logger;

public class SyncTriggerTableWrap extends FilteredTableWrap<FeatureTrigger> {

    private static final Logger lg = LoggingManager.getLogger(SyncTriggerTableWrap.class);
    /**
     * Static and shared by all instances, with four slots that each resolveFilterMatchers call
     * overwrites.
     */
    private static final List<String> _matches = buildReusableMatches(4);


    protected BlockerRegion _blocker;
    protected List<FeatureTrigger> creatures;
   /**
    * Shared by all CheckBoxCells. When filled through the boxes, it holds zero or one trigger.
    */
   protected ObservableSet<FeatureTrigger> selectedItems = FXCollections.observableSet();

    public SyncTriggerTableWrap(List<FeatureTrigger> triggers){
        // The list is copied, so later changes to the caller's list do not change the table rows.
        super(FXCollections.observableArrayList(triggers));
        this.creatures = triggers;
    }

    @Override
    protected List<String> resolveFilterMatchers(FeatureTrigger item) {
            // A slot is overwritten only if it exists. The same list object is returned every
            // call.
            if (_matches.size()>=1)
                _matches.set(0, item.getName());
            // Slot 1 also gets the name, so the filter sees name, name, source, product.
            if (_matches.size()>=2)
                _matches.set(1, item.getName());
        if (_matches.size()>=3)
            _matches.set(2, item.getSource());
        if (_matches.size()>=4)
            _matches.set(3, item.getProduct());

        return _matches;
    }

    @Override
    protected void trigger(FeatureTrigger item) {}

    public List<FeatureTrigger> getSelected() {
        // Returns a new ArrayList in the set's iteration order. Through the boxes it has at most
        // one element, and it is empty when nothing is ticked.
        return new ArrayList<>(selectedItems);
    }


    @Override
    protected void configureTable(TableView<FeatureTrigger> table) {
        ObservableList<TableColumn<FeatureTrigger, ?>> columns = table.getColumns();
        // Columns appear in this order: tick box, name, source, product.
        columns.add(buildEnabledColumn());
        columns.add((createNameColumn()));
        columns.add((createSourceColumn()));
        columns.add(createProductColumn());

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(true);

        table.setOnMouseClicked(event -> {
            FeatureTrigger behavior = table.getSelectionModel().getSelectedItem();

        });
    }

    protected TableColumn<FeatureTrigger, String> createProductColumn() {
        TableColumn<FeatureTrigger, String> colName = new TableColumn<>("Product");
        colName.setCellValueFactory(param -> {
            FeatureTrigger item = param.getValue();
            return new ReadOnlyStringWrapper( item.getProduct() );
        });
        colName.setEditable(false);
        return colName;
    }

    protected TableColumn buildEnabledColumn(){
        // The cell value is the trigger itself, so each cell's getItem is the key it puts into
        // selectedItems.
        TableColumn<FeatureTrigger, FeatureTrigger> selectedCol = new TableColumn<>("Select");

        // Define value factory to return the row's trigger itself
        selectedCol.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));

        // Define cell factory to display a checkbox in the cell
        selectedCol.setCellFactory(column -> new CheckBoxCell(selectedItems));

       return selectedCol;
    }

    protected TableColumn<FeatureTrigger, String> createSourceColumn() {
        TableColumn<FeatureTrigger, String> colType = new TableColumn<>("Source");
        colType.setEditable(false);
        colType.setCellValueFactory(cdf -> {
            FeatureTrigger model = cdf.getValue();
            return new ReadOnlyStringWrapper(model.getSource());
        });
        return colType;
    }

    protected TableColumn<FeatureTrigger, String> createNameColumn() {
        TableColumn<FeatureTrigger, String> colName = new TableColumn<>("Name");
        colName.setCellValueFactory(param -> {
            FeatureTrigger item = param.getValue();
            return new ReadOnlyStringWrapper( item.getName() );
        });
        colName.setEditable(false);
        return colName;
    }

    @Override
    protected final Node buildNode() {
        _table = new TableView<>();
        _table.setId("feature_lib_table");
        _table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        configureTable(_table);
        // The table gets a copy of _unfilteredItems. Later edits to _unfilteredItems reach it only
        // through the listener, which calls updateTable.
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));
        _unfilteredItems.addListener((ListChangeListener<FeatureTrigger>) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });
        BorderPane area = new BorderPane(_table);
        area.setId("feature_lib_main_border_panel");
        area.setBottom(buildBottom());
        _blocker = new BlockerRegion(area);

        return _blocker;
    }

    @JFXThreadSafe
    private void updateTable(final List<FeatureTrigger> behaviors) {

        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(behaviors);
            updateTable();
            notifyInvalidationListeners();
        });
    }


    /**
     * A non-static inner class, because ticking a box calls the enclosing wrapper's updateTable.
     */
    public class CheckBoxCell extends TableCell<FeatureTrigger, FeatureTrigger> {
        private final ObservableSet<FeatureTrigger> selectedItems;
        private final CheckBox checkBox;

        public CheckBoxCell(ObservableSet<FeatureTrigger> selectedItems) {
            this.selectedItems = selectedItems;
            this.checkBox = new CheckBox();
            this.checkBox.setOnAction(event -> {
                if (checkBox.isSelected()) {
                    // only one trigger may be selected at a time
                    selectedItems.clear();
                    // clear fires a removal for the previously ticked trigger, and every cell's
                    // set listener then unticks it. For example, with A ticked, ticking B empties
                    // the set, clears A's box, then adds B, leaving the set as {B}.
                    selectedItems.add(getItem());
                    SyncTriggerTableWrap.this.updateTable();
                } else {
                    // Unticking the only ticked trigger leaves the set empty.
                    selectedItems.remove(getItem());
                }
            });

            // Keeps every non-empty cell's box equal to set membership. This is what clears the
            // old tick after another box is ticked.
            selectedItems.addListener((SetChangeListener<FeatureTrigger>) change -> {
                FeatureTrigger item = getItem();
                if (item != null) {
                    checkBox.setSelected(selectedItems.contains(item));
                }
            });
        }

        @Override
        public void updateItem(FeatureTrigger item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setGraphic(null);
            } else {
                // Cells are recycled across rows, so the box is re-read from the shared set each
                // time a new trigger is shown.
                checkBox.setSelected(selectedItems.contains(item));
                setGraphic(checkBox);
            }
        }
    }

}
