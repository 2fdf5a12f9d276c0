/*
 * Shows a tab of plain file-key entries in a checkable table, with a Check All toggle and two
 * options that ask ImportMarketplaceProductWindow to empty its marker and status folders before
 * import. build must run before getSelected, isOverwriteStatus or isOverwriteMarkers, because it
 * creates the table and checkboxes those methods read.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.dlc.ImportableContent;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class ImportOtherEntryPanel implements CommonImportTabPanel<String> {
    private Node node;
    private BorderPane borderPane;
    private ImportOtherObjectTable table;
    private CheckBox checkAll;
    private CheckBox overwriteMarkerCheckBox;
    private CheckBox overwriteStatusCheckBox;
    /**
     * Keys given at construction, which build wraps one by one into table rows.
     */
    private List<String> recieved;

    public ImportOtherEntryPanel(List<String> recieved) {
        this.recieved = recieved;
    }

    /**
     * Returns null until build has run.
     */
    public Node peekNode() {
        return node;
    }

    @Override
    public Node build() {
        // Makes one ImportableContent row per key, keeping the given order.
        List<ImportableContent> items = new ArrayList<>();
        for (String s: recieved) {
            items.add(new ImportableContent(s));
        }
        table = new ImportOtherObjectTable(items);

        buildCheckAll();
        buildCheckOverwriteMarker();
        buildCheckOverwriteStatus();

        VBox footer = new VBox();
        footer.getChildren().add(checkAll);
        footer.getChildren().add(overwriteMarkerCheckBox);
        footer.getChildren().add(overwriteStatusCheckBox);

        borderPane = JFXLAF.Pn.borderPane();
        borderPane.setBottom(footer);
        borderPane.setCenter(table.buildNode());
        node = borderPane;
        return borderPane;
    }

    /**
     * Both flags read live checkbox state, so ImportTask sees the choice as it stands when OK is
     * pressed.
     */
    public boolean isOverwriteStatus() {
        return overwriteStatusCheckBox.isSelected();
    }
    public boolean isOverwriteMarkers() {
        return overwriteMarkerCheckBox.isSelected();
    }

    private void buildCheckOverwriteStatus() {
        overwriteStatusCheckBox = new CheckBox("Replace/Reset Status \u26A0");
        overwriteStatusCheckBox.setTooltip(new Tooltip("Enabling this option will remove any custom Status Icons and " +
                "replace the Status folder with the contents of the default status.zip from the Manually Specified folder"));
        // Both reset options start unchecked, so folders are only emptied when the user opts in.
        overwriteStatusCheckBox.setSelected(false);
        overwriteStatusCheckBox.setAlignment(Pos.CENTER_LEFT);
    }
    private void buildCheckOverwriteMarker() {
        overwriteMarkerCheckBox = new CheckBox("Replace/Reset Markers \u26A0");
        overwriteMarkerCheckBox.setTooltip(new Tooltip("Enabling this option will remove any custom Map Marker Icons and " +
                "replace the Status folder with the contents of the default markers.zip from the Manually Specified folder"));
        overwriteMarkerCheckBox.setSelected(false);
        overwriteMarkerCheckBox.setAlignment(Pos.CENTER_LEFT);
    }

    private void buildCheckAll()
    {
        checkAll = new CheckBox("Check All");
        checkAll.setAlignment(Pos.CENTER_LEFT);
        checkAll.setOnAction((e) -> {
            // Applies the box's new state to every table row on each click.
            table.checkAll(checkAll.isSelected());
        });
        // setSelected does not fire the action handler, so this only sets the box's look and
        // leaves the table rows as they are.
        checkAll.setSelected(true);
    }

    @Override
    public List<String> getSelected() {
        // Delegates to the table, which decides which keys count as selected.
        return table.getSelected();
    }
}
