/*
 * Lists a product blueprint's script file paths in a two-column table, resolving each path's name
 * and source through the rules' script library. Paths are added through an import wizard rooted at
 * the judge folder, whose starting folders are the company and then the product. They are saved
 * back to the blueprint as a set, so duplicates and table order are not kept.
 * removeSuperfluousItems filters candidate paths against the assigned path prefixes.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeFolderManager;
import com.calsatro.d20.dm.product.addons.FileProductImportWizard;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public class ScriptFilesProductAssetVC extends TabularProductAssetVC<String> {

    private static final Logger lg = LoggingManager.getLogger(RESProductAssetVC.class);
    /**
     * Extensions passed to the import wizard.
     */
    private final String[] validExtensions = {".js", "xml", "dat"};

    /**
     * Any failure in the lookup chain, including an unknown script, yields "?" instead of an
     * error, so one bad path does not break the table.
     */
    protected String resolveName(String s) {
        try {
            return Rules.getInstance().getAbstractApp().accessScriptLibrary().getScript(s).getName();
        } catch (Exception e) {
            return "?";
        }
    }

    protected String resolveModule(String s) {
        try {
            return Rules.getInstance().getAbstractApp().accessScriptLibrary().getScript(s).getSource();
        } catch (Exception e) {
            return "?";
        }
    }

    @Override
    public String peekType() {
        return "Script";
    }

    public String getCategory() {
        return "SCRIPT";
    }

    @Override
    protected List<String> readFromBlueprint(DM dm, ProductBlueprintModel blueprint) throws UserVisibleException {
        return new ArrayList<>(blueprint.getScriptFilesPaths());
    }

    /**
     * The HashSet drops duplicate paths and loses table order.
     */
    protected void writeToBlueprint(final ProductBlueprintModel blueprint) {
        blueprint.setScriptFilesPaths(new HashSet<>(peekItems()));
    }

    /**
     * Column 0 shows the script's name and column 1 its source, both through the outer lookups.
     */
    private class RESTableModel extends AbstractTableModelBackedByList<String> {
        @Override
        public Object resolveValue(String row, int column) {
            switch (column) {
                case 0:
                    return resolveName(row);
                case 1:
                    return resolveModule(row);
                default:
                    return "?";
            }
        }

        @Override
        public String[] declareColumns() {
            return new String[]{"Name", "Module"};
        }
    }

    /**
     * Puts the Import button to the left of the inherited console controls.
     */
    @Override
    protected JComponent buildContent_Console() {
        final JComponent areaConsole = LAF.Area.clear(2, 0);
        areaConsole.add(LAF.Button.common(new ImportAction()), BorderLayout.WEST);
        areaConsole.add(super.buildContent_Console(), BorderLayout.CENTER);
        return areaConsole;
    }

    private class ImportAction
            extends AbstractAction {
        ImportAction() {
            super("Import...");
        }

        /**
         * Starting folders are the company name with illegal characters replaced by '_', then the
         * product name with them replaced by spaces. When the wizard finishes, the chosen paths
         * are appended as rows. A user-visible error from any step is shown as a dialog.
         */
        public void actionPerformed(final ActionEvent ae) {
            try {
                String productName = peekCard().acquireName();
                List<String> initialPath = new ArrayList<>(2);

                /** Sub 1: Company */
                String company = peekWRP().peekModel().getCompany().getName();
                company = FileLibrary.replaceIllegalCharacters(company, '_');
                initialPath.add(company);

                /** Sub 2: Product */
                productName = FileLibrary.replaceIllegalCharacters(productName, ' ');
                initialPath.add(productName);

                /** Sub 3: Scripts */
                try {
                   String s = new File(".").getCanonicalPath() + "/res/scripts/";
                } catch (IOException e) {
                    //ok to leave empty
                }

                FileProductImportWizard wizard = new FileProductImportWizard(
                        peekDM(),
                        JudgeFolderManager.JUDGE_ROOT,
                        initialPath,
                        peekType(), validExtensions);

                wizard.showDialog(getView());

                if (wizard.isFinished()) {
                    addRows(new ArrayList<>(wizard.getPathsToImport()));
                }
            } catch (UserVisibleException uve) {
                D20LF.Dlg.showError(peekWRP(), uve);
            }
        }
    }

    @Override
    protected final AbstractTableModelBackedByList<String> buildTableModel() {
        return new RESTableModel();
    }

    @Override
    protected final List<String> availableItems(final DM dm) throws UserVisibleException {
        // Returns a sorted list, and any failure is rethrown as a user-visible error naming the
        // item type.
        try {
            ArrayList<String> refinedItems = new ArrayList<>();
            Collections.sort(refinedItems);
            return refinedItems;
        } catch (final Exception e) {
            throw new UserVisibleException("Failed to access " + peekType() + " items.", e);
        }
    }

    /**
     * Keeps each available item unless it starts with some assigned item, so an assigned path also
     * hides everything that extends it. For example, with "scripts/a" assigned, both
     * "scripts/a/x.js" and "scripts/ab.js" are dropped. An empty assigned list keeps everything,
     * in the same order.
     */
    protected final List<String> removeSuperfluousItems(final List<String> availItems, final List<String> alreadyAssigned) {
        final ArrayList<String> survivors = new ArrayList<>();

        find_avail:
        for (final String avail : availItems) {

            boolean willSurvive = true;

            test_asigned:
            for (final String assigned : alreadyAssigned) {
                if (avail.startsWith(assigned)) {
                    willSurvive = false;

                    break test_asigned;
                }
            }

            if (willSurvive) {
                survivors.add(avail);
            }

        }

        return survivors;
    }
}
