/*
 * Lists the library's "Skill" feature triggers in a filterable multi-select table, with buttons to
 * create, enable, disable, sync, import, export, copy and delete them. Data goes through
 * background tasks bound to a blocking overlay: RefreshTask reloads storage and pushes the trigger
 * list to the FX thread, where it replaces the unfiltered items and refreshes the table. A double
 * click or the per-row edit button opens a pool editor, and each row index is locked until that
 * editor's window hides. The per-row sync button lets the user pick creatures to update from one
 * trigger.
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
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.jfx.window.JFXDialog;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.skill.GenericSkillTrigger;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import org.apache.logging.log4j.Logger;

public class GenericSkillTriggerTableWrap extends CommonLibraryTableWrap<FeatureTrigger> {
    /**
     * The last single click's live selection; each click replaces it with a new empty list, so it
     * stays empty until a single click lands on a row.
     */
    private static final Logger lg = LoggingManager.getLogger(GenericSkillTriggerTableWrap.class);
    private List<FeatureTrigger> selected;

    /**
     * Static, so every instance of this table shares and overwrites the same list.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(3);


    public GenericSkillTriggerTableWrap(DM app, List<FeatureTrigger> skills, FxReplaceableSceneParent featureLibrary) {
        super(app, skills, featureLibrary);
        this.library = app.accessFeatureTriggerLibrary();
    }


    /**
     * Overwrites the reusable slots in place. A slot is written only if it exists, so the list
     * never grows and a missing slot is skipped.
     */
    @Override
    protected List<String> resolveFilterMatchers(FeatureTrigger skill) {
        if (_matches.size() >= 1)
            _matches.set(0, skill.getName());

        if (_matches.size() >= 2)
            _matches.set(1, skill.getSource());

        if (_matches.size() >= 3)
            _matches.set(2, skill.getProduct());

        if (_matches.size() >= 4)
            _matches.set(3, skill.getTab());

        return _matches;
    }

    /**
     * Has an empty body, so triggering a skill trigger changes nothing.
     */
    @Override
    protected void trigger(FeatureTrigger instance) {
        //nothing to trigger for skill triggers
    }

    @Override
    protected void configureTable(TableView<FeatureTrigger> table) {
        // Columns appear in the order they are added: enabled, name, source, product, lock, sync,
        // edit.
        ObservableList<TableColumn<FeatureTrigger, ?>> columns = table.getColumns();
        columns.add(buildEnabledColumn());
        columns.add(createNameColumn());
        columns.add(createSourceColumn());
        columns.add(createProductColumn());
        columns.add(buildLockColumn());
        columns.add(buildSyncColumn());
        columns.add(editFeatureTriggerColumn());

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(true);

        //double click edits, single click selects
        table.setOnMouseClicked(e -> {
            FeatureTrigger obj = table.getSelectionModel().getSelectedItem();
            selected = new ArrayList<>();

            if (e.getClickCount() == 2 && obj != null) {
                currentEditing = obj;
                // The editor opens through JFXThread.runSafe and receives the selected index,
                // which runEdit uses as its lock key.
                JFXThread.runSafe(() -> runEdit(obj, table.getSelectionModel().getSelectedIndex()));
            } else if (e.getClickCount() == 1 && obj != null) {
                // This keeps the selection model's own list, so later selection changes show up in
                // it without another click.
                selected = table.getSelectionModel().getSelectedItems();
            }

        });

    }


    /**
     * Builds a new list on each call by casting every stored selected item to GenericSkillTrigger,
     * and returns it empty when nothing was stored.
     */
    public ArrayList<GenericSkillTrigger> getSelected() {
        ArrayList<GenericSkillTrigger> retv = new ArrayList<>();

        if (selected != null && !selected.isEmpty()) {
            selected.forEach(it -> {
                retv.add((GenericSkillTrigger) it);
            });
        }

        return retv;
    }


    /**
     * The index is the row's table position, and it serves as the lock key. While an editor is
     * open for index 3, another double click or edit button on row 3 does nothing.
     */
    private void runEdit(FeatureTrigger item, Integer index) {
        if (!linesLockedByEditor.contains(index)) {
            linesLockedByEditor.add(index);
            List<Feature> featureList = new ArrayList<>();
            // The editor receives the Feature of each cloned behavior and an empty pool list.
            for (FeatureBehavior f : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors()) {
                featureList.add(f.getFeature());
            }
            List<Pool> localPools = new ArrayList<>();

            AssignAndEditPoolWindow window = new AssignAndEditPoolWindow(item, localPools, featureList, abstractApp, false);
            // Registers this table as a listener of the editor window before the window is built.
            window.getListeners().add(this);
            window.build();
            // Releasing the lock only when the window hides means a closed editor frees its row
            // for the next edit.
            window.getStage().setOnHiding(event -> linesLockedByEditor.remove(index));
        }
    }

    private TableColumn editFeatureTriggerColumn() {
        TableColumn<FeatureTrigger, Boolean> col = createBooleanImageColumnTemplate();

        // The cell value is isEditable(), and EditCell disables its button when that value is
        // false.
        col.setCellValueFactory(v -> new ReadOnlyBooleanWrapper(v.getValue().isEditable()));
        col.setCellFactory(p -> new EditCell());

        return col;
    }

    private TableColumn<FeatureTrigger, ?> buildSyncColumn() {
        TableColumn<FeatureTrigger, Boolean> col = createBooleanImageColumnTemplate();
        // The value is inverted here. An enabled trigger gives false, and SyncCell's
        // setDisable(false) leaves the button active, so only enabled triggers can be synced.
        col.setCellValueFactory(v -> new ReadOnlyBooleanWrapper(!v.getValue().isEnabled()));
        col.setCellFactory(p -> new SyncCell());

        return col;
    }


    private TableColumn<FeatureTrigger, String> createSourceColumn() {
        TableColumn<FeatureTrigger, String> col = new TableColumn<>("Source");
        col.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getSource()));
        col.setEditable(false);
        // On commit, the cell writes the new text into the row's trigger and saves it through
        // runUpdateTask.
        col.setCellFactory(c -> new AutocommitFeatureTriggerSource());
        return col;
    }

    private TableColumn<FeatureTrigger, String> createProductColumn() {
        TableColumn<FeatureTrigger, String> col = new TableColumn<>("Module/Product");
        col.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getProduct()));
        col.setEditable(false);
        col.setCellFactory(c -> new AutocommitFeatureTriggerProduct());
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
            // The whole-library sync runs only after the user confirms, and it runs as a blocker
            // task.
            if (JFXDialog.confirm(peekNode(), "Sync all creatures with library ?"))
                _blocker.bindTo(new SyncAllTask());
        });
        return button;
    }


    @Override
    protected void runExportTask() {
        // If checkIsSelected rejects the selection, the user gets a warning about locked features
        // and nothing is exported.
        if (checkIsSelected(_table.getSelectionModel().getSelectedItems())) {
            ToFileExporter<FeatureTrigger> fileExporter = new ToFileExporter<>(peekNode().getScene().getWindow(), abstractApp.accessFeatureTriggerLibrary());
            try {
                fileExporter.runExport(_table.getSelectionModel().getSelectedItems());
            } catch (UserVisibleException e) {
                // Export errors meant for the user are shown as a warning dialog and are not
                // rethrown.
                JFXDialog.warn(peekNode(), e.getMessage());
            }
        } else {
            JFXDialog.warn(peekNode(), "Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
        }
    }

    @Override
    protected final Node buildNode() {
        _table = new TableView<FeatureTrigger>();
        _table.setId("feature_lib_table");
        configureTable(_table);
        // The table starts from a copy of the unfiltered items, and the listener below refreshes
        // the table whenever that source list changes.
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));
        _unfilteredItems.addListener((ListChangeListener<FeatureTrigger>) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });

        BorderPane area = new BorderPane(_table);
        area.setId("feature_lib_main_border_panel");
        area.setTop(buildFilter());
        area.setBottom(buildBottom());

        // The blocker wraps the whole area and is the node that is returned, so tasks bound to it
        // cover both the table and the buttons.
        _blocker = new BlockerRegion(area);
        // The initial load is deferred with runSafeLater, so it runs after buildNode has returned.
        JFXThread.runSafeLater(() -> _blocker.bindTo(new RefreshTask()));

        return _blocker;
    }

    @Override
    public void runRefreshTask() {
        // _blocker is set only in buildNode, so this check covers refreshes requested before the
        // node exists.
        if (_blocker != null)
            _blocker.bindTo(new RefreshTask());
        else
            new RefreshTask();

        // Clears the remembered edit target after every refresh request.
        currentEditing = null;
    }

    @JFXThreadSafe
    private void updateTable(List<FeatureTrigger> all) {
        // Tasks call this off the FX thread, so the list replacement, table refresh and listener
        // notification are all moved onto it.
        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(all);
            updateTable();
            notifyInvalidationListeners();
        });
    }

    @Override
    public void update(Object item) {
        // A null or any non-trigger argument fails the instanceof test and is ignored.
        final FeatureTrigger feature = item instanceof FeatureTrigger ? (FeatureTrigger) item : null;
        if (feature != null) {
            runUpdateTask(feature);
        }
    }


    private void handleSyncCellCall(FeatureTrigger peeked) {
        // Collects the creatures that use this trigger, for the user to choose from.
        Set<GenericCreatureModel> creatureModels =  LibrarySynchronizationTool.findCreaturesWith(peeked, abstractApp);
        SyncCreatureWindowFX window = new SyncCreatureWindowFX(creatureModels, JFXDialog.findWindow(instance.peekNode()));
        // Blocks until the window closes, so the calls below read the user's final choices.
        window.showdAndWait();
        // The creatures selected in the window and its two update flags decide what the sync does.
        // The changes are then broadcast and the rules consoles are refreshed.
        abstractApp.accessFeatureTriggerLibrary().performSyncSequence(peeked, window.getSelected(), window.isUpdateLib(), window.isUpdateMap());
        abstractApp.accessFeatureTriggerLibrary().broadcastChanges();
        abstractApp.refreshRulesConsoles();
    }


    private class AutocommitFeatureTriggerSource extends LoseFocusCommitTextCell<FeatureTrigger> {
        @Override
        public void commitEdit(String newValue) {
            super.commitEdit(newValue);
            FeatureTrigger peekRowItem = peekRowItem();
            peekRowItem.setSource(newValue);
            GenericSkillTriggerTableWrap.this.runUpdateTask(peekRowItem);
        }
    }

    private class AutocommitFeatureTriggerProduct extends LoseFocusCommitTextCell<FeatureTrigger> {
        @Override
        public void commitEdit(String newValue) {
            super.commitEdit(newValue);
            FeatureTrigger peekRowItem = peekRowItem();
            peekRowItem.setProduct(newValue);
            GenericSkillTriggerTableWrap.this.runUpdateTask(peekRowItem);
        }
    }


    private class SyncAllTask extends BlockerTask {

        @Override
        protected void performTask() {
            // Runs on the blocker task, so the overlay covers the UI while every creature is
            // synced.
            abstractApp.accessFeatureTriggerLibrary().forceSyncAll();
        }
    }

    private class RefreshTask extends BlockerTask {
        @Override
        protected void performTask() {
            // Reloads storage first, so the "Skill" list fetched afterwards reflects what is
            // stored.
            abstractApp.accessFeatureTriggerLibrary().reloadFromStorage();
            abstractApp.accessFeatureTriggerLibrary().refreshAfterStorageChanged();
            updateTable(abstractApp.accessFeatureTriggerLibrary().getFeatureTriggers("Skill"));
        }
    }

    private class CreateTask extends BlockerTask {
        protected CreateTask() {
        }

        @Override
        protected void performTask() {
            // Creates a new "Skill" trigger in storage, then refreshes the table and resets the
            // filter.
            abstractApp.accessFeatureTriggerLibrary().createInStorage("Skill");
            runRefreshTask();
            peekFilter().reset();
        }
    }

    private class EditCell extends NodeTableCell<FeatureTrigger, Boolean> {

        protected Button _button = JFXLAF.Bttn.icon("edit");

        public EditCell() {
        }

        protected final FeatureTrigger peek() {
            // Looks up the row through the filtered list, because the cell index refers to the
            // visible rows and not the unfiltered ones.
            return GenericSkillTriggerTableWrap.this.peekFilteredItem(getIndex());
        }

        protected EventHandler<ActionEvent> peekHandler() {
            EventHandler<ActionEvent> handler = e -> {
                // Editability is checked again at click time; a locked element only shows an info
                // dialog.
                if (peek().isEditable()) {

                    currentEditing = peek();
                    runEdit((FeatureTrigger) currentEditing, getIndex());
                } else
                    JFXDialog.info(this, "This element is locked!");

            };
            return handler;
        }

        @Override
        protected Node prepGraphic(Boolean b) {
            _button.setDisable(!b);
            // The action is rebound each time the graphic is prepared, so a reused cell always
            // acts on its current row.
            _button.setOnAction((ae) -> {
                peekHandler().handle(ae);
            });
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }

    private class SyncCell extends NodeTableCell<FeatureTrigger, Boolean> {

        protected Button _button = JFXLAF.Bttn.icon("sync");

        public SyncCell() {
        }

        protected final FeatureTrigger peek() {
            return GenericSkillTriggerTableWrap.this.peekFilteredItem(getIndex());
        }

        protected EventHandler<ActionEvent> peekHandler() {
            EventHandler<ActionEvent> handler = e -> {
                FeatureTrigger peeked = peek();
                // Sync uses whatever trigger the row shows when the button is pressed.
                handleSyncCellCall(peeked);
            };
            return handler;
        }

        @Override
        protected Node prepGraphic(Boolean b) {
            _button.setDisable(b);
            _button.setOnAction((ae) -> {
                peekHandler().handle(ae);
            });
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }


    @Override
    protected void runCreateTask() {
        // Needs _blocker, which exists only after buildNode has run.
        _blocker.bindTo(new CreateTask());
    }

}
