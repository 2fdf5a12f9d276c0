/*
 * Provides a filterable JavaFX table of library objects, with name, level, enabled and lock
 * columns and buttons that act on the selected rows. Each change to the library runs as a
 * BlockerTask bound to the blocker region, which covers the area while the task runs. The task
 * then broadcasts the library's changes and hops back to the FX thread to refresh the rows. The
 * 'library' field must be set before any button or cell action runs, and buildLibraryArea must run
 * first because it creates _table and _blocker.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.common;

import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.BlockableFilteredTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.window.JFXDialog;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.Logger;

/**
 * Base of the rules library tables (features, traits, skills, items): the common columns, the
 * button strip and the library operations behind it. Subclasses point 'library' at the library
 * their rows come from and supply the refresh, create and export tasks.
 */
public abstract class CommonLibraryTableWrap<T extends LibraryObject> extends BlockableFilteredTableWrap<T> implements TableUpdateRequiredListener {

	private static final Logger lg = LoggingManager.getLogger(CommonLibraryTableWrap.class);

	protected final DM abstractApp;
	protected final FxReplaceableSceneParent host;
	protected final CommonLibraryTableWrap<T> instance;
	protected CommonRulesLibrary library;
	/**
	 * The row last opened in an editor; refresh clears it.
	 */
	protected LibraryObject currentEditing;
	/**
	 * Row indexes with an editor open, so a row is edited in one window at a time.
	 */
	protected final List<Integer> linesLockedByEditor = new ArrayList<>();

	public CommonLibraryTableWrap(DM app, List<T> items, FxReplaceableSceneParent host) {
		// The items are placed in a new observable list, so later changes to the caller's list
		// don't reach the table.
		super(FXCollections.observableArrayList(items));
		this.abstractApp = app;
		this.host = host;
		this.instance = this;
	}

	public abstract void runRefreshTask();

	protected abstract void runCreateTask();

	protected abstract void runExportTask();

	/**
	 * An editor hands back the object it saved; it is written to the library.
	 */
	@Override
	public void update(Object item) {
		// Objects that are not LibraryObject are ignored.
		if (item instanceof LibraryObject) {
			runUpdateTask((T) item);
		}
	}

	/**
	 * Writes the item to storage in the background and redraws the rows.
	 */
	public void runUpdateTask(T item) {
		// Storage errors are logged, and the table is refreshed anyway.
		Runnable update = () -> {
			try {
				library.updateInStorage(item);
				library.broadcastChanges();
			} catch (Exception e) {
				lg.error("Failed to update " + item.getName(), e);
			}
			// The table is touched only on the FX thread.
			JFXThread.runSafe(() -> {
				updateTable();
				if (_table != null) {
					_table.refresh();
				}
				notifyInvalidationListeners();
			});
		};
		// Before buildLibraryArea there is no blocker, so the update runs at once on the calling
		// thread.
		if (_blocker != null) {
			_blocker.bindTo(new BlockerTask() {
				@Override
				protected void performTask() {
					update.run();
				}
			});
		} else {
			update.run();
		}
	}

	/**
	 * True when something is selected and none of it is locked.
	 */
	protected boolean checkIsSelected(List<T> selected) {
		// Null or empty counts as nothing selected, and a single locked item fails the whole
		// selection.
		if (selected == null || selected.isEmpty()) {
			return false;
		}
		for (T t : selected) {
			if (!t.isEditable()) {
				return false;
			}
		}
		return true;
	}

	protected List<T> peekSelected() {
		return new ArrayList<>(_table.getSelectionModel().getSelectedItems());
	}

	/**
	 * Writes the selected rows to a file through the library; with nothing selected, or a locked
	 * row among them, the user is told why instead.
	 */
	protected void exportSelected(List<T> selected, CommonRulesLibrary service, String lockedMessage) {
		if (checkIsSelected(selected)) {
			// The file dialog is owned by the window of this table's scene.
			ToFileExporter<T> fileExporter = new ToFileExporter<>(peekNode().getScene().getWindow(), service);
			try {
				fileExporter.runExport(selected);
			} catch (UserVisibleException e) {
				JFXDialog.warn(peekNode(), e.getMessage());
			}
		} else {
			JFXDialog.warn(peekNode(), lockedMessage);
		}
	}

	/**
	 * The table, filled from the unfiltered items and kept in step with them, under the filter
	 * and over the bottom, all behind the blocker.
	 */
	protected BlockerRegion buildLibraryArea() {
		_table = new TableView<>();
		_table.setId("feature_lib_table");
		configureTable(_table);
		// The table gets its own copy of the items; the listener calls updateTable whenever the
		// unfiltered list changes.
		_table.setItems(FXCollections.observableArrayList(_unfilteredItems));
		_unfilteredItems.addListener((ListChangeListener<T>) c -> updateTable());

		BorderPane area = new BorderPane(_table);
		area.setId("feature_lib_main_border_panel");
		area.setTop(buildFilterHBox());
		area.setBottom(buildBottom());
		// The blocker wraps the whole area, so a running task covers the table, the filter and the
		// buttons alike.
		_blocker = new BlockerRegion(area);
		return _blocker;
	}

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

	protected <V> TableColumn<T, V> createBooleanImageColumnTemplate() {
		TableColumn<T, V> col = new TableColumn<>();
		// Image columns are fixed at 36 pixels and are neither editable nor sortable.
		col.setMinWidth(36);
		col.setMaxWidth(36);
		col.setEditable(false);
		col.setSortable(false);
		return col;
	}

	protected TableColumn<T, String> createNameColumn() {
		TableColumn<T, String> col = new TableColumn<>("Name");
		col.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getName()));
		col.setEditable(false);
		return col;
	}

	protected TableColumn<T, String> buildLevelColumn() {
		TableColumn<T, String> col = new TableColumn<>("Level");
		// The level is shown as text, so sorting on this column orders by characters, not by
		// number.
		col.setCellValueFactory(c -> new ReadOnlyStringWrapper(String.valueOf(c.getValue().getLevel())));
		col.setEditable(false);
		col.setMaxWidth(60);
		return col;
	}

	/**
	 * A check box per row; ticking it enables the entry and disables the entries that are the
	 * same, unticking disables it.
	 */
	protected TableColumn<T, Boolean> buildEnabledColumn() {
		TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
		col.setText("On");
		col.setCellValueFactory(c -> new ReadOnlyBooleanWrapper(c.getValue().isEnabled()));
		col.setCellFactory(c -> new EnabledCell());
		return col;
	}

	/**
	 * Locked (not editable) entries show a lock.
	 */
	protected TableColumn<T, Boolean> buildLockColumn() {
		TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
		col.setCellValueFactory(c -> new ReadOnlyBooleanWrapper(!c.getValue().isEditable()));
		col.setCellFactory(c -> new LockCell());
		return col;
	}

	private Button button(String id, String text, Runnable action) {
		Button button = JFXLAF.Bttn.icon("common");
		button.setId(id);
		button.setText(text);
		button.setOnAction(e -> action.run());
		return button;
	}

	protected Button createRefreshButton() {
		return button("feature_lib_refresh_button", "Refresh", this::runRefreshTask);
	}

	protected Button createCreateButton() {
		return button("feature_lib_create_button", "Create", this::runCreateTask);
	}

	protected Button createEnableButton() {
		// Enabling an entry also disables the entries the library finds to be the same.
		return button("feature_lib_enable_button", "Enable", () -> runOnSelected(true, list -> library.enableAndDisableSame(list)));
	}

	protected Button createDisableButton() {
		return button("feature_lib_disable_button", "Disable", () -> runOnSelected(true, list -> library.disable(list)));
	}

	protected Button createExportButton() {
		return button("feature_lib_export_button", "Export", this::runExportTask);
	}

	protected Button createImportButton() {
		return button("feature_lib_import_button", "Import", this::runImportTask);
	}

	protected Button createCopyButton() {
		// Copy is allowed on locked entries too; enable, disable and delete require editable ones.
		return button("feature_lib_copy_button", "Copy", () -> runOnSelected(false, list -> library.copyInStorage(list)));
	}

	protected Button createDeleteButton() {
		return button("feature_lib_delete_button", "Delete", () -> {
			// The confirmation is asked only when something is selected.
			if (!peekSelected().isEmpty() && JFXDialog.confirm(peekNode(), "Delete the selected entries?")) {
				runOnSelected(true, list -> library.deleteFromStorage(list));
			}
		});
	}

	private interface LibraryAction<T> {
		void run(List<T> selected) throws Exception;
	}

	/**
	 * Runs the action on the selected rows in the background, then reloads the table. Locked
	 * rows are refused when 'editableOnly' is set.
	 */
	private void runOnSelected(boolean editableOnly, LibraryAction<T> action) {
		// The selection is copied now, so the task works on the rows selected at the click even if
		// the selection changes while it runs.
		List<T> selected = peekSelected();
		if (selected.isEmpty()) {
			return;
		}
		if (editableOnly && !checkIsSelected(selected)) {
			JFXDialog.warn(peekNode(), "Locked entries may not be changed. \nPlease deselect any entries that are locked and try again.");
			return;
		}
		_blocker.bindTo(new BlockerTask() {
			@Override
			protected void performTask() {
				// A failure is logged and shown on the FX thread, and the refresh runs either way.
				try {
					action.run(selected);
					library.broadcastChanges();
				} catch (Exception e) {
					lg.error(e);
					JFXThread.runSafe(() -> JFXDialog.error(peekNode(), "Library operation failed", e));
				}
				JFXThread.runSafe(() -> runRefreshTask());
			}
		});
	}

	/**
	 * Reads an exported entry back from a file and opens the import window for it.
	 */
	protected void runImportTask() {
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Import file");
		chooser.getExtensionFilters().addAll(
			new FileChooser.ExtensionFilter("XML Files", "*.xml"), new FileChooser.ExtensionFilter("All Files", "*.*"));
		// Cancelling the chooser returns null, and nothing is imported.
		File file = chooser.showOpenDialog(JFXDialog.findWindow(peekNode()));
		if (file == null) {
			return;
		}
		try {
			LibraryObject imported = library.importFromXML(file);
			// A null import opens no window.
			if (imported != null) {
				new ImportLibraryWindow(abstractApp, imported);
			}
		} catch (Exception e) {
			JFXDialog.error(peekNode(), "Import failed", e);
		}
	}

	private class EnabledCell extends NodeTableCell<T, Boolean> {
		private final CheckBox _check = new CheckBox();

		@Override
		protected Node prepGraphic(Boolean item) {
			// Cells are reused across rows, so the row and its action are taken again on each
			// prep, and releaseGraphic drops the old action.
			final T row = peekFilteredItem(getIndex());
			_check.setSelected(item);
			// The check box is disabled only for entries that are both locked and encrypted.
			_check.setDisable(!row.isEditable() && row.isEncrypted());
			_check.setOnAction(e -> _blocker.bindTo(new BlockerTask() {
				@Override
				protected void performTask() {
					try {
						// The box is already toggled when the action runs, so its new state
						// decides between enabling and disabling.
						if (_check.isSelected()) {
							library.enableAndDisableSame(row);
						} else {
							library.disable(row);
						}
						library.broadcastChanges();
					} catch (Exception ex) {
						lg.error(ex);
					}
					JFXThread.runSafe(() -> runRefreshTask());
				}
			}));
			return _check;
		}

		@Override
		protected void releaseGraphic() {
			// Without this, a reused cell would keep acting on its previous row.
			_check.setOnAction(null);
		}
	}

	private class LockCell extends NodeTableCell<T, Boolean> {
		private final Label _label = new Label();

		@Override
		protected Node prepGraphic(Boolean locked) {
			// Locked rows show the label's text; other rows get an empty label.
			_label.setText(locked ? "\uD83D\uDD12" : "");
			return _label;
		}

		@Override
		protected void releaseGraphic() {
		}
	}
}
