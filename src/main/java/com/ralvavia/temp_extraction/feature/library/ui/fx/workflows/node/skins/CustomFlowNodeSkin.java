/*
 * Base class for node skins whose content is built from a per-node data model stored as the
 * VNode's value object. updateView lets the library redraw first, then asks the subclass for a
 * pane through createView and installs it as the node's content. Subflow nodes and nodes without a
 * value object keep the default content. The combo helpers fill the choices from one data-model
 * key, restore the selection from a second key, and write every change back to that second key, so
 * subclasses only have to choose keys.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VFlowModel;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkinBase;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

import org.controlsfx.control.CheckComboBox;

public abstract class CustomFlowNodeSkin extends FXFlowNodeSkinBase
{
	public CustomFlowNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller)
	{
		super(skinFactory, model, controller);
	}

	/**
	 * Subclasses build the node content here and may add connectors first. Returning null keeps
	 * the current content pane.
	 */
	protected abstract Pane createView();

	@Override
	public void updateView()
	{
		super.updateView();
		// Subflow nodes (VFlowModel) get no custom content.
		if (getModel() instanceof VFlowModel)
		{
			return;
		}
		// Without a value object there is no data model, so getDataModel would return null; the
		// view is not built.
		if (getModel().getValueObject().getValue() == null)
		{
			return;
		}

		final Pane view = createView();
		if (view != null)
			getNode().setContentPane(view);
	}

	/**
	 * Casts the node's value object, so it must be a NodeDataModel.
	 */
	protected NodeDataModel getDataModel()
	{
		return (NodeDataModel) getModel().getValueObject().getValue();
	}

	protected ComboBox<String> getComboBox(String availableProperty, String selectedProperty)
	{
		ComboBox<String> comboBox = NodeFXContentFactory.newCombo();
		// Accepts either a String array or an ArrayList of choices. Any other type, or a missing
		// key, leaves the list empty.
		if (getDataModel().getValue(availableProperty) instanceof String[])
			comboBox.getItems().addAll((String[]) getDataModel().getValue(availableProperty));
		else if (getDataModel().getValue(availableProperty) instanceof ArrayList)
			comboBox.getItems().addAll((ArrayList) getDataModel().getValue(availableProperty));

		// The listener is attached before the initial selection, so the selection below is also
		// written back. For example, with no stored value and items [a, b], selectFirst stores "a"
		// under selectedProperty.
		comboBox.valueProperty().addListener((ChangeListener<String>) (observable, oldVal, newVal) -> getDataModel().addPair(selectedProperty, newVal));
		// A null value, or the text "null" in any letter case, counts as nothing selected.
		if (getDataModel().getValue(selectedProperty) != null && !getDataModel().getValueAsString(selectedProperty).equalsIgnoreCase("null"))
			comboBox.getSelectionModel().select((String) getDataModel().getValue(selectedProperty));
		else
			comboBox.getSelectionModel().selectFirst();
		return comboBox;
	}

	protected CheckComboBox<Object> getCheckComboBox(String availableProperty, String selectedProperty)
	{
		CheckComboBox<Object> comboBox = NodeFXContentFactory.newCheckCombo();

		if (getDataModel().getValue(availableProperty) instanceof String[])
			comboBox.getItems().addAll((String[]) getDataModel().getValue(availableProperty));
		else if (getDataModel().getValue(availableProperty) instanceof ArrayList)
			comboBox.getItems().addAll((ArrayList) getDataModel().getValue(availableProperty));


		// The selected key must hold a List, and stored entries that are not among the items are
		// skipped. Checks are restored before the listener is attached, so restoring them does not
		// rewrite the stored list.
		final List<String> currentChecked = (List<String>) getDataModel().getValue(selectedProperty);
		for (int i = 0; i < currentChecked.size(); i++)
		{
			if (comboBox.getItems().contains(currentChecked.get(i)))
				comboBox.getCheckModel().check(currentChecked.get(i));
		}

		// store the checked items whenever the selection changes
		comboBox.getCheckModel().getCheckedIndices().addListener((InvalidationListener) c -> getDataModel().addPair(selectedProperty, new ArrayList<>(comboBox.getCheckModel().getCheckedItems())));
		return comboBox;
	}
}
