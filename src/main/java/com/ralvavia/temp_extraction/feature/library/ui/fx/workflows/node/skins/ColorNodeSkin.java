/*
 * Shows a color picker as a workflow node's content and keeps the chosen color in the node's data
 * model under "Color". The stored value is read first, and a default is written if it is not a
 * Color. Each later pick overwrites it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.ColorPicker;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class ColorNodeSkin extends CustomFlowNodeSkin
{
	public ColorNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		// Adds the "Color" input connector, with a matching local id, before the picker is built.
		getModel().addInput("Color").setLocalId("Color");
		final ColorPicker colorPicker = new ColorPicker();

		final Object color = getDataModel().getValue("Color");
		// Any stored value that is not a Color, not only null, falls to the default branch and
		// gets overwritten.
		if (color != null && color instanceof Color)
			colorPicker.setValue((Color) color);
		else
		{
			// no stored color yet: use a translucent red default and store it
			final Color defaultColor = new Color(0.89, 0.0, 0.0, 0.2);
			colorPicker.setValue(defaultColor);
			getDataModel().addPair("Color", defaultColor);
		}

		// These palette entries only populate the picker's custom-color area; they do not change
		// the selected value.
		colorPicker.getCustomColors().addAll(Color.TRANSPARENT, Color.web("#0096C9"), Color.web("#4fb6d6"), Color.web("#f3622d"), Color.web("#fba71b"), Color.web("#57b757"), Color.web("#41a9c9"), Color.web("#888"), Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.PURPLE, Color.MAGENTA, Color.BLACK);
		// The action fires on each user choice, replacing the stored color with the picker's
		// current value.
		colorPicker.setOnAction(event -> getDataModel().addPair("Color", colorPicker.getValue()));

		BorderPane borderPane = NodeFXContentFactory.newBorderPane();
		borderPane.setCenter(colorPicker);
		return borderPane;
	}
}
