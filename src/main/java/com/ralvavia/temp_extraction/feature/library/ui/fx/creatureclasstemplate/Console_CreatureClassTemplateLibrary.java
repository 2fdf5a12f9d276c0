/*
 * Shows the creature class template library as a JavaFX table inside a Swing console panel.
 * buildContent_Initial builds the table wrap and the scene on the FX thread. Console refresh, the
 * table's refresh button and the create action all end in runRefreshTask, which reloads storage,
 * resyncs the class binder and then refills the table on the FX thread. Double-clicking an
 * editable row opens an editor window that reports back to the table wrap. setTempParent and
 * restoreParent let another view swap the scene root in and out.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.editor.CreatureClassTemplateEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassTemplateLibraryService_DM;
import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Game;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The rules library console of the creature class templates. Saving a template here puts it
 * back in the class binder, so creatures see the new class definition.
 */
public class Console_CreatureClassTemplateLibrary extends Console_Abstract_Game implements FxReplaceableSceneParent {

	/**
	 * Replaced by a fresh panel each time buildContent_Initial runs, and that newer panel is the
	 * one that receives the scene.
	 */
	private JFXPanel fxPanel = new JFXPanel();
	private Scene scene;
	/**
	 * Holds the root saved by setTempParent so that restoreParent can put it back; the two calls
	 * must alternate, or a second setTempParent would stash the temporary root.
	 */
	private Parent stash;
	private final DM dm;
	/**
	 * Assigned only inside the FX-thread task of buildContent_Initial, so it is null before that
	 * task runs and the methods below then skip their work.
	 */
	private CreatureClassTemplateTableWrap table;

	public Console_CreatureClassTemplateLibrary(DM dm) {
		this.dm = dm;
	}

	@Override
	public void reap() {}

	@Override
	public void refresh() {
		reloadTable();
	}

	public void reloadTable() {
		if (table != null) {
			// Only starts the refresh on the FX thread; the table wrap's own task does the storage
			// work under its blocker.
			JFXThread.runSafe(() -> table.runRefreshTask());
		}
	}

	/**
	 * Null until the console has been built.
	 */
	public BlockerRegion getBlocker() {
		return table == null ? null : table.getBlocker();
	}

	@Override
	public String getName() {
		return "Class Library";
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	protected JComponent buildContent_Initial() {
		fxPanel = new JFXPanel();
		// The table, scene and CSS are created inside this FX-thread task, so the panel returned
		// below gets its scene only once the task has run.
		JFXThread.runSafe(() -> {
			table = new CreatureClassTemplateTableWrap(dm, dm.accessCreatureClassTemplateLibrary().getCreatureClassTemplates(), this);
			BorderPane border = JFXLAF.Pn.borderPane();
			scene = new Scene(border);
			JFXLAF.loadCSS(scene);
			border.setCenter(table.peekNode());
			JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
			fxPanel.setScene(scene);
		});
		return fxPanel;
	}

	@Override
	public void setTempParent(Parent p) {
		// Relies on the scene from buildContent_Initial; the current root is kept for
		// restoreParent.
		stash = scene.getRoot();
		scene.setRoot(p);
	}

	@Override
	public void restoreParent() {
		scene.setRoot(stash);
	}

	@Override
	public void addBlocking() {
		if (table != null) {
			table.addBlocking();
		}
	}

	@Override
	public void removeBlocking() {
		if (table != null) {
			table.removeBlocking();
		}
	}

	private static class CreatureClassTemplateTableWrap extends CommonLibraryTableWrap<CreatureClassTemplate> {

		/**
		 * Three reusable slots shared by every instance, since the field is static; they are
		 * refilled with name, source and product for each item the filter checks.
		 */
		private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(3);

		CreatureClassTemplateTableWrap(DM app, List<CreatureClassTemplate> items, FxReplaceableSceneParent host) {
			super(app, items, host);
			// Feeds the common table code; service() below asks the app for the library again on
			// each call instead of reading this field.
			this.library = app.accessCreatureClassTemplateLibrary();
		}

		private CreatureClassTemplateLibraryService_DM service() {
			return abstractApp.accessCreatureClassTemplateLibrary();
		}

		@Override
		protected List<String> resolveFilterMatchers(CreatureClassTemplate item) {
			// The same list object is returned on every call, so its contents are only valid until
			// the next item's matchers are asked for.
			_matches.set(0, item.getName());
			_matches.set(1, item.getSource());
			_matches.set(2, item.getProduct());
			return _matches;
		}

		/**
		 * Opening an item is handled by the double-click handler in configureTable, not here.
		 */
		@Override
		protected void trigger(CreatureClassTemplate item) {
		}

		@Override
		protected void configureTable(TableView<CreatureClassTemplate> table) {
			ObservableList<TableColumn<CreatureClassTemplate, ?>> columns = table.getColumns();
			// Column order is enabled flag, name, source, module/product, then lock.
			columns.add(buildEnabledColumn());
			columns.add(createNameColumn());
			TableColumn<CreatureClassTemplate, String> source = new TableColumn<>("Source");
			source.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getSource()));
			columns.add(source);
			TableColumn<CreatureClassTemplate, String> product = new TableColumn<>("Module/Product");
			product.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getProduct()));
			columns.add(product);
			columns.add(buildLockColumn());
			table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
			table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			// A double click opens the editor only when a row is selected and its template reports
			// itself editable.
			table.setOnMouseClicked(e -> {
				CreatureClassTemplate cts = table.getSelectionModel().getSelectedItem();
				if (e.getClickCount() == 2 && cts != null && cts.isEditable()) {
					runEdit(cts, table.getSelectionModel().getSelectedIndex());
				}
			});
		}

		/**
		 * index is a boxed Integer, so the remove in the hiding handler uses remove(Object) and
		 * drops that value, not the element at that position.
		 */
		private void runEdit(CreatureClassTemplate cts, Integer index) {
			// A row already open in an editor is not opened a second time; its lock lasts until
			// that editor window starts hiding.
			if (linesLockedByEditor.contains(index)) {
				return;
			}
			linesLockedByEditor.add(index);
			currentEditing = cts;
			ArrayList<TableUpdateRequiredListener> listeners = new ArrayList<>();
			// The table wrap is the editor's only update listener.
			listeners.add(this);
			CreatureClassTemplateEditorWindow window = new CreatureClassTemplateEditorWindow(listeners, cts,
					abstractApp.accessFeatureBehaviorLibrary().getFeatureBehaviorList(),
					abstractApp.accessFeatureTriggerLibrary().getFeatureTriggers(), abstractApp, true);
			window.build().setOnHiding(ev -> linesLockedByEditor.remove(index));
		}

		@Override
		protected Node buildNode() {
			return buildLibraryArea();
		}

		@Override
		protected Node buildBottom() {
			// Buttons left to right: refresh, create, enable, disable, export, import, copy,
			// delete; the id names this strip for CSS or lookups.
			FlowPane buttons = JFXLAF.Pn.buttonStrip(createRefreshButton(), createCreateButton(), createEnableButton(),
					createDisableButton(), createExportButton(), createImportButton(), createCopyButton(), createDeleteButton());
			buttons.setId("feature_lib_bottom_buttons_flowpane");
			return buttons;
		}

		/**
		 * The library is reloaded and the enabled templates go back into the class binder.
		 */
		@Override
		public void runRefreshTask() {
			// Cleared even when there is no blocker yet, so any refresh call drops the editing
			// reference.
			currentEditing = null;
			// The blocker only exists once the node is built; before that there is no table to
			// fill.
			if (_blocker == null) {
				return;
			}
			_blocker.bindTo(new BlockerTask() {
				@Override
				protected void performTask() {
					// Order matters: storage is read, the library rebuilds its derived state, the
					// enabled templates are pushed into the class binder, and only then is the
					// list read for the table.
					service().reloadFromStorage();
					service().refreshAfterStorageChanged();
					service().syncToCreatureClassBinder(true);
					List<CreatureClassTemplate> all = service().getCreatureClassTemplates();
					// Table changes go back to the FX thread, and invalidation listeners hear of
					// the change only after the table is updated.
					JFXThread.runSafe(() -> {
						peekUnfilteredItems().setAll(all);
						updateTable();
						notifyInvalidationListeners();
					});
				}
			});
		}

		@Override
		protected void runCreateTask() {
			_blocker.bindTo(new BlockerTask() {
				@Override
				protected void performTask() {
					// The new entry is stored first; the refresh that follows reloads everything
					// so the entry appears in the table.
					service().createInStorage();
					JFXThread.runSafe(() -> runRefreshTask());
				}
			});
		}

		@Override
		protected void runExportTask() {
			exportSelected(peekSelected(), service(), "Locked entry may not be exported. \nPlease deselect any entries that are locked and try again.");
		}
	}
}
