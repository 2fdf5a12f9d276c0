/*
 * Builds a save type workflow node with one input and a combo of the available save types. The
 * string "Save Type" is both the input's local id and the data-model key that holds the chosen
 * type.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class SaveTypeNodeSkin
        extends CustomFlowNodeSkin {

    public SaveTypeNodeSkin(FXSkinFactory skinFactory, final VNode model, final VFlow controller) {
        super(skinFactory, model, controller);
    }// end ctor()

    @Override
    public Pane createView() {
        getModel().setWidth(350);
        getModel().addInput("Save Type").setLocalId("Save Type");

        ComboBox<String> saveTypes = NodeFXContentFactory.newCombo();
        saveTypes.getItems().addAll((ArrayList<String>) getDataModel().getValue("effect_available_save_type_property"));
        // The stored type is selected before the listener is attached, so restoring it writes
        // nothing. Only later picks store a new value under "Save Type".
        saveTypes.getSelectionModel().select((String) getDataModel().getValue("Save Type"));
        saveTypes.valueProperty().addListener(
                (ObservableValue<? extends String> ov, String old, String nev) -> {
                    getDataModel().addPair("Save Type", nev);
                });
        BorderPane borderPane = NodeFXContentFactory.newBorderPane();
        borderPane.setCenter(saveTypes);
        return borderPane;
    }
}// end class SaveTypeNodeSkin
