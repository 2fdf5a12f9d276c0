/*
 * Lets a workflow node pick a duration type from a combo box backed by the node's data model. The
 * node gets one input and one output connector. Choices come from "duration_available_types", and
 * the selection is stored under "duration_type".
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class DurationNodeSkin extends CustomFlowNodeSkin
{
	public DurationNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		initConnectors();
		Label durationLabel = NodeFXContentFactory.newLabel("Type: ");

		// Through the base helper, an unset type is replaced by the first choice and stored at
		// once.
		ComboBox<String> durationType = getComboBox("duration_available_types", "duration_type");

		GridPane gridPane = NodeFXContentFactory.newGridPane();
		gridPane.add(durationLabel, 0, 0);
		gridPane.add(durationType, 1, 0);
		return gridPane;
	}

	private void initConnectors()
	{

		Connector duration = getModel().addInput("Duration");
		duration.setLocalId("Duration");
		// Allows at most one incoming connection on this input.
		duration.setMaxNumberOfConnections(1);

		Connector durationValue = getModel().addOutput("Value");
		// The output's local id, "duration_value", differs from its type label, "Value".
		durationValue.setLocalId("duration_value");

	}

}
