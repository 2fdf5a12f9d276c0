/*
 * Lets a product blueprint choose addon rule jars from the jar files found under the rules plugin
 * folder, shown as a one-column table of file paths. Rows are read from and written back to the
 * blueprint's addon rules path set, so duplicate rows collapse on save. Available jars are
 * filtered by path prefix against assigned rows, so an assigned folder path hides every jar
 * beneath it. An Import button beside the inherited console opens a wizard seeded with the company
 * and product names, and whatever it imports is added as rows.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeFolderManager;
import com.calsatro.d20.dm.product.addons.FileProductImportWizard;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public class HotJarProductAssetVC extends TabularProductAssetVC<String> {

	private static final Logger lg = LoggingManager.getLogger(RESProductAssetVC.class);

	public HotJarProductAssetVC() {
	}

	@Override
	public String peekType() {
		return "Addons";
	}

	public String getCategory() {
		return "rules";
	}

	@Override
	protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel model) throws UserVisibleException {
		// The set is copied into a list, so row order follows the set's iteration order.
		Set<String> items = model.getAddonsRulesPaths();

		return new ArrayList<String>(items);
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel model) {
		// Wrapping the rows in a HashSet drops any duplicate paths before they are stored.
		model.setAddonsRulesPaths(new HashSet<String>(peekItems()));
	}

	private class RESTableModel extends AbstractTableModelBackedByList<String> {
		@Override
		public Object resolveValue(String file, int c) {
			return file;
		}
		@Override
		public String[] declareColumns() {
			return new String[]{"File Name"};
		}
	}

	@Override
	protected final AbstractTableModelBackedByList<String> buildTableModel() {
		return new RESTableModel();
	}

	@Override
	protected final List<String> availableItems(DM dm) throws UserVisibleException {
		try {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// The check is case-sensitive, so a name ending in ".JAR" is left out.
					return name.endsWith(".jar");
				}
			};

			List<File> items = FileLibrary.getDirectoryContent(new File(JudgeFolderManager.RULES_PLUGIN_FOLDER), true, filter);

			ArrayList<String> refinedItems = new ArrayList<String>();
			for(File f : items) {
				// Full path strings are kept because removeSuperfluousItems compares them by
				// prefix.
				refinedItems.add(f.getPath());
			}

			// Lexicographic sorting keeps the list in the same order whatever order the directory
			// returned.
			Collections.sort(refinedItems);

			return refinedItems;
		}catch (Exception e){
			// Every failure becomes one user-facing error, such as "Failed to access Addons
			// items.".
			throw new UserVisibleException("Failed to access "+peekType()+" items.", e);
		}
	}

	@Override
	protected final List<String> removeSuperfluousItems(List<String> availItems, List<String> alreadyAssigned) {
		ArrayList<String> survivors = new ArrayList<String>();
		for (String avail : availItems) {
			boolean willSurvive = true;
			for (String assigned : alreadyAssigned) {
				// No separator is required, so an assigned "plugins/x" hides both
				// "plugins/x/y.jar" and "plugins/xz.jar".
				if (avail.startsWith(assigned)) {
					willSurvive = false;
					break;
				}
			}
			if (willSurvive)
				survivors.add(avail);
		}
		return survivors;
	}

	@Override
	protected JComponent buildContent_Console() {
		JComponent areaConsole = LAF.Area.clear(2, 0);
		// The import button sits to the left and the inherited console fills the centre.
		areaConsole.add(LAF.Button.common(new ImportAction()), BorderLayout.WEST);
		areaConsole.add(super.buildContent_Console(), BorderLayout.CENTER);
		return areaConsole;
	}

	/**
	 * The wizard receives these extensions as the file types it accepts.
	 */
	private final String[] validExtensions = new String[] {".jar"};

	private class ImportAction extends AbstractAction {
		ImportAction() {
			super("Import...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				String productName = peekCard().acquireName();
				List<String> initialPath = new ArrayList<String>(2);

				// The wizard starts in company/product: illegal characters become '_' in the
				// company name and spaces in the product name.
				String company = peekWRP().peekModel().getCompany().getName();
				company = FileLibrary.replaceIllegalCharacters(company, '_');
				initialPath.add(company);
				productName = FileLibrary.replaceIllegalCharacters(productName, ' ');
				initialPath.add(productName);

				FileProductImportWizard wizard = new FileProductImportWizard(peekDM(),
						JudgeFolderManager.ADDON_FOLDER,
						initialPath,
						peekType(),
						validExtensions);

				wizard.showDialog(getView());
				// A cancelled or unfinished wizard adds no rows.
				if (wizard.isFinished())
					addRows(new ArrayList<String>(wizard.getPathsToImport()));
			} catch (UserVisibleException uve) {
				// Errors are shown in a dialog and are not rethrown.
				D20LF.Dlg.showError(peekWRP(), uve);
			}
		}
	}
}
