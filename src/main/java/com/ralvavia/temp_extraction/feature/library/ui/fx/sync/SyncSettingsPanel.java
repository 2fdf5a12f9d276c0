/*
 * Lays out a creature tick-box table in the centre and two option check boxes beneath it. The
 * getters read the live state of those controls.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class SyncSettingsPanel {

    private BorderPane borderPane;
    private SyncCreatureTableWrap tableWrap;
    private CheckBox updateLib;
    private CheckBox updateMap;

    public SyncSettingsPanel(Set<GenericCreatureModel> creatureModelList) {
        build(creatureModelList);
    }


    /**
     * Delegates to the table wrapper, which returns a new set copied from its ticked creatures.
     */
    public Set<GenericCreatureModel> getSelected() {
        return tableWrap.getSelected();
    }

    public boolean isUpdateLib() {
        return updateLib.isSelected();
    }

    public boolean isUpdateMap() {
        return updateMap.isSelected();
    }

    public Node peekNode() {
        return borderPane;
    }

    /**
     * Replaces every field with new controls. After a second call, the getters and peekNode refer
     * only to the newest controls.
     */
    public Node build(Set<GenericCreatureModel> creatureModelList) {
        tableWrap = new SyncCreatureTableWrap(creatureModelList);

        this.updateLib = new CheckBox("Update in other libraries");
        this.updateMap = new CheckBox("Update items on map");

        VBox vBox = new VBox();
        // The two options are stacked vertically in this order: library update, then map update.
        vBox.getChildren().addAll(new Node[]{updateLib, updateMap});

        borderPane = JFXLAF.Pn.borderPane();
        borderPane.setBottom(vBox);
        // The centre holds the table wrapper's root node, which is the BlockerRegion its buildNode
        // returns.
        borderPane.setCenter(tableWrap.peekNode());
        return borderPane;
    }
}
