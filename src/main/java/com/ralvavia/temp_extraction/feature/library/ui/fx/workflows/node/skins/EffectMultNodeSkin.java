/*
 * Builds the settings form of a multiply-effect node: apply type, classes, level stacking,
 * feature-level use, a per-level value and the levels to apply at, in a six-row grid. Each control
 * is seeded from a data-model key and writes back to that key on change. The combo and check-combo
 * controls come from the base helpers, while the check boxes and text field are wired here. The
 * node is sized to 350 by 230 and given one input connector.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.CheckComboBox;

public class EffectMultNodeSkin extends CustomFlowNodeSkin
{

	public EffectMultNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView()
	{
		initConnectors();
		getModel().setHeight(230);
		getModel().setWidth(350);
		Label applyTypeLabel = NodeFXContentFactory.newLabel("Apply Type:");
		Label classLabel = NodeFXContentFactory.newLabel("Classes:");
		Label stackLevelsLabel = NodeFXContentFactory.newLabel("Stack Levels:");
		Label usefeatureLevelLabel = NodeFXContentFactory.newLabel("Use feature level:");
		Label multLabel = NodeFXContentFactory.newLabel("Value Per Level:");
		Label applyAtLevelsLabel = NodeFXContentFactory.newLabel("Apply At Level:");
		CheckComboBox<Object> classesBox = getCheckComboBox("effect_mult_available_classes", "effect_mult_class");
		// Level choices are read from "effect_mult_level_max" like any other choice list, so they
		// must be a String array or an ArrayList. Checked levels are stored as a list under
		// "effect_mult_level_selected".
		CheckComboBox<Object> applyAtBox = getCheckComboBox("effect_mult_level_max", "effect_mult_level_selected");

		// Through the base helper, an unset apply type becomes the first choice and is stored at
		// once.
		ComboBox<String> applyType = getComboBox("effect_mult_available_apply_type", "effect_mult_apply_type");

		CheckBox stack = NodeFXContentFactory.newCheckBox();
		// The key must hold a Boolean; unboxing a missing value throws a NullPointerException.
		stack.setSelected((Boolean) getDataModel().getValue("effect_mult_stack_levels"));
		// The action fires on user toggles, not on the setSelected above, so building the view
		// leaves the stored flag unchanged.
		stack.setOnAction(e ->
		{
			getDataModel().addPair("effect_mult_stack_levels", stack.isSelected());
		});

		CheckBox useFeatureLevel = NodeFXContentFactory.newCheckBox();
		useFeatureLevel.setSelected((Boolean) getDataModel().getValue("effect_mult_use_feature_level"));
		useFeatureLevel.setOnAction(e ->
		{
			getDataModel().addPair("effect_mult_use_feature_level", useFeatureLevel.isSelected());
		});

		TextField dmgMultipler = NodeFXContentFactory.newTextField();
		// The stored value is shown through its string form, so a stored 2 appears as "2". Edits
		// are stored back as text, not as a number.
		String text = String.valueOf(getDataModel().getValue("effect_mult"));
		if (text != null)
			dmgMultipler.setText(text);
		else
			dmgMultipler.setText("0");
		dmgMultipler.textProperty().addListener((observable, oldVal, newVal) ->
		{
			getDataModel().addPair("effect_mult", newVal);
		});

		GridPane gridPane = NodeFXContentFactory.newGridPane();
		// Each row pairs a label in column 0 with its control in column 1, in the order the labels
		// were created.
		gridPane.add(applyTypeLabel, 0, 0);
		gridPane.add(applyType, 1, 0);

		gridPane.add(classLabel, 0, 1);
		gridPane.add(classesBox, 1, 1);

		gridPane.add(stackLevelsLabel, 0, 2);
		gridPane.add(stack, 1, 2);

		gridPane.add(usefeatureLevelLabel, 0, 3);
		gridPane.add(useFeatureLevel, 1, 3);

		gridPane.add(multLabel, 0, 4);
		gridPane.add(dmgMultipler, 1, 4);

		gridPane.add(applyAtLevelsLabel, 0, 5);
		gridPane.add(applyAtBox, 1, 5);
		return gridPane;
	}

	private void initConnectors()
	{
		// Adds a single input whose type and local id are both "Multiply Effect".
		Connector featureConnector = getModel().addInput("Multiply Effect");
		featureConnector.setLocalId("Multiply Effect");
	}
}
