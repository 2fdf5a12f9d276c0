/*
 * Shows library objects grouped by type in a tab pane, one tab per type, and imports the objects
 * chosen in each tab. Each public constructor fills the type-to-objects map and calls init, which
 * builds one tab and panel per map entry, sets up a hover instruction overlay and shows the
 * window. On OK, saveLogic runs a blocking task that imports each panel's selection with that
 * panel's chosen merge method and then closes the window.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.BlockerTask;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.window.FXOkCancelWindowTemplate;
import com.evrenix.jfx.window.JFXDialog;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PopOver;

/**
 * Used to display library content in tabs, one per type, and import items that are selected.
 *
 */
public class ImportLibraryWindow extends FXOkCancelWindowTemplate {

    private static final Logger lg = LoggingManager.getLogger(ImportLibraryWindow.class);

    /**
     * Refers to this window so the import task can close it from its finally block.
     */
    private final ImportLibraryWindow instance;

    private TabPane tabPane = JFXLAF.Tabs.defaultStyle();

    /**
     * Filled by buildTab in tab order; the import task walks this list, so each panel here is
     * imported once.
     */
    private List<ImportLibraryObjectTabPanel> panels = new ArrayList<>();

    /**
     * Maps a type name to the objects of that type; each entry becomes one tab.
     */
    private Map<String, List<LibraryObject>> recieved;

    /**
     * Created in init over the window content; saveLogic binds the import task to it, so it must
     * exist before OK is pressed.
     */
    private BlockerRegion _blocker;

    private DM dm;

    public ImportLibraryWindow(DM dm, List<LibraryObject> toImport) {
        this(dm);
        recieved = new HashMap<>();
        // An empty list makes get(0) throw; the catch then leaves the window without tabs and
        // never shown.
        try {
            recieved.put(toImport.get(0).getType(), toImport);
            init();
        } catch (Exception e) {

        }
    }

    public ImportLibraryWindow(DM dm, LibraryObject toImport) {
        this(dm);
        recieved = new HashMap<>();
        // Wraps the single object in a one-element list keyed by its type.
        recieved.put(toImport.getType(), new ArrayList<LibraryObject>() {{add(toImport);}});
        init();
    }

    public ImportLibraryWindow(DM dm, Map<String, List<LibraryObject>> toImport) {
        this(dm);
        this.recieved = toImport;
        init();
    }

    /**
     * Only stores the DM; each public constructor calls this before filling the map and calling
     * init.
     */
    private ImportLibraryWindow(DM dm){
        this.dm = dm;
        instance = this;
    }

    private Tab buildTab(List<LibraryObject> importing) {
        // The first object decides the library and the tab's type, so the list is taken to hold
        // one type only; the label shows the count, e.g. three objects give a label ending in ":
        // 3".
        LibraryObject object = importing.get(0);
        CommonRulesLibrary library = dm.accessLibray(object.getClass());
        ImportLibraryObjectTabPanel tabPanel = new ImportLibraryObjectTabPanel(object.getType(), library, importing);
        panels.add(tabPanel);
        Tab tab = new Tab(object.getType() + ": " + importing.size());
        tab.setContent(tabPanel.build());
        return tab;

    }

    private void init() {

        // Auto-hide is off, so the overlay stays until the invisible tooltip's hidden handler
        // closes it.
        overlay = new PopOver();
        HBox notice = new HBox();
        notice.setPadding(new Insets(10));
        Label text = new Label("Please note, each tab of the importer has it's own merge settings.\n\n" +
                "Example: \n" +
                "To merge rules library items, you will need to select the tab and then check \n" +
                "the Merge all option for that tab. This will need to be repeated for each \n" +
                "tab you would like to merge content for.");
        notice.getChildren().add(text);
        overlay.setContentNode(notice);
        overlay.setCornerRadius(4);
        overlay.setTitle("INSTRUCTIONS");
        overlay.setAutoHide(false);
        overlay.setDetachable(true);

        // Invisible tooltip used only to show and hide the instructions overlay on hover
        Tooltip ttip = new Tooltip();
        ttip.setAutoHide(false);
        ttip.setConsumeAutoHidingEvents(false);
        ttip.setOpacity(0);
        ttip.setOnShown(e -> overlay.show(tabPane));
        ttip.setOnHidden(e -> overlay.hide());
        Tooltip.install(tabPane, ttip);

        // initPanels returns true in every case, so layout, sizing and show always follow once the
        // tabs are built.
        if (initPanels()) {
            BorderPane borderPane = JFXLAF.Pn.borderPane();
            borderPane.setCenter(tabPane);

            this.setContent(borderPane);
            setTitle("Import library content");
            setHeight(600);
            setWidth(300);

            _blocker = new BlockerRegion(content);
            show();
        }
    }

    private boolean initPanels() {

        for (Map.Entry<String, List<LibraryObject>> entry : recieved.entrySet()) {
            tabPane.getTabs().add(buildTab(entry.getValue()));

        }

        return true;
    }

    @Override
    protected void saveLogic() {
        // Buttons stay disabled; the task's finally block closes the window.
        setDisableButtons(true);
        _blocker.bindTo(new SyncAllTask());
    }

    private class SyncAllTask extends BlockerTask {

        @Override
        protected void performTask() {
            // Consoles stay blocked while importing; the finally block refreshes them before
            // lifting the block.
            dm.blockRulesConsoles();
            try {
                for (ImportLibraryObjectTabPanel tabPanel : panels) {
                    // getEnum returns null when the panel's selected label matches no import type.
                    // An exception from one panel ends the loop, so later panels are not imported.
                    ImportLibraryObjectService.importObjects(tabPanel.getLibrary(), tabPanel.getSelected(), ImportTypes.getEnum(tabPanel.getSelectedImportMehtod()));
                }
            } catch (IOException | XMLException e) {
                lg.error(e);
            } catch (UserVisibleException e) {
                JFXDialog.error(content, "Import failed", e);
            } finally {
                dm.refreshRulesConsoles();
                // Closing is handed to JFXThread.runSafe, and happens whether the import succeeded
                // or failed.
                JFXThread.runSafe(() -> {
                    instance.closeWindow();
                });
                dm.removeBlockRulesConsoles();
            }
        }
    }

}
