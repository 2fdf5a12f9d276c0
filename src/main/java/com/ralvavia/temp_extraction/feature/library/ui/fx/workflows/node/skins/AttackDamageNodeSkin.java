/*
 * Builds the editable content of an attack-damage workflow node. It shows a dice text field with
 * autocomplete and a check-combo for damage types, laid out in a two-row grid. Each control starts
 * from a value in the node's data model and writes edits back under the same key, so the data
 * model holds the node's settings. The input connector is added before the controls are built.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Set;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.CheckComboBox;

public class AttackDamageNodeSkin extends CustomFlowNodeSkin
{
	public AttackDamageNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		initConnectors();
		Label durationLabel = NodeFXContentFactory.newLabel("Type: ");

		// Choices come from "attack_damage_avail_type". The checked items are restored from
		// "attack_damage_type" and saved back there as a list whenever the checks change.
		CheckComboBox<Object> applyAtBox = getCheckComboBox("attack_damage_avail_type", "attack_damage_type");

		Label diceLabel = NodeFXContentFactory.newLabel("Dice: ");
		diceLabel.setMinWidth(50);

		// Suggestions come from the shared "SCRIPTS_AUTOCOMPLETE" set, and the field starts with
		// the stored dice text. Every change to the text replaces the stored value.
		JFXAutocompleteTextField textField = NodeFXContentFactory.newAutocompleteTextField((Set) getDataModel().getValue("SCRIPTS_AUTOCOMPLETE"), (String) getDataModel().getValue("attack_damage_dice"));
		textField.textProperty().addListener((observable, oldVal, newVal) ->
		{
			getDataModel().addPair("attack_damage_dice", newVal);
		});
		textField.setMinWidth(100);

		GridPane gridPane = NodeFXContentFactory.newGridPane();

		// Row 0 holds the dice entry and row 1 the type selector, with labels in column 0 and
		// controls in column 1.
		gridPane.add(diceLabel, 0, 0);
		gridPane.add(textField, 1, 0);

		gridPane.add(durationLabel, 0, 1);
		gridPane.add(applyAtBox, 1, 1);
		return gridPane;
	}

	private void initConnectors()
	{

		// Adds a single input connector whose type and local id are both "Attack damage".
		Connector duration = getModel().addInput("Attack damage");
		duration.setLocalId("Attack damage");
	}
}
