/*
 * Builds the JavaFX table for a feature-behavior library, scoped to one feature type, and places
 * it inside a BlockerRegion so background tasks can block the UI while they run. The table shows
 * its own copy of the unfiltered item list. Refreshes reload storage on a blocker task, then push
 * the type-filtered list back on the JavaFX thread. Editable rows open a FeatureEditorWindow on
 * double-click or through the edit button. Each editor reports back through changed, which runs an
 * update task. A set of locked row indices keeps a row from getting two editors at the same time.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.feature;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractWorkflowEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.FeatureEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.jfx.window.JFXDialog;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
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

public class FeatureBehaviorTableWrap extends CommonLibraryTableWrap<FeatureBehavior> implements ObjectUpdateListener<FeatureBehavior> {

	private static final Logger lg;
	protected String typeFilter;
	/**
	 * One three-slot list shared by every instance and reused on each filter call, so its contents
	 * are only valid until the next call.
	 */
	private static List<String> _matches;
	/**
	 * Passed to each editor window, so edits reach changed on this instance.
	 */
	protected ObjectUpdateListener<FeatureBehavior> listener = this;
	static {
		lg = LoggingManager.getLogger(FeatureBehaviorTableWrap.class);
		_matches = FilteredTableWrap.buildReusableMatches(3);
	}

	public FeatureBehaviorTableWrap(DM app, List<FeatureBehavior> items, FxReplaceableSceneParent host, String type) {
		super(app, items, host);
		this.typeFilter = type;
		// Replaces whatever library the superclass set with the feature-behavior library taken
		// from the DM.
		this.library = app.accessFeatureBehaviorLibrary();
	}

	@Override
	protected List<String> resolveFilterMatchers(FeatureBehavior item) {
		// Slot 0 gets the level, slot 1 gets the group (or an empty string when the group is null)
		// and slot 2 gets the name. A slot is written only if the list is long enough and that
		// slot is not null. The same list object is returned every time.
		if (FeatureBehaviorTableWrap._matches.size() >= 1 && FeatureBehaviorTableWrap._matches.get(0) != null) {
			FeatureBehaviorTableWrap._matches.set(0, String.valueOf(item.getLevel()));
		}
		if (FeatureBehaviorTableWrap._matches.size() >= 2 && FeatureBehaviorTableWrap._matches.get(1) != null) {
			FeatureBehaviorTableWrap._matches.set(1, item.getGroup() != null ? item.getGroup() : "");
		}
		if (FeatureBehaviorTableWrap._matches.size() >= 3 && FeatureBehaviorTableWrap._matches.get(2) != null) {
			FeatureBehaviorTableWrap._matches.set(2, item.getName());
		}
		return FeatureBehaviorTableWrap._matches;
	}

	@Override
	protected void trigger(final FeatureBehavior item) {
	}

	@Override
	protected void configureTable(TableView<FeatureBehavior> table) {
		TableColumn<FeatureBehavior, String> nameColumn = createNameColumn();
		TableColumn<FeatureBehavior, String> categoryColumn = createCategoryColumn();
		ObservableList<TableColumn<FeatureBehavior, ?>> columns = table.getColumns();
		columns.add(buildEnabledColumn());
		columns.add(nameColumn);
		columns.add(buildLevelColumn());
		columns.add(categoryColumn);
		columns.add(buildLockColumn());
		columns.add(flowColumn());
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		table.setEditable(true);

		table.setOnMouseClicked(t -> {
			FeatureBehavior behavior = table.getSelectionModel().getSelectedItem();
			// A double-click opens the editor only when a row is selected and that behavior
			// reports itself editable; locked rows ignore it silently.
			if(t.getClickCount() == 2 && behavior != null) {
				if(behavior.isEditable()) {
					currentEditing = behavior;
					runFlow(table.getSelectionModel().getSelectedIndex(), behavior);
				}
			}
		});
	}

	protected TableColumn flowColumn() {
		TableColumn<FeatureBehavior, Boolean> col = createBooleanImageColumnTemplate();
		// The cell value is the behavior's editable flag, which FlowCell uses to enable or disable
		// its button.
		col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(param.getValue().isEditable()));
		col.setCellFactory(column -> new FlowCell());
		return col;
	}

	protected TableColumn<FeatureBehavior, ?> buildSyncColumn() {
		TableColumn<FeatureBehavior, Boolean> col = createBooleanImageColumnTemplate();
		col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(false));
		col.setCellFactory(column -> new SyncCell());
		return col;
	}

	protected TableColumn<FeatureBehavior, String> createCategoryColumn() {
		TableColumn<FeatureBehavior, String> colGroup = new TableColumn("Module/Product");
		colGroup.setCellValueFactory(param -> {
			FeatureBehavior behavior = param.getValue();
			return new ReadOnlyStringWrapper(behavior.getGroup());
		});
		colGroup.setEditable(false);
		// A commit in this cell writes the text back to the behavior's group and saves it through
		// runUpdateTask.
		colGroup.setCellFactory(column -> new AutocommitFeatureGroup());
		return colGroup;
	}

	protected TableColumn<FeatureBehavior, String> createTypeColumn() {
		TableColumn<FeatureBehavior, String> colType = new TableColumn("Level");
		colType.setEditable(false);
		colType.setCellValueFactory(param -> {
			FeatureBehavior behavior = param.getValue();
			return new SimpleStringProperty(String.valueOf(behavior.getFeature().getLevel()));
		});
		return colType;
	}

	@Override
	protected Node buildBottom() {
		FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(
			createRefreshButton(), createCreateButton(),
			createEnableButton(), createDisableButton(),
			createExportButton(), createImportButton(),
			createCopyButton(), createDeleteButton());
		buttonsPane.setId("feature_lib_bottom_buttons_flowpane");
		return buttonsPane;
	}

	protected Button createSyncAllButton() {
		Button button = JFXLAF.Bttn.icon("common");
		button.setId("feature_lib_sync_button");
		button.setText("Sync All");
		// Syncing runs only after the user confirms, and it runs as a blocker task so the UI stays
		// blocked while every feature is pushed.
		button.setOnAction(event -> {
			if (JFXDialog.confirm(peekNode(), "Sync all creatures with library ?")) {
				_blocker.bindTo(new SyncAllTask());
			}
		});
		return button;
	}

	@Override
	protected void runExportTask() {
		// When the selection check fails, nothing is exported and the user is told to deselect
		// locked features. Export errors of the user-visible kind are shown as a warning, not
		// rethrown.
		if(checkIsSelected(_table.getSelectionModel().getSelectedItems())) {
			ToFileExporter<FeatureBehavior> fileExporter = new ToFileExporter<>(peekNode().getScene().getWindow(), abstractApp.accessFeatureBehaviorLibrary());
			try {
				fileExporter.runExport(_table.getSelectionModel().getSelectedItems());
			} catch (UserVisibleException e) {
				JFXDialog.warn(peekNode(), e.getMessage());
			}
		}else {
			JFXDialog.warn(peekNode(), "Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
		}
	}

	@Override
	protected final Node buildNode() {
		_table = new TableView<>();
		_table.setId("feature_lib_table");
		configureTable(_table);

		// The table gets a copy of the unfiltered items, so changes to the source list reach the
		// table only through the listener below.
		_table.setItems(FXCollections.observableArrayList(_unfilteredItems));
		_unfilteredItems.addListener((ListChangeListener) c -> {
			lg.trace("Change to _unfilteredItems");
			updateTable();
		});

		BorderPane area = new BorderPane(_table);
		area.setId("feature_lib_main_border_panel");
		area.setTop(buildFilterHBox());
		area.setBottom(buildBottom());

		// Everything is wrapped in the blocker, and the blocker is returned as the node. This is
		// what lets tasks bound to it block the whole area.
		_blocker = new BlockerRegion(area);

		// The first refresh is deferred to a later JavaFX pulse, so it runs after buildNode has
		// returned and the blocker is in place.
		JFXThread.runSafeLater(() -> _blocker.bindTo(new RefreshTask()));
		return _blocker;
	}

	@Override
	public void runRefreshTask() {
		if (_blocker != null) {
			_blocker.bindTo(new RefreshTask());
		} else {
			new RefreshTask();
		}
		// Clearing currentEditing means no behavior counts as being edited after a refresh.
		currentEditing = null;
	}

	@JFXThreadSafe
	private void updateTable(List<FeatureBehavior> behaviors) {
		JFXThread.runSafe(() -> {
			peekUnfilteredItems().setAll(behaviors);
			this.updateTable();
			this.notifyInvalidationListeners();
		});
	}

	private void runFlow(final Integer index, FeatureBehavior behavior) {
		// Row indices act as editor locks. A second request for row 3 while its editor is open
		// does nothing, and the lock clears when that window starts hiding.
		if (!linesLockedByEditor.contains(index)) {
			linesLockedByEditor.add(index);
			AbstractWorkflowEditorWindow abstractWorkflowEditorWindow = new FeatureEditorWindow(new ObjectUpdateListener[]{listener}, behavior, abstractApp, true);
			abstractWorkflowEditorWindow.build();

			abstractWorkflowEditorWindow.getStage().setOnHiding(ev -> linesLockedByEditor.remove(index));
		}
	}

	@Override
	public void changed(FeatureBehavior behavior) { this.runUpdateTask(behavior); }

	@Override
	protected void runCreateTask() {
		_blocker.bindTo(new CreateTask());
	}

	private class CreateTask extends BlockerTask {

		protected CreateTask() {
		}

		/**
		 * After creating a behavior of this table's type, the task refreshes the table and resets
		 * the filter. A UserVisibleException is only logged, so the user sees no message.
		 */
		protected void performTask() {
			try {
				abstractApp.accessFeatureBehaviorLibrary().createFeatureBehaviorInStorage(typeFilter);
				runRefreshTask();
				peekFilter().reset();
			} catch (UserVisibleException e1) {
				lg.error(e1);
			}
		}

	}

	private class SyncCell extends NodeTableCell<FeatureBehavior, Boolean> {
		protected Button _button;

		public SyncCell() {
			super();
			_button = JFXLAF.Bttn.icon("sync");
		}

		protected final FeatureBehavior peek() {
			return peekFilteredItem(getIndex());
		}

		protected EventHandler<ActionEvent> peekHandler() {
			return event -> abstractApp.accessFeatureBehaviorLibrary().forcePushBehaviorToCreatures(peek());
		}

		@Override
		protected Node prepGraphic(Boolean item) {
			_button.setDisable(item);
			_button.setOnAction(event -> {
			});
			return _button;
		}

		@Override
		protected void releaseGraphic() {
		}
	}

	private class FlowCell extends NodeTableCell<FeatureBehavior, Boolean> {
		protected Button _button;

		public FlowCell() {
			super();
			_button = JFXLAF.Bttn.icon("edit");
		}

		/**
		 * Looks the row up in the filtered items by cell index, so it follows the row as currently
		 * shown.
		 */
		protected final FeatureBehavior peek() {
			return peekFilteredItem(getIndex());
		}

		protected EventHandler<ActionEvent> peekHandler() {
			return event -> {
				// The handler checks the editable flag again even though the button is disabled
				// for locked rows, and shows an info dialog if the row is locked.
				if (peek().isEditable()) {
					currentEditing = peek();
					final Integer index = getIndex();
					runFlow(index, peek());
				} else {
					JFXDialog.info(this, "This element is locked!");
				}
			};
		}

		@Override
		protected Node prepGraphic(Boolean item) {
			// Locked rows (value false) get a disabled edit button. The action is set again on
			// each call because cells are reused for different rows.
			_button.setDisable(!item);
			_button.setOnAction(event -> peekHandler().handle(event));
			return _button;
		}

		@Override
		protected void releaseGraphic() {
		}
	}

	private class SyncAllTask extends BlockerTask {
		@Override
		protected void performTask() {
			abstractApp.accessFeatureBehaviorLibrary().forcePushForAllFeatures();
		}
	}

	private class AutocommitFeatureGroup extends LoseFocusCommitTextCell<FeatureBehavior> {
		public AutocommitFeatureGroup() {
		}

		@Override
		public void commitEdit(String text) {
			// The cell's own commit runs first, then the new text goes into the row's behavior and
			// is saved.
			super.commitEdit(text);
			FeatureBehavior behavior = peekRowItem();
			behavior.setGroup(text);
			runUpdateTask(behavior);
		}
	}

	private class RefreshTask extends BlockerTask {

		@Override
		protected void performTask() {
			// Storage is reloaded and the library is refreshed before the list for typeFilter is
			// read, so the table receives data after the reload.
			abstractApp.accessFeatureBehaviorLibrary().reloadFromStorage();
			abstractApp.accessFeatureBehaviorLibrary().refreshAfterStorageChanged();
			updateTable(abstractApp.accessFeatureBehaviorLibrary().getFeatureBehaviorList(typeFilter));
		}
	}
}
