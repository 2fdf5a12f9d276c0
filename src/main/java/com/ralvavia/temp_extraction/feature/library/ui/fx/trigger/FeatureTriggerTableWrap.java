/*
 * Lists the triggers of one type from the feature trigger library and drives their editing and
 * syncing. buildNode builds the area and queues a RefreshTask on the blocker. That task reloads
 * storage and hands the rows to updateTable, which applies them on the JavaFX thread. A double
 * click or an edit cell opens runEdit, which shows an AssignAndEditPoolWindow with this table as
 * its save listener and locks the row until the window hides. A sync cell lets the user pick
 * creatures and then runs the library's sync sequence. Subclasses supply the columns.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.sync.SyncCreatureWindowFX;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.FlowPane;

/**
 * Library table of the triggers of one type (traits by default). Rows open the trigger and pool
 * editor; a synced trigger is pushed into the creatures that carry it.
 */
public abstract class FeatureTriggerTableWrap<T extends FeatureTrigger> extends CommonLibraryTableWrap<T> {

    protected final String triggerType;

    public FeatureTriggerTableWrap(DM app, List<T> items, FxReplaceableSceneParent featureLibrary) {
        this(app, items, featureLibrary, "Trait");
    }

    protected FeatureTriggerTableWrap(DM app, List<T> items, FxReplaceableSceneParent featureLibrary, String triggerType) {
        super(app, items, featureLibrary);
        this.triggerType = triggerType;
        // Rows are created, exported and synced through the feature trigger library.
        this.library = app.accessFeatureTriggerLibrary();
    }

    protected abstract void addColumns(ObservableList<TableColumn<T, ?>> columns);

    @Override
    protected void trigger(T item) {
    }

    @Override
    protected void configureTable(TableView<T> table) {
        addColumns(table.getColumns());
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(true);

        // A double click opens the selected row only when it is editable; locked rows are ignored
        // here without a message.
        table.setOnMouseClicked(e -> {
            T obj = table.getSelectionModel().getSelectedItem();
            if (e.getClickCount() == 2 && obj != null && obj.isEditable()) {
                currentEditing = obj;
                // The selected index is the row's position in the table view and serves as the
                // lock key in runEdit.
                runEdit(obj, table.getSelectionModel().getSelectedIndex());
            }
        });
    }

    /**
     * One editor per row; the lock is released however the window closes.
     */
    protected void runEdit(T item, Integer index) {
        // A row that already has an open editor is skipped, so each row gets at most one window.
        if (!linesLockedByEditor.contains(index)) {
            linesLockedByEditor.add(index);
            List<Feature> featureList = new ArrayList<>();
            // The pool editor is given the features of cloned behaviors, not the library's own
            // objects.
            for (FeatureBehavior f : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors()) {
                featureList.add(f.getFeature());
            }
            // No local pools and inLibrary true, so only library pools can be assigned.
            AssignAndEditPoolWindow window = new AssignAndEditPoolWindow(item, new ArrayList<Pool>(), featureList, abstractApp, true);
            // This table is told when the trigger is saved.
            window.getListeners().add(this);
            window.build();
            // Set after build has shown the stage. OK, Cancel and the close button all hide the
            // stage, so the lock is always released.
            window.getStage().setOnHiding(event -> linesLockedByEditor.remove(index));
        }
    }

    protected TableColumn<T, Boolean> editFeatureTriggerColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        // The cell value is the editable flag; EditCell disables its button when it is false.
        col.setCellValueFactory(v -> new ReadOnlyBooleanWrapper(v.getValue().isEditable()));
        col.setCellFactory(p -> new EditCell());
        return col;
    }

    /**
     * Only enabled triggers can be synced into creatures.
     */
    protected TableColumn<T, Boolean> buildSyncColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        // The value is inverted: true means the trigger is disabled, and SyncCell disables its
        // button when the value is true.
        col.setCellValueFactory(v -> new ReadOnlyBooleanWrapper(!v.getValue().isEnabled()));
        col.setCellFactory(p -> new SyncCell());
        return col;
    }

    protected TableColumn<T, String> createSourceColumn() {
        TableColumn<T, String> col = new TableColumn<>("Source");
        col.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getSource()));
        col.setEditable(false);
        // The flag passed to AutocommitText picks the field a commit writes: true for source,
        // false for product.
        col.setCellFactory(c -> new AutocommitText(true));
        return col;
    }

    protected TableColumn<T, String> createProductColumn() {
        TableColumn<T, String> col = new TableColumn<>("Module/Product");
        col.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getProduct()));
        col.setEditable(false);
        col.setCellFactory(c -> new AutocommitText(false));
        return col;
    }

    @Override
    protected Node buildBottom() {
        FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(createRefreshButton(), createCreateButton(), createEnableButton(), createDisableButton(), createSyncAllButton(), createExportButton(), createImportButton(), createCopyButton(), createDeleteButton());
        buttonsPane.setId("feature_lib_bottom_buttons_flowpane");
        return buttonsPane;
    }

    private Button createSyncAllButton() {
        Button button = JFXLAF.Bttn.icon("common");
        button.setId("feature_lib_sync_button");
        button.setText("Sync All");
        button.setOnAction(e -> {
            // Asks for confirmation, then runs forceSyncAll under the blocker.
            if (JFXDialog.confirm(peekNode(), "Sync all creatures with library ?"))
                _blocker.bindTo(new SyncAllTask());
        });
        return button;
    }

    @Override
    protected void runExportTask() {
        exportSelected(_table.getSelectionModel().getSelectedItems(), abstractApp.accessFeatureTriggerLibrary(),
                "Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
    }

    @Override
    protected final Node buildNode() {
        buildLibraryArea();
        // The first load is queued to run later instead of during node building.
        JFXThread.runSafeLater(() -> _blocker.bindTo(new RefreshTask()));
        return _blocker;
    }

    @Override
    public void runRefreshTask() {
        // Before buildNode there is no blocker, so no reload runs, but currentEditing is cleared
        // either way.
        if (_blocker != null)
            _blocker.bindTo(new RefreshTask());
        currentEditing = null;
    }

    @Override
    protected void runCreateTask() {
        _blocker.bindTo(new CreateTask());
    }

    @JFXThreadSafe
    private void updateTable(List<T> all) {
        // Runs on the JavaFX thread: the rows are replaced first, then the table is updated, then
        // invalidation listeners are told.
        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(all);
            updateTable();
            notifyInvalidationListeners();
        });
    }

    private void handleSyncCellCall(T peeked) {
        // The user picks creatures in a modal window. The sync then uses those choices and its two
        // update flags, and afterwards the change is broadcast and the rules consoles refreshed.
        Set<GenericCreatureModel> creatureModels = LibrarySynchronizationTool.findCreaturesWith(peeked, abstractApp);
        SyncCreatureWindowFX window = new SyncCreatureWindowFX(creatureModels, JFXDialog.findWindow(instance.peekNode()));
        window.showdAndWait();
        abstractApp.accessFeatureTriggerLibrary().performSyncSequence(peeked, window.getSelected(), window.isUpdateLib(), window.isUpdateMap());
        abstractApp.accessFeatureTriggerLibrary().broadcastChanges();
        abstractApp.refreshRulesConsoles();
    }

    private class AutocommitText extends LoseFocusCommitTextCell<T> {
        private final boolean source;

        AutocommitText(boolean source) {
            this.source = source;
        }

        @Override
        public void commitEdit(String newValue) {
            // The cell commits first, then the new text goes to the row and the row is passed to
            // runUpdateTask.
            super.commitEdit(newValue);
            T row = peekRowItem();
            if (source)
                row.setSource(newValue);
            else
                row.setProduct(newValue);
            runUpdateTask(row);
        }
    }

    private class SyncAllTask extends BlockerTask {
        @Override
        protected void performTask() {
            abstractApp.accessFeatureTriggerLibrary().forceSyncAll();
        }
    }

    private class RefreshTask extends BlockerTask {
        @Override
        protected void performTask() {
            // Reloads storage and refreshes before reading, then keeps only triggers of this
            // table's type. The cast to T is unchecked.
            abstractApp.accessFeatureTriggerLibrary().reloadFromStorage();
            abstractApp.accessFeatureTriggerLibrary().refreshAfterStorageChanged();
            List<T> rows = new ArrayList<>();
            for (FeatureTrigger trigger : abstractApp.accessFeatureTriggerLibrary().getFeatureTriggers(triggerType)) {
                rows.add((T) trigger);
            }
            updateTable(rows);
        }
    }

    private class CreateTask extends BlockerTask {
        @Override
        protected void performTask() {
            // Creates the trigger, queues a refresh, and resets the filter on the JavaFX thread.
            abstractApp.accessFeatureTriggerLibrary().createInStorage(triggerType);
            runRefreshTask();
            JFXThread.runSafe(() -> peekFilter().reset());
        }
    }

    private class EditCell extends NodeTableCell<T, Boolean> {
        protected Button _button = JFXLAF.Bttn.icon("edit");

        @Override
        protected Node prepGraphic(Boolean b) {
            // Disabled for rows that are not editable. The click rechecks the row, because the
            // cell may show another row by then.
            _button.setDisable(!b);
            _button.setOnAction(ae -> {
                // Cells are reused, so the row is looked up among the filtered items by the cell's
                // index at click time.
                T row = peekFilteredItem(getIndex());
                if (row.isEditable()) {
                    currentEditing = row;
                    runEdit(row, getIndex());
                } else {
                    JFXDialog.info(this, "This element is locked!");
                }
            });
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }

    private class SyncCell extends NodeTableCell<T, Boolean> {
        protected Button _button = JFXLAF.Bttn.icon("sync");

        @Override
        protected Node prepGraphic(Boolean b) {
            // Disabled when the value is true, which means the trigger is disabled.
            _button.setDisable(b);
            _button.setOnAction(ae -> handleSyncCellCall(peekFilteredItem(getIndex())));
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }
}
