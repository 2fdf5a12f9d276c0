/*
 * Builds a mod target workflow node with three combos bound to the node's data model: a group, a
 * target chosen from that group's list, and a mod type. Groups come from a stored map of group to
 * targets and are shown sorted, and choosing a group refills the target combo. The stored group
 * must be restored before the stored target, because the target list stays empty until the group
 * listener fills it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class ModTargetNodeSkin extends CustomFlowNodeSkin {

    public ModTargetNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }// end ctor()

    @Override
    public Pane createView() {
        initConnectors();

        GridPane content = NodeFXContentFactory.newGridPane();

        int row = 0;
        Label groupLabel = NodeFXContentFactory.newLabel("Mod Group: ");
        content.add(groupLabel, 0, row);
        ComboBox<String> group = NodeFXContentFactory.newCombo();
        content.add(group, 1, row);
        row++;
        Label typeLabel = NodeFXContentFactory.newLabel("Mod Target: ");
        content.add(typeLabel, 0, row);
        ComboBox<String> target = NodeFXContentFactory.newCombo();
        content.add(target, 1, row);
        row++;
        buildConnectedCombos(group, target);

        Label sizeLabel1 = NodeFXContentFactory.newLabel("Mod Type: ");
        content.add(sizeLabel1, 0, row);
        ComboBox<String> modType = NodeFXContentFactory.newCombo();
        modType.getItems().addAll((ArrayList<String>) getDataModel().getValue("mod_target_available_types"));
        // The listener is added before the stored type is selected, so restoring it writes the
        // same value back to "mod_target_type".
        modType.valueProperty().addListener((ObservableValue<? extends String> ov, String old, String nev) -> {
            getDataModel().addPair("mod_target_type", nev);
        });
        modType.getSelectionModel().select(getDataModel().getValueAsString("mod_target_type"));
        content.add(modType, 1, row);
        getModel().setWidth(350);
        return content;
    }// end createView()

    private void initConnectors() {
        Connector effect = getModel().addInput("Modify Target");
        effect.setLocalId("Modify Target");

        Connector value = getModel().addOutput("Value");
        value.setLocalId("mod_target_value");
        value.setMaxNumberOfConnections(1);
    }

    private void buildConnectedCombos(ComboBox<String> group, ComboBox<String> target) {
        final Map<String, List<String>> data = (Map<String, List<String>>) getDataModel().getValue("mod_target_avail_groups_to_targets");

        group.getItems().addAll(data.keySet());
        // Sorting the combo's own item list orders the groups alphabetically without changing the
        // stored map.
        Collections.sort(group.getItems());
        // changing the group refills the targets of that group
        group.valueProperty().addListener((ObservableValue<? extends String> ov, String old, String nev) -> {
            getDataModel().addPair("mod_target_group", nev);
            target.getItems().clear();
            target.getItems().addAll(data.get(nev));
            target.getSelectionModel().selectFirst();
        });
        // Selecting the stored group fires the group listener, which fills the targets and selects
        // the first one. The target listener is not attached yet, so that first pick is not
        // stored.
        group.getSelectionModel().select(getDataModel().getValueAsString("mod_target_group"));
        // The stored target is then selected from the freshly filled list. Its listener is
        // attached only afterwards, so this restore writes nothing.
        target.getSelectionModel().select(getDataModel().getValueAsString("mod_target_property"));
        target.valueProperty().addListener((ObservableValue<? extends String> ov, String old, String nev) -> {
            getDataModel().addPair("mod_target_property", nev);
        });
    }
}// end class ModTargetNodeSkin
