/*
 * Shows creatures in a filterable table with a tick-box column and collects the ticked ones in one
 * observable set that every tick-box cell shares. buildNode creates the table, lets configureTable
 * add the Select, Name and Team columns, and wraps it in a BorderPane inside a BlockerRegion.
 * Later changes to the unfiltered item list reach the table through a listener that calls
 * updateTable. The filter matches each creature on its name and its team name, and getSelected
 * hands back a copy of the ticked set.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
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

public class SyncCreatureTableWrap extends FilteredTableWrap<GenericCreatureModel> {

    private static final Logger lg = LoggingManager.getLogger(SyncCreatureTableWrap.class);
    /**
     * Static, so every instance of this class shares these two slots, and each
     * resolveFilterMatchers call overwrites what the previous call left there.
     */
    private static final List<String> _matches = buildReusableMatches(2);


    protected BlockerRegion _blocker;
    protected Set<GenericCreatureModel> creatures;
   /**
    * One set for the whole table: a cell adds its row's creature when ticked and removes it when
    * unticked. Because it is a set, ticking the same creature twice still leaves one entry.
    */
   protected ObservableSet<GenericCreatureModel> selectedItems = FXCollections.observableSet();

    public SyncCreatureTableWrap(Set<GenericCreatureModel> creatures){
        // The set is copied into a new list, so the row order follows the set's iteration order.
        // Creatures added to the passed set afterwards do not appear in the table.
        super(FXCollections.observableArrayList(creatures));
        this.creatures = creatures;
    }

    @Override
    protected List<String> resolveFilterMatchers(GenericCreatureModel item) {
            // A slot is written only when it exists and already holds a non-null value, so a slot
            // that starts out null stays null. The same list object is returned on every call.
            if (_matches.size()>=1 && _matches.get(0) != null)
                _matches.set(0, item.getName());
            if (_matches.size()>=2 && _matches.get(1) != null)
                _matches.set(1, D20LF.Team.TEAMS[item.getTemplate().getTeam()].getName() );

        return _matches;
    }

    @Override
    protected void trigger(GenericCreatureModel item) {}

    public Set<GenericCreatureModel> getSelected() {
        // The caller gets a new HashSet, so changing it does not alter which boxes are ticked.
        return new HashSet<>(selectedItems);
    }


    @Override
    protected void configureTable(TableView<GenericCreatureModel> table) {
        ObservableList<TableColumn<GenericCreatureModel, ?>> columns = table.getColumns();
        // Columns appear in this order: tick box, name, team.
        columns.add(buildEnabledColumn());
        columns.add((createNameColumn()));
        columns.add((createTeamColumn()));

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(true);

        table.setOnMouseClicked(event -> {
            GenericCreatureModel behavior = table.getSelectionModel().getSelectedItem();

        });
    }



    private TableColumn<GenericCreatureModel, String> createColorColumn(){
        return null;
    }

    protected TableColumn buildEnabledColumn(){
        // The cell value is the row's creature itself. This means each CheckBoxCell's getItem is
        // the object it adds to or removes from selectedItems.
        TableColumn<GenericCreatureModel, GenericCreatureModel> selectedCol = new TableColumn<>("Select");

        // Define value factory to return the row's creature itself
        selectedCol.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));

        // Define cell factory to display a checkbox in the cell
        selectedCol.setCellFactory(column -> {
            // Every cell gets the same selectedItems set, which keeps ticks in step across rows.
            return new CheckBoxCell(selectedItems);
        });

       return selectedCol;
    }

    protected TableColumn<GenericCreatureModel, String> createTeamColumn() {
        TableColumn<GenericCreatureModel, String> colType = new TableColumn<>("Team");
        colType.setEditable(false);
        colType.setCellValueFactory(cdf -> {
            GenericCreatureModel model = cdf.getValue();
            // A new property holding the team name at the moment the cell is filled. It is not
            // bound to the model, so a later team change shows only after the cell is filled
            // again.
            return new SimpleStringProperty(D20LF.Team.TEAMS[model.getTemplate().getTeam()].getName());
        });
        return colType;
    }

    protected TableColumn<GenericCreatureModel, String> createNameColumn() {
        TableColumn<GenericCreatureModel, String> colName = new TableColumn<>("Name");
        colName.setCellValueFactory(param -> {
            GenericCreatureModel item = param.getValue();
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
        // The table receives a copy of _unfilteredItems, not the list itself. Edits to
        // _unfilteredItems therefore reach the table only through the listener below, which calls
        // updateTable.
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));
        _unfilteredItems.addListener((ListChangeListener<GenericCreatureModel>) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });
        BorderPane area = new BorderPane(_table);
        area.setId("feature_lib_main_border_panel");
        area.setBottom(buildBottom());
        // The BlockerRegion wraps the whole area, and buildNode returns it as the root node.
        _blocker = new BlockerRegion(area);

        return _blocker;
    }

    @JFXThreadSafe
    private void updateTable(final List<GenericCreatureModel> behaviors) {

        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(behaviors);
            updateTable();
            notifyInvalidationListeners();
        });
    }


    /**
     * TableView reuses cells for different rows, so the box state is recomputed from selectedItems
     * in updateItem rather than kept in the cell.
     */
    public static class CheckBoxCell extends TableCell<GenericCreatureModel, GenericCreatureModel> {
        private final ObservableSet<GenericCreatureModel> selectedItems;
        private final CheckBox checkBox;

        public CheckBoxCell(ObservableSet<GenericCreatureModel> selectedItems) {
            this.selectedItems = selectedItems;
            this.checkBox = new CheckBox();
            // This runs only when the user toggles the box. The row's creature is added to or
            // removed from the shared set according to the box's new state.
            this.checkBox.setOnAction(event -> {
                if (checkBox.isSelected()) {
                    selectedItems.add(getItem());
                } else {
                    selectedItems.remove(getItem());
                }
            });

            // Any change to the shared set redraws the box of every cell that currently holds a
            // creature. A change made by one cell therefore shows in the others too.
            selectedItems.addListener((SetChangeListener<GenericCreatureModel>) change -> {
                GenericCreatureModel item = getItem();
                if (item != null) {
                    checkBox.setSelected(selectedItems.contains(item));
                }
            });
        }

        @Override
        public void updateItem(GenericCreatureModel item, boolean empty) {
            super.updateItem(item, empty);
            // Empty rows show no tick box. Otherwise a recycled cell would keep showing its old
            // box.
            if (empty) {
                setGraphic(null);
            } else {
                checkBox.setSelected(selectedItems.contains(item));
                setGraphic(checkBox);
            }
        }
    }

}
