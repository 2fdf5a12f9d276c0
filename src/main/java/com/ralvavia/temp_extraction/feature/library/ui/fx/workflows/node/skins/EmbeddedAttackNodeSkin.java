/*
 * Builds the form for an embedded-attack node and ties its fields to keys in the node's data
 * model. createView adds one input and one output connector, sets the model height, then lays out
 * seven labelled rows in a grid. The rows hold a to-hit script field with autocomplete, a name
 * field, and combos from the inherited getComboBox, each given two data-model keys. Both text
 * fields write their whole current text back on every change.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Set;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class EmbeddedAttackNodeSkin extends CustomFlowNodeSkin{

    public EmbeddedAttackNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    /**
     * Create the view for the node. I do everything from building the view to adding any specific data when creating view.
     * We then add event listeners in this same method and feed output updates from these same inputs.
     *
     * @return The fully built Pane we will add to the canvas.
     */
    @Override
    public Pane createView() {
        initConnectors();

        // set default height for internal skin build.
        getModel().setHeight(320);

        GridPane gridPane = NodeFXContentFactory.newGridPane();
        gridPane.setMinWidth(300);
        // label and field are minimum widths in pixels for the column 0 and column 1 controls.
        // Some rows use their own numbers instead (name label 50, cascade label 60), and the type,
        // vs and style rows set none.
        int label = 50;
        int field = 100;

        Label tohitLabel = NodeFXContentFactory.newLabel("To Hit: ");

        // Suggestions come from the SCRIPTS_AUTOCOMPLETE set and the starting text from
        // attack_to_hit_val_prop; both are cast unchecked, so these keys must hold a Set<String>
        // and a String.
        JFXAutocompleteTextField tohit = NodeFXContentFactory.newAutocompleteTextField((Set<String>) getDataModel().getValue("SCRIPTS_AUTOCOMPLETE"), (String) getDataModel().getValue("attack_to_hit_val_prop"));

        // Every edit stores the full current text, so the data model follows the field keystroke
        // by keystroke.
        tohit.textProperty().addListener((ov, old, nev) -> {
            getDataModel().addPair("attack_to_hit_val_prop", nev);
        });

        tohitLabel.setMinWidth(label);
        tohit.setMinWidth(field);

        gridPane.add(tohitLabel, 0, 0);
       gridPane.add(tohit, 1, 0);

        Label nameLabel = NodeFXContentFactory.newLabel("Name: ");
        TextField name = NodeFXContentFactory.newTextField();
        // The starting name is read as a String from attack_name_prop, and the listener below
        // keeps that key updated.
        name.setText((String) getDataModel().getValue("attack_name_prop"));

        name.textProperty().addListener((ov, old, nev) -> {
            getDataModel().addPair("attack_name_prop", nev);
        });

        nameLabel.setMinWidth(50);
        name.setMinWidth(field);

        gridPane.add(nameLabel, 0, 1);
        gridPane.add(name, 1, 1);

        Label CritLabel = NodeFXContentFactory.newLabel("Crit: ");
        HBox critBox = new HBox();
        // The threat and multiplier combos share one grid cell inside an HBox, so the field
        // minimum width applies to the pair rather than to each combo.
        ComboBox<String> threatCombo = getComboBox("attack_crit_threat_avail_prop", "attack_crit_threat_prop");
        ComboBox<String> multCombo = getComboBox("attack_crit_mult_avail_prop", "attack_crit_mult_prop");
        critBox.getChildren().addAll(threatCombo, multCombo);

        CritLabel.setMinWidth(label);
        critBox.setMinWidth(field);

        gridPane.add(CritLabel, 0, 2);
        gridPane.add(critBox, 1, 2);
        
        Label typeLabel = NodeFXContentFactory.newLabel("Type: ");
        HBox typeBox = new HBox();
        // Both type combos take the same first key and differ only in the second,
        // attack_to_hit_type_prop versus attack_to_dmg_type_prop.
        ComboBox<String> toHitTypeCombo = getComboBox("attack_to_dmg_to_hit_avail_prop", "attack_to_hit_type_prop");
        ComboBox<String> toDmfTypeCombo = getComboBox("attack_to_dmg_to_hit_avail_prop", "attack_to_dmg_type_prop");
        typeBox.getChildren().addAll(toHitTypeCombo, toDmfTypeCombo);

        gridPane.add(typeLabel, 0, 3);
        gridPane.add(typeBox, 1, 3);

        Label vsLabel = NodeFXContentFactory.newLabel("Vs: ");
        ComboBox<String> vsCombo = getComboBox("attack_avail_vs_defence_prop", "attack_vs_defence_prop");

        gridPane.add(vsLabel, 0, 4);
        gridPane.add(vsCombo, 1,4);
        
        Label attackTypeLabel = NodeFXContentFactory.newLabel("Cascade: ");
        ComboBox<String> attackTypeCombo = getComboBox("attack_avail_type_prop", "attack_type_prop");

        // This label gets a minimum width of 60, wider than the label constant of 50 used for the
        // to-hit and crit rows.
        attackTypeLabel.setMinWidth(60);

        gridPane.add(attackTypeLabel, 0, 5);
        gridPane.add(attackTypeCombo, 1, 5);

        Label styleLabel = NodeFXContentFactory.newLabel("Style: ");
        ComboBox<String> styleCombo = getComboBox("attack_avail_hand_type_prop", "attack_hand_type_prop");

        gridPane.add(styleLabel, 0, 6);
        gridPane.add(styleCombo, 1, 6);

        return gridPane;
    }

    /**
     * Called prior to create model to initialise connectors for the node.
     */
    private void initConnectors() {

        // The input's local id matches its display name.
        Connector feature = getModel().addInput("Creature Attack");
        feature.setLocalId("Creature Attack");

        Connector value = getModel().addOutput("Attack damage");
        // Unlike the input, this output's local id differs from its display name, so any lookup by
        // local id must use attack_dmg_lis_prop rather than Attack damage.
        value.setLocalId("attack_dmg_lis_prop");
    }
}
