/*
 * Base for library consoles that show a filter field, a table of rows of type R and a row of
 * action buttons. buildContent_Initial builds these parts and creates the blocker, and updateTable
 * does nothing until that has happened. updateTable fetches every row off the event thread through
 * retrieveAllRows, then posts a refresh to the event thread. The refresh sets the filter
 * categories, filters the rows, sorts them against the current model list and restores the
 * selected rows by object identity. Filter changes re-run only the refresh and leave the fetched
 * rows alone. Static helpers convert zipped legacy archives by renaming their map and creature
 * files and repacking the folder.
 */
package com.calsatro.d20.dm.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeTempDir;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.table.MultiSortTable;
import com.calsatro.util.IdentityHashSet;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.common.util.RetainListOrderComparator;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.event.KeyPressedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Console_AbstractLibrary<R> extends Console_Abstract {

	final DM _dm;

	private BlockerView _blockable;
	private MultiSortTable _table;
	final D20FilterMVC _mvcFilter;
	private List<R> _allRows;
	private final FilterWriter _filterWriter;
	
	private Map<String, JButton> _mapConsoleButtons;

	protected static final int NO_ROW = -1;

	public Console_AbstractLibrary(DM dm) {
		_dm = dm;

		final Class<?> clazz = getClass();
		_mvcFilter = FilterWriter.buildFilter(dm, clazz);
		_filterWriter = new FilterWriter(dm, clazz, _mvcFilter, getName());
	}

	public final DM accessDM() {
		return _dm;
	}

	/**
	 * Width in pixels that buildContent_Initial fixes the whole console to.
	 */
	protected int defineFixedWidth() {
		return 350;
	}

	/**
	 * Always occurs in a background thread
	 */
	protected abstract List<R> retrieveAllRows() throws UserVisibleException;

	/**
	 * The cast requires buildContent_Table to return a table whose model is an
	 * AbstractTableModelBackedByList.
	 */
	protected final AbstractTableModelBackedByList accessTableModel() {
		return (AbstractTableModelBackedByList) _table.getModel();
	}

	/**
	 * From the event thread the fetch runs in a blocking background task; from any other thread it
	 * runs inline on the caller's thread.
	 */
	public final void updateTable() {
		if (null != _blockable) {
			if (SwingUtilities.isEventDispatchThread()) {
				new UpdateTableTask();
			} else {
				updateTableLogic();
			}
		}
	}

	protected final MultiSortTable accessTable() {
		return _table;
	}

	public final void scrollToTopOfTable() {
		_table.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
	}

	protected final BlockerView accessBlockable() {
		return _blockable;
	}

	/**
	 * The result is a fresh list even with no filter, because refreshTable sorts it and must not
	 * reorder _allRows. The filter is upper-cased once here, so subclasses compare against the
	 * upper-cased text.
	 */
	private List<R> filterRows() {
		if (!_mvcFilter.hasFilter())
			return new ArrayList<>(_allRows);

		String upperCasedFilter = _mvcFilter.getFilter().toUpperCase();

		ArrayList<R> rows = new ArrayList<>();
		for (R row : _allRows) {
			if (isFilterSurvivor(upperCasedFilter, row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	protected abstract boolean isFilterSurvivor(String upperCasedFilter, R row);

	protected abstract Set<String> declareFilterCategories();

	protected final D20FilterMVC accessFilter() {
		return _mvcFilter;
	}

	private class FilterWatcher implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			refreshTable();
		}

	}

	@SuppressWarnings("unchecked")
	protected final void assignCategoriesAndRefereshTable() {
		D20LF.swingSafe(new SafeRunnable("assignCategoriesAndRefereshTable") {
			protected void safeRun() {
				if (isViewValid()) {
					assignCategories();
					refreshTable();
				}
			}
		}, true);
	}

	/**
	 * If a subclass fails to declare categories, the error is logged and an empty set is used so
	 * the refresh still goes ahead.
	 */
	private void assignCategories() {
		Set<String> cats;
		try {
			cats = declareFilterCategories();
		} catch (Exception e) {
			LoggingManager.severe(Console_AbstractLibrary.class,
					"Failed to declare filter categories", e);
			cats = new HashSet<>();
		}
		_mvcFilter.assignCategories(cats);
	}

	protected void recognizeTableRefreshing() {
	}

	/**
	 * Selected rows are remembered as objects before the model list is replaced, because their
	 * indexes change. A row selected at index 3 that lands at index 1 after filtering is selected
	 * at 1, and rows filtered out lose their selection.
	 */
	private void refreshTable() {
		recognizeTableRefreshing();
		AbstractTableModelBackedByList model = accessTableModel();

		List<R> rows = filterRows();
		// New rows are sorted with a comparator built from the model's current list.
		Collections.sort(rows, new RetainListOrderComparator(model.accessList()));

		int[] selectedRows = _table.getSelectedModelRows();
		IdentityHashSet mem = new IdentityHashSet();
		for (int i = 0; i < selectedRows.length; i++)
			mem.add(model.accessRow(selectedRows[i]));

		model.assignList(rows);

		List<Integer> rowsToSelect = new LinkedList<>();
		int numRows = rows.size();

		for (int i = 0; i < numRows; i++) {
			if (mem.contains(rows.get(i))) {
				rowsToSelect.add(Integer.valueOf(i));
			}
		}

		if (!rowsToSelect.isEmpty()) {
			int numToSelect = rowsToSelect.size();
			int[] selected = new int[numToSelect];
			for (int i = 0; i < numToSelect; i++)
				selected[i] = rowsToSelect.get(i);

			_table.setSelectedModelRows(selected);
		}
		_filterWriter.restart();
		
		postRefresh();
	}

	protected void postRefresh() {
		
	}
	
	/**
	 * Returns the unfiltered rows from the last fetch, or null before the first fetch finishes.
	 */
	protected final List<R> accessRows() {
		return _allRows;
	}

	/**
	 * Retrieves all rows, then refreshes the table on the event thread.
	 */
	@SuppressWarnings("unchecked")
	private void updateTableLogic() {
		D20LF.throwIfEventThread();

		try {
			// _allRows is replaced on the background thread, and the table is only touched later
			// on the event thread.
			_allRows = retrieveAllRows();

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					assignCategoriesAndRefereshTable();
				}
			});
		} catch (UserVisibleException uve) {
			// On failure the error is shown, and both _allRows and the table keep their previous
			// state.
			D20LF.Dlg.showError(_blockable, uve);
		}

	}

	/**
	 * The constructor starts the thread itself, so creating the task is enough to run it while
	 * "Please wait..." covers the console.
	 */
	private class UpdateTableTask extends BlockerControl {

		private UpdateTableTask() {
			super("BuildContentTask", "Please wait...", _blockable, false);
			startThread();
		}

		protected void work() {
			updateTableLogic();
		}

	}

	/**
	 * _blockable must be assigned before updateTable is called, or the first load is skipped.
	 * Callers get the blocker wrapper, not the bare panel.
	 */
	protected final JComponent buildContent_Initial() {
		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		area.add(buildContent_Filter(), BorderLayout.NORTH);
		
		JComponent tableArea = buildContent_TableArea();
		area.add(tableArea, BorderLayout.CENTER);
		area.add(buildContent_Console(), BorderLayout.SOUTH);
		
		PanelFactory.fixWidth(area, defineFixedWidth());

		_blockable = D20LF.Spcl.blocker(area);
		updateTable();
		
		handleTableArea(tableArea);
		
		return _blockable;
	}

	protected void handleTableArea(JComponent tableArea) {
		
	}

	private JComponent buildContent_Filter() {

		_mvcFilter.addChangeListener(new FilterWatcher());

		return _mvcFilter.buildView();
	}

	protected abstract MultiSortTable buildContent_Table();

	private JComponent buildContent_TableArea() {
		// refreshTable and the mouse and key helpers all read _table, so it is set here during
		// build.
		_table = buildContent_Table();
		_table.addKeyListener(new Typer());

		final JScrollPane sPane = LAF.Area.sPane(_table);
		sPane.setTransferHandler(new TransferHandler() {
		});
		
		return sPane;
	}

	/**
	 * Pressing Delete in the table clicks the console button whose action implements Deleter, and
	 * does nothing if there is none.
	 */
	private class Typer extends KeyPressedAdapter {

		public Typer() {
		}

		public void pressedDelete() {
			if (null != _deleteButton)
				_deleteButton.doClick();
		}

	}
	
	/**
	 * Marks the console action that the Delete key triggers; if several actions implement it, the
	 * last one built wins.
	 */
	public interface Deleter {
		
	}

	private AbstractButton _deleteButton = null;

	/**
	 * Buttons are keyed by their visible text for pressButton. A duplicate text is logged, and
	 * only the first button is kept in the map, but every button is still added to the panel. A
	 * null action adds an 8-pixel gap.
	 */
	private JComponent buildContent_Console() {
		JComponent areaConsole = PanelFactory
				.newClearPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
		areaConsole.setBorder(D20LF.Brdr.padded(0, 0, 2, 0));
		
		Action[] actions = buildConsoleActions();
		_mapConsoleButtons = new HashMap<>();
		
		for(Action action : actions) {
			if(null != action) {
				JButton button = LAF.Button.common(action);
				if(action instanceof Deleter) {
					_deleteButton = button;
				}
				
				String key = button.getText();
				if(!_mapConsoleButtons.containsKey(key)) {
					_mapConsoleButtons.put(key, button);
				} else {
					LoggingManager.severe(Console_AbstractLibrary.class, "There is already a button with text: "+key);
				}
				
				areaConsole.add(button);
			} else {
				areaConsole.add(Box.createHorizontalStrut(8));
			}
		}

		return D20LF.Pnl.adjustable(areaConsole);
	}
	
	/**
	 * Looks a button up by its visible text, so renaming an action's label breaks callers that use
	 * the old text.
	 */
	protected final void pressButton(final String text) {
		final JButton button = _mapConsoleButtons.get(text);
		if(null!=button) {
			button.doClick();
		} else {
			LoggingManager.severe(Console_AbstractLibrary.class, "There is no button with text: "+text);
		}
	}
	
	/**
	 * A null entry adds a spacer between buttons.
	 */
	protected abstract Action[] buildConsoleActions();

	// API METHODS

	public void refresh() {
		updateTable();
	}

	public JComponent declareInitialFocus() {
		return _mvcFilter.declareInitialFocus();
	}

	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}
	
	protected void resetFilterAndSorting() {
		accessFilter().clearFilter();
		accessTable().cancelSorting();
	}
	
	@Deprecated
	protected abstract class AbstractMouser extends EliteMouseAdapter {
		private int _row = -1;

		protected final void leftPressed(MouseEvent me) {
			MultiSortTable table = accessTable();

			Point mouseAt = me.getPoint();
			_row = table.modelRowAtPoint(mouseAt);
		}

		protected abstract void processSingleClick(MouseEvent me, int row, int col);

		protected void processDoubleClick(MouseEvent me, int row, int col) {
		}

		protected final void leftReleased(MouseEvent me) {
			MultiSortTable table = accessTable();

			Point mouseAt = me.getPoint();
			int row = table.modelRowAtPoint(mouseAt);
			int col = table.columnAtPoint(mouseAt);
			
			try {
			
				if(row>=0 && row==_row) {
				int clickCount = me.getClickCount();
				if(clickCount == 1) {
					processSingleClick(me, row, col);
				} else if(clickCount == 2) {
					processDoubleClick(me, row, col);
				}
			}
			} finally {
				_row = -1;
			}
		}
		
	}
	
	/**
	 * A file that cannot be read is logged and treated as not legacy.
	 */
	public static boolean isLegacy(final File file) {
		try {
			return FileLibrary.isFileZipped(file);
		} catch(final IOException ioe) {
			LoggingManager.warn(Console_AbstractLibrary.class, "failed to determine if file is zipped", ioe);
			return false;
		}
	}
	
	/**
	 * Unpacks the archive into a temporary directory, renames legacy files and packs the result
	 * into a new temporary ".d20Pro" file that the caller owns. The temporary directory is removed
	 * even when an error occurs; if removal fails, it is scheduled for deletion at exit instead.
	 */
	public static File convertZipToGlavBall(final File archiveFile) throws IOException {
		File tempDir = null;
		try {
			tempDir = JudgeTempDir.createTempDir();
			FileLibrary.ZipUtil.extractAllFilesFromArchive(archiveFile, tempDir);
			
			processLegacyMaps(tempDir);
			processLegacyCreatures(tempDir);
			
			final File packedOutputFile = File.createTempFile("Legacy", ".d20Pro");
			
			GlavBall.packDirToFile(tempDir, packedOutputFile, new Stoppable(), null);
			
			return packedOutputFile;
		} finally {
			if(null != tempDir) {
				try {
					FileLibrary.deleteEntireTreeOrThrow(tempDir);
				} catch(final IOException ioe) {
					LoggingManager.warn(Console_AbstractLibrary.class, "Failed to delete temp dir", ioe);
					tempDir.deleteOnExit();
				}
			}
		}
	}
	
	/**
	 * Swaps the trailing "map" for "d20_map", so "forest.map" becomes "forest.d20_map". A failed
	 * rename is logged, and the file keeps its old name.
	 */
	private static void processLegacyMaps(File tempDir) {
		String legacyExtension = "map";
		class LegacyFilter implements FilenameFilter {
			public boolean accept(File dir, String name) {
				return name.endsWith(legacyExtension);
			}
		}
		List<File> content = FileLibrary.getDirectoryContent(tempDir, true, new LegacyFilter());
		for(File file:content) {
			String legacyName = file.getName();
			String name = legacyName.substring(0, legacyName.length() - legacyExtension.length()) + "d20_map";
			boolean renamed = file.renameTo(new File(file.getParent(), name));
			if(!renamed) {
				LoggingManager.warn(Console_AbstractLibrary.class, "Failed to rename: "+file);
			}
		}
	}
	
	/**
	 * Renames "orc.ctr" to "orc.d20_ctr" and then moves it into a "creature" subfolder of its own
	 * directory. If the move fails, the renamed file stays where it was.
	 */
	private static void processLegacyCreatures(File tempDir) {
		String legacyExtension = "ctr";
		class LegacyFilter implements FilenameFilter {
			public boolean accept(File dir, String name) {
				return name.endsWith(legacyExtension);
			}
		}
		List<File> content = FileLibrary.getDirectoryContent(tempDir, true, new LegacyFilter());
		for(File file:content) {
			String legacyName = file.getName();
			String name = legacyName.substring(0, legacyName.length() - legacyExtension.length()) + "d20_ctr";
			File renamedFile = new File(file.getParent(), name);
			boolean renamed = file.renameTo(renamedFile);
			if(!renamed) {
				LoggingManager.warn(Console_AbstractLibrary.class, "Failed to rename: "+file);
			} else {
				File movedFile = new File(file.getParent(), "creature"+File.separator+name);
				
				try {
					FileLibrary.renameOrThrow(renamedFile, movedFile);
				} catch (IOException ioe) {
					LoggingManager.warn(Console_AbstractLibrary.class, "Failed to move to: "+movedFile);
				}
			}
		}
	}

}
