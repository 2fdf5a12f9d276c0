/*
 * Edits a dice equation on a workflow node. A text field shows the raw equation, and each edit
 * stores both the raw text and a wrapped form kept under "Value". Adds an input connector named
 * "Value".
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class DiceNodeSkin extends CustomFlowNodeSkin
{

	public DiceNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		getModel().addInput("Value");

		final BorderPane pane = NodeFXContentFactory.newBorderPane();
		final TextField textField = NodeFXContentFactory.newTextField();
		// The field reads "DICE_EQUATION_PROPERTY" and writes the raw text back to it, as well as
		// the wrapped form to "Value".
		textField.setText((String) getDataModel().getValue("DICE_EQUATION_PROPERTY"));
		// The listener is attached after the initial setText, so loading the stored equation
		// leaves "Value" untouched; "Value" only changes on the first edit.
		textField.textProperty().addListener((observable, oldVal, newVal) ->
		{
			// For example, typing "2d6" stores "dice(2d6)" under "Value" and "2d6" under
			// "DICE_EQUATION_PROPERTY". An empty field stores "dice()".
			final String dice = "dice(" + newVal + ")";
			getDataModel().addPair("Value", dice);
			getDataModel().addPair("DICE_EQUATION_PROPERTY", newVal);
		});

		pane.setCenter(textField);
		return pane;
	}

}
