/*
 * Lists the game master's stored creatures in a filterable, sortable table and runs each toolbar
 * action on a BlockerControl worker so the console stays responsive. Editing wraps a stored
 * template in a CreatureInPlay with a temporary UIN and records the reference in _editing under
 * that UIN. It then adds the creature to the game and shows its sheet on the event thread.
 * commitEdit later finds the reference by the same UIN, so the creature handed back must be the
 * one edit created. Imports collect the native importer plus enabled plugins and store their
 * results through CreateCreatureTask. Dragging a row hands out a serialized deep copy of the
 * template.
 */
package com.calsatro.d20.dm.console.creature;

import com.ralvavia.plugin.api.ImportCreaturePlugin;
import com.ralvavia.plugin.api.ImportMessageLog;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.plugin.InstalledPlugin;
import com.calsatro.d20.common.plugin.PluginLifecycle;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.DMCreatureImportServices;
import com.calsatro.d20.dm.console.ExportSelectedTask;
import com.calsatro.d20.dm.console.ImageToolsAction;
import com.calsatro.d20.dm.creature.CreatureTemplateTransferable;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.portable.D20PortableExport_Creatures;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.table.MultiSortTable;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The game master's creature library: creatures are created, edited, imported from native
 * ".d20_ctr" files or through import plugins, exported, deleted, and dragged onto the map, where
 * each drop puts a new creature of the template into play.
 */
public class Console_CreatureLibrary extends Console_AbstractLibrary<StoredCreatureTemplateReference> {

	/**
	 * The store's category for creatures, used here for deleting and exporting and by
	 * CreateCreatureTask for adding, so every path reads and writes the same group of stored
	 * objects.
	 */
	static final String CATEGORY = "creature";

	/**
	 * The source a library creature's view is opened with; its OK writes back to the library.
	 */
	public static final String SOURCE = "Library";

	/**
	 * The library creatures open for editing, by the UIN of their working copy.
	 */
	private final Map<Long, StoredCreatureTemplateReference> _editing = new HashMap<>();

	public Console_CreatureLibrary(DM dm) {
		super(dm);
	}

	@Override
	public String getName() {
		return "Creatures";
	}

	/**
	 * Finds this console among the library consoles; CreateCreatureTask.addCreatures uses it to
	 * relist the table after storing creatures made elsewhere.
	 */
	static Console_CreatureLibrary peek(DM dm) {
		return dm.accessMenu().accessLibrary().accessConsole(Console_CreatureLibrary.class);
	}

	@Override
	protected List<StoredCreatureTemplateReference> retrieveAllRows() throws UserVisibleException {
		return accessDM().accessStoredCreatures();
	}

	/**
	 * Matching is left to StoredCreatureTableModel, so this console and that table model filter
	 * identically; the filter text arrives already upper-cased.
	 */
	@Override
	protected boolean isFilterSurvivor(String upperCasedFilter, StoredCreatureTemplateReference row) {
		return StoredCreatureTableModel.isFilterSurvivor(upperCasedFilter, row);
	}

	@Override
	protected Set<String> declareFilterCategories() {
		return StoredCreatureTableModel.declareFilterCategories(accessRows());
	}

	/**
	 * The table allows drags and gets a CreatureDragger, so rows can be dropped onto the map. The
	 * double click goes through pressButton, so it takes the Edit button's path, including its
	 * empty-selection check.
	 */
	@Override
	protected MultiSortTable buildContent_Table() {
		MultiSortTable table = StoredCreatureTableModel.buildTable(accessDM());
		table.setDragEnabled(true);
		table.setTransferHandler(new CreatureDragger());
		table.addMouseListener(new EliteMouseAdapter() {
			@Override
			protected void leftPressed(MouseEvent me) {
				// A double click edits the creature, like the Edit button.
				if (me.getClickCount() == 2)
					pressButton(EditAction.LABEL);
			}
		});
		return table;
	}

	@Override
	protected Action[] buildConsoleActions() {
		return new Action[] { new CreateAction(), new EditAction(), null, new ImportAction(), new ExportAction(), null,
				new ImageToolsAction(accessDM(), "CTR"), new DeleteAction() };
	}

	/**
	 * Selected view rows are turned into model rows by getSelectedModelRows first, so sorting and
	 * filtering cannot change which references come back; no selection gives an empty list.
	 */
	private List<StoredCreatureTemplateReference> peekSelected() {
		List<StoredCreatureTemplateReference> refs = new ArrayList<>();
		AbstractTableModelBackedByList model = accessTableModel();
		for (int row : accessTable().getSelectedModelRows())
			refs.add((StoredCreatureTemplateReference) model.accessRow(row));
		return refs;
	}

	/**
	 * Callers rely on this throwing for an empty selection; their catch blocks show the message to
	 * the user.
	 */
	private List<StoredCreatureTemplateReference> demandSelected() throws UserVisibleException {
		List<StoredCreatureTemplateReference> refs = peekSelected();
		if (refs.isEmpty())
			throw new UserVisibleException("Please select a Creature first.");
		return refs;
	}

	// ==== editing

	/**
	 * Opens the creature's sheet on a working copy that joins the game for as long as the sheet is
	 * set up. Must not be called on the event thread.
	 */
	void edit(final StoredCreatureTemplateReference reference) throws UserVisibleException {
		// Transient references are restored against this DM before the template is wrapped, so the
		// working copy refers to this game's objects.
		final CreatureTemplate template = reference.accessTemplate();
		template.restoreTransientReferences(accessDM());

		// The working copy is a new CreatureInPlay of the stored template; its UIN, set next, is
		// the only link between the open sheet and reference.
		final CreatureInPlay creature = new CreatureInPlay(template);
		// Temporary UINs lie above those of creatures and objects; the sheet treats the copy as temporary.
		creature.setUIN(GameModel.generateUIN(GameModel.UINType.Temporary));

		// Access is synchronized because edit runs on a worker thread while commitEdit may run on
		// another. The entry is put before the sheet is shown, so the sheet cannot be applied
		// before its reference is known.
		synchronized (_editing) {
			_editing.put(creature.getUIN(), reference);
		}

		// Adding to the game and showing the sheet are Swing work, so they are queued on the event
		// thread. The view is keyed by the same UIN and opened with SOURCE, which marks it as a
		// library sheet.
		SwingUtilities.invokeLater(() -> {
			accessDM().accessGameNative().addCreature(creature);
			CreatureViewManager views = accessDM().accessManager_CreatureView();
			views.show(creature.getUIN(), CreatureViewWindow.buildDMView(accessDM(), creature, SOURCE));
		});
	}

	/**
	 * The sheet of a library creature was applied: the library stores the edited template.
	 */
	public void commitEdit(final AbstractCreatureInPlay creature) {
		final StoredCreatureTemplateReference reference;
		// The entry is removed, not just read, so a commit counts once: a second commit for the
		// same UIN, or one for a creature never edited here, only logs a warning.
		synchronized (_editing) {
			reference = _editing.remove(creature.getUIN());
		}
		if (null == reference) {
			LoggingManager.warn(Console_CreatureLibrary.class, "No library creature is edited as " + creature.getUIN());
			return;
		}

		// The instance initializer starts the thread as soon as the anonymous BlockerControl is
		// built, so constructing it runs the whole save.
		new BlockerControl("CommitCreature", "Saving Creature...", accessBlockable(), false) {
			{
				startThread();
			}

			@Override
			protected void work() {
				// The edited template is assigned before commit(true) so the commit writes the new
				// version. On failure an error is shown, but the table is relisted either way.
				try {
					reference.assignTemplate(creature.getTemplate());
					reference.commit(true);
				} catch (Exception e) {
					D20LF.Dlg.showError(accessBlockable(), "Failed to save the Creature " + reference.getCreatureName(), e);
				}
				updateTable();
			}
		};
	}

	/**
	 * Filter and sorting are reset before the task starts, so the table it relists afterwards is
	 * not narrowed by the old filter.
	 */
	private class CreateAction extends AbstractAction {
		CreateAction() {
			super("Create");
			putValue(SHORT_DESCRIPTION, "Create a new Creature and edit it");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			resetFilterAndSorting();
			new CreateCreatureTask(Console_CreatureLibrary.this);
		}
	}

	/**
	 * LABEL is shared with the table's double-click handler through pressButton, so the button's
	 * text and that lookup stay in step. Only the first selected creature is edited. edit runs
	 * inside a BlockerControl worker, which meets its rule of staying off the event thread. The
	 * outer catch handles an empty selection and the inner one a failed load.
	 */
	private class EditAction extends AbstractAction {
		static final String LABEL = "Edit";

		EditAction() {
			super(LABEL);
			putValue(SHORT_DESCRIPTION, "Edit the selected Creature");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				final StoredCreatureTemplateReference reference = demandSelected().get(0);
				new BlockerControl("EditCreature", "Loading Creature...", accessBlockable(), false) {
					{
						startThread();
					}

					@Override
					protected void work() {
						try {
							edit(reference);
						} catch (UserVisibleException uve) {
							D20LF.Dlg.showError(accessBlockable(), uve);
						}
					}
				};
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	// ==== importing

	/**
	 * The native importer first, then every enabled import plugin.
	 */
	private List<ImportCreaturePlugin> collectImportPlugins() {
		// The native importer is always offered first, even with no plugins installed. A plugin is
		// added only if its plugin object implements ImportCreaturePlugin and its state in the
		// current lifecycle is enabled.
		List<ImportCreaturePlugin> plugins = new ArrayList<>();
		plugins.add(new ImportCreaturePlugin_Native(accessDM()));

		PluginLifecycle lifecycle = accessDM().accessPluginLifecycle();
		for (InstalledPlugin installed : lifecycle.asList())
			if (installed.peekPlugin() instanceof ImportCreaturePlugin && installed.peekState(lifecycle).isEnabled())
				plugins.add((ImportCreaturePlugin) installed.peekPlugin());
		return plugins;
	}

	private class ImportAction extends AbstractAction {
		ImportAction() {
			super("Import");
			putValue(SHORT_DESCRIPTION, "Import Creatures from files, natively or through an import Add-on");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// After showDialog returns, a null choice imports nothing. Otherwise the import starts
			// with the dialog's module override, which may be null.
			ChoosePluginWRP wrp = new ChoosePluginWRP(accessDM(), collectImportPlugins());
			wrp.showDialog(accessBlockable());

			ImportCreaturePlugin plugin = wrp.getChosen();
			if (null != plugin)
				new ImportCreaturesTask(plugin, wrp.peekOverriddenModuleName());
		}
	}

	/**
	 * Runs the chosen importer and stores what it read; the module name is overridden when the user
	 * asked for it. What the importer logged is shown at the end.
	 */
	private class ImportCreaturesTask extends BlockerControl {
		private final ImportCreaturePlugin _plugin;
		private final String _module;

		ImportCreaturesTask(ImportCreaturePlugin plugin, String module) {
			super(ImportCreaturesTask.class, "Importing Creatures...", accessBlockable());
			_plugin = plugin;
			_module = module;
			startThread();
		}

		@Override
		protected void work() {
			// Messages are gathered while the importer runs and shown together at the end, one per
			// line, even when the import failed.
			final List<String> messages = new ArrayList<>();
			ImportMessageLog log = new ImportMessageLog() {
				@Override
				public void log(String message) {
					messages.add(message);
				}
			};

			try {
				List<CreatureTemplate> templates = _plugin.importCreatures(new DMCreatureImportServices(accessDM()), log);
				// With no override, each template keeps the module name the importer gave it.
				if (null != _module)
					for (CreatureTemplate template : templates)
						template.setModuleName(_module);

				// Asks addCreatures to announce and refresh. If a store fails partway, creatures
				// stored earlier stay and control moves to the catch.
				CreateCreatureTask.addCreatures(accessDM(), templates, true, true);
			} catch (Exception e) {
				LoggingManager.warn(Console_CreatureLibrary.class, "Import through " + _plugin.getPluginName() + " failed", e);
				D20LF.Dlg.showError(accessBlockable(), "Failed to import Creatures", e);
			}

			if (!messages.isEmpty())
				D20LF.Dlg.showInfo(accessBlockable(), ObjectLibrary.formatCollection(messages, "\n"));
		}
	}

	// ==== exporting

	private class ExportAction extends AbstractAction {
		ExportAction() {
			super("Export");
			putValue(SHORT_DESCRIPTION, "Export the selected Creatures, with their images, to .d20_ctr files");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// An empty selection gets an info dialog here rather than an error. The anonymous
			// ExportSelectedTask supplies names, the table model, the native file filter and the
			// image exportables.
			int[] rows = accessTable().getSelectedModelRows();
			if (rows.length == 0) {
				D20LF.Dlg.showInfo(accessBlockable(), "Please select a Creature first.");
				return;
			}

			new ExportSelectedTask<CreatureTemplate, StoredCreatureTemplateReference>(accessDM(), accessBlockable(), rows, "Creature", "d20_ctr", CATEGORY) {
				@Override
				protected String deriveName(CreatureTemplate selection) {
					return selection.getName();
				}

				@Override
				protected AbstractTableModelBackedByList peekTableModel() {
					return accessTableModel();
				}

				@Override
				protected boolean hasExportables() {
					return true;
				}

				@Override
				protected void populateExportables(List<CreatureTemplate> selected, ResExportables exportables) {
					populateExportablesForCreature(selected, exportables);
				}

				@Override
				protected FileFilterForExtension peekFilter() {
					return new ImportCreaturePlugin_Native.NativeFileFilter();
				}
			};
		}
	}

	/**
	 * Adds the images the creatures use to the export: their own and their items'.
	 */
	public static void populateExportablesForCreature(List<CreatureTemplate> creatures, ResExportables exportables) {
		// Creature images go under the category the D20PortableExport_Creatures reports; item
		// images are then added by ExportSelectedTask.populateCreatureItems.
		D20PortableExport_Creatures images = new D20PortableExport_Creatures();
		images.addCreatures(creatures);
		exportables.put(images.getCategory(), images);

		ExportSelectedTask.populateCreatureItems(creatures, exportables);
	}

	// ==== deleting

	private class DeleteAction extends AbstractAction implements Deleter {
		DeleteAction() {
			super("Delete");
			putValue(SHORT_DESCRIPTION, "Delete the selected Creatures from the library");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The user confirms first. Deletion then runs on a worker through the store manager
			// under CATEGORY, and the table is relisted even after a failure, so partial deletions
			// show.
			try {
				final List<StoredCreatureTemplateReference> refs = demandSelected();
				if (!D20LF.Dlg.showConfirmation(accessBlockable(), "Delete " + refs.size() + " Creature(s) from the library?"))
					return;
				new BlockerControl("DeleteCreatures", "Deleting...", accessBlockable(), false) {
					{
						startThread();
					}

					@Override
					protected void work() {
						try {
							accessDM().accessStoredObjManager().batchDeleteAndRemove(CATEGORY, refs);
						} catch (Exception e) {
							D20LF.Dlg.showError(accessBlockable(), "Failed to delete Creatures", e);
						}
						updateTable();
					}
				};
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	// ==== dragging onto the map

	/**
	 * Drags a copy of the selected creature's template; the map puts a new creature of it into play
	 * where it is dropped.
	 */
	private class CreatureDragger extends TransferHandler {
		/**
		 * Only COPY is offered, so dropping onto the map never removes the row from the library.
		 */
		@Override
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			// Only the first selected creature is dragged; returning null, when nothing is
			// selected or the load fails, starts no drag.
			List<StoredCreatureTemplateReference> refs = peekSelected();
			if (refs.isEmpty())
				return null;
			try {
				CreatureTemplate template = refs.get(0).accessObject(false);
				// The template is deep-cloned by serialization, so the creature put into play
				// shares no objects with the stored template.
				return new CreatureTemplateTransferable(ObjectLibrary.deepCloneUsingSerialization(template));
			} catch (Exception e) {
				LoggingManager.warn(Console_CreatureLibrary.class, "Failed to drag " + refs.get(0), e);
				return null;
			}
		}
	}

	/**
	 * Nothing to release here; entries in _editing are removed only by commitEdit.
	 */
	@Override
	public void reap() {
		// nothing held
	}
}
