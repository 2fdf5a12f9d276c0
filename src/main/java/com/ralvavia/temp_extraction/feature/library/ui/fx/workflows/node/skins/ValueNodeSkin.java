/*
 * Skin of a value node: it adds one input connector and a text field with script-name suggestions
 * that writes every edit back under "Value".
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Set;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

/**
 * Skin for a value node: one "Value" input and a field for a number or an expression, stored
 * under "Value", with the library's script names as suggestions.
 */
public class ValueNodeSkin extends CustomFlowNodeSkin
{

	public ValueNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		// The input is given the local id "Value", and the view is built on top of it.
		getModel().addInput("Value").setLocalId("Value");

		final BorderPane pane = NodeFXContentFactory.newBorderPane();
		// Suggestions come from the node's script name set, and a missing set gives none. The
		// field starts with the stored value.
		final JFXAutocompleteTextField textField = NodeFXContentFactory.newAutocompleteTextField((Set) getDataModel().getValue("SCRIPTS_AUTOCOMPLETE"), (String) getDataModel().getValue("Value"));
		// Every text change is written back immediately, so the model always holds the field's
		// current text.
		textField.textProperty().addListener((observable, oldVal, newVal) -> getDataModel().addPair("Value", newVal));

		pane.setCenter(textField);
		return pane;
	}

}
