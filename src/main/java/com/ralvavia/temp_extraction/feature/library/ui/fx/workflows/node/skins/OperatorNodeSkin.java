/*
 * Builds an arithmetic operator workflow node with a "Value" input, a "Value" output and a combo
 * offering +, -, * and /. Each time the view is built, the stored operator is reset to "+" and the
 * stored child result list is replaced with a new empty list, so earlier values are not restored.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class OperatorNodeSkin extends CustomFlowNodeSkin {

    public OperatorNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }// end ctor()

    @Override
    public Pane createView() {
        getModel().addInput("Value").setLocalId("Value");
        getModel().addOutput("Value").setLocalId("Value");

        String[] possible = {"+", "-", "*", "/"};

        ComboBox comboBox = NodeFXContentFactory.newCombo();
        comboBox.getItems().addAll(possible);
        comboBox.valueProperty().addListener((ChangeListener<String>) (ov, old, nev) -> getDataModel().addPair("operator_selected_property", nev));

        // The listener is already attached, so this first selection also stores "+". Later picks
        // store the chosen operator.
        comboBox.getSelectionModel().select(0);

        getDataModel().addPair("operator_selected_property", possible[0]);
        getDataModel().addPair("operator_child_result_array_property", new ArrayList<Double[]>());

        BorderPane pane = NodeFXContentFactory.newBorderPane();
        pane.setCenter(comboBox);
        return pane;
    }
}// end class OperatorNodeSkin
