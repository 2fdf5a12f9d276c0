/*
 * Gives a workflow node a single text field bound to the "Description" entry of its data model. It
 * widens the node to 350 and adds a "Description" input connector.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class DescriptionNodeSkin extends CustomFlowNodeSkin
{

	public DescriptionNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		getModel().setWidth(350);
		getModel().addInput("Description").setLocalId("Description");

		final BorderPane pane = NodeFXContentFactory.newBorderPane();
		final TextField textField = NodeFXContentFactory.newTextField();
		// The cast requires the stored value to be a String or absent.
		textField.setText((String) getDataModel().getValue("Description"));
		// Each change to the text, such as a single keystroke, overwrites the stored description.
		textField.textProperty().addListener((observable, oldVal, newVal) -> getDataModel().addPair("Description", newVal));

		pane.setCenter(textField);
		return pane;
	}

}
