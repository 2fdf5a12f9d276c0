/*
 * Builds the view for a save-or-attack node, with one input named "Save / Attack" and one output.
 * It has three rows: the kind of check, the throw, and the result. The throw cell shows either a
 * save-throw combo or an attack combo, depending on the selected type. Each selection is kept in
 * its own data-model key.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class FeatureSavingThrowNodeSkin extends CustomFlowNodeSkin {

    public FeatureSavingThrowNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {

        initConnectors();

        getModel().setHeight(210.0);

        GridPane gridPane = NodeFXContentFactory.newGridPane();

        Label typeLabel = NodeFXContentFactory.newLabel("Type: ");
        ComboBox<String> typeCombo = getComboBox("save_available_types", "save_type");
        gridPane.add(typeLabel, 0, 0);
        gridPane.add(typeCombo, 1, 0);

        Label throwLabel = NodeFXContentFactory.newLabel("Throw: ");
        ComboBox<String> saveThrowCombo = getComboBox("save_throw_available_types", "save_throw_type");
        ComboBox<String> attackThrowCombo = getComboBox("save_available_attacks", "save_selected_attack");
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // "Custom" can be removed.
        ArrayList<String> defs =
                new ArrayList<>(Arrays.asList(AttackOptionsMemory
                        .buildDefenseChoices(Rules.getInstance().getAbstractApp())));
        defs.remove("Custom");
        // These defence choices replace whatever items the attack combo was given from the model.
        attackThrowCombo.getItems().setAll(defs);
        gridPane.add(throwLabel, 0, 1);

        // Only one of the two throw combos is in the grid at first, chosen by the stored type.
        if (typeCombo.getSelectionModel().getSelectedItem().equals("Attack")) {
            gridPane.add(attackThrowCombo, 1, 1);
        } else {
            gridPane.add(saveThrowCombo, 1, 1);
        }

        // Stores the new type, then swaps the throw combo. The old one is removed first so that
        // cell (1, 1) never holds both.
        typeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            getDataModel().addPair("save_type", newValue);
            if (newValue.equals(FeatureEffectUseSave.Attack.getName())) {
                gridPane.getChildren().remove(saveThrowCombo);
                gridPane.add(attackThrowCombo, 1, 1);
            } else {
                gridPane.getChildren().remove(attackThrowCombo);
                gridPane.add(saveThrowCombo, 1, 1);
            }
        });

        Label typeResultLabel = NodeFXContentFactory.newLabel("Result: ");
        ComboBox<String> typeResultCombo = getComboBox("save_result_available_types", "save_result_type");
        gridPane.add(typeResultLabel, 0, 2);
        gridPane.add(typeResultCombo, 1, 2);

        return gridPane;
    }

    private void initConnectors() {
        Connector feature = getModel().addInput("Save / Attack");
        feature.setLocalId("Save / Attack");
        Connector value = getModel().addOutput("Value");
        // The output is shown as "Value", but its local id is "save_dc_value_property".
        value.setLocalId("save_dc_value_property");
    }
}
