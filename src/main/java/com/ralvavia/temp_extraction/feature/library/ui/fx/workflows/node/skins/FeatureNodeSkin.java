/*
 * Builds the editor view for a feature node. It first adds seven output connectors, then fixes the
 * node size and lays out a seven-row grid of labelled controls. Each control is filled from a
 * data-model key and then writes every user change back to that same key. The Type row lists the
 * triggers stored in the model and stores the chosen one.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class FeatureNodeSkin extends CustomFlowNodeSkin {

    public FeatureNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {

        // Connectors are added before the view is built, on every call to createView.
        initConnectors();

        getModel().setHeight(275.0);
        getModel().setWidth(320.0);

        GridPane gridPane = NodeFXContentFactory.newGridPane();

        Label nameLabel = NodeFXContentFactory.newLabel("Name: ");
        TextField name = NodeFXContentFactory.newTextField();
        // The stored name must be a String or null; any other type fails the cast.
        name.setText((String) getDataModel().getValue("feature_name"));
        // The listener is attached after setText, so filling the field at start does not write the
        // value back to the model.
        name.textProperty().addListener(((observable, oldValue, newValue)
                -> getDataModel().addPair("feature_name", newValue)));
        gridPane.add(nameLabel, 0, 0);
        gridPane.add(name, 1, 0);

        Label pubLabel = NodeFXContentFactory.newLabel("Publisher: ");
        TextField publisher = NodeFXContentFactory.newTextField();

        publisher.setText((String) getDataModel().getValue("feature_publisher"));
        publisher.textProperty().addListener(((observable, oldValue, newValue)
                -> getDataModel().addPair("feature_publisher", newValue)));
        gridPane.add(pubLabel, 0, 1);
        gridPane.add(publisher, 1, 1);

        Label costLabel = NodeFXContentFactory.newLabel("Cost: ");
        TextField cost = NodeFXContentFactory.newTextField();

        // String.valueOf turns a missing value into the text "null", which then shows in the
        // field. Edits are stored as strings even if the original value was a number.
        cost.setText(String.valueOf(getDataModel().getValue("feature_cost")));
        cost.textProperty().addListener(((observable, oldValue, newValue)
                -> getDataModel().addPair("feature_cost", newValue)));
        gridPane.add(costLabel, 0, 2);
        gridPane.add(cost, 1, 2);

        Label levelLabel = NodeFXContentFactory.newLabel("Level: ");
        TextField level = NodeFXContentFactory.newTextField();

        level.setText(String.valueOf(getDataModel().getValue("feature_level")));
        level.textProperty().addListener(((observable, oldValue, newValue)
                -> getDataModel().addPair("feature_level", newValue)));
        gridPane.add(levelLabel, 0, 3);
        gridPane.add(level, 1, 3);

        Label useActionLabel = NodeFXContentFactory.newLabel("Use action word: ");
        CheckBox useActionCheck = NodeFXContentFactory.newCheckBox();

        // Checked when the stored value's text is "1", or "true" ignoring case. Null or any other
        // value leaves the box clear.
        String useActionValue = String.valueOf(getDataModel().getValue("feature_use_action_word"));
        useActionCheck.setSelected("1".equals(useActionValue) || Boolean.valueOf(useActionValue));
        // Stores "1" or "0" as strings, not booleans. The check at the start accepts either form.
        useActionCheck.selectedProperty().addListener(
                new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue
                    ) {
                        if (newValue) {
                            getDataModel().addPair("feature_use_action_word", "1");
                        } else {
                            getDataModel().addPair("feature_use_action_word", "0");
                        }
                    }
                });

        Label actionLabel = NodeFXContentFactory.newLabel("Action word: ");
        TextField action = NodeFXContentFactory.newTextField();

        action.setText(String.valueOf(getDataModel().getValue("feature_action_word")));
        action.textProperty().addListener(((observable, oldValue, newValue)
                -> getDataModel().addPair("feature_action_word", newValue)));

        // The check box goes in row 4 and the action word in row 5, so the Type row below takes
        // row 6.
        gridPane.add(useActionLabel, 0, 4);
        gridPane.add(useActionCheck, 1, 4);
        gridPane.add(actionLabel, 0, 5);
        gridPane.add(action, 1, 5);

        Label featureType = NodeFXContentFactory.newLabel("Type: ");
        ComboBox<String> typeBox = getComboBox();
        gridPane.add(featureType, 0, 6);
        gridPane.add(typeBox, 1, 6);


        return gridPane;
    }

    /**
     * Each output's local id equals its displayed name. Duration, Log Entry and Description are
     * capped at one connection; the others set no limit here.
     */
    private void initConnectors() {
        Connector map = getModel().addOutput("Map Template");
        map.setLocalId("Map Template");

        Connector duration = getModel().addOutput("Duration");
        duration.setLocalId("Duration");
        duration.setMaxNumberOfConnections(1);

        Connector savingThrow = getModel().addOutput("Save / Attack");
        savingThrow.setLocalId("Save / Attack");

        Connector attack = getModel().addOutput("Creature Attack");
        attack.setLocalId("Creature Attack");

        Connector logEntry = getModel().addOutput("Log Entry");
        logEntry.setLocalId("Log Entry");
        logEntry.setMaxNumberOfConnections(1);

        Connector descriptionEntry = getModel().addOutput("Description");
        descriptionEntry.setLocalId("Description");
        descriptionEntry.setMaxNumberOfConnections(1);

        Connector effect = getModel().addOutput("Effect");
        effect.setLocalId("Effect");
    }

    private ComboBox<String> getComboBox() {
        // The trigger list is read from the model on each view build. An element of another type
        // would fail only when the items are read as Strings.
        List<String> possible = (List<String>) getDataModel().getValue("effect_available_triggers");
        ComboBox<String> featureType = NodeFXContentFactory.newCombo();
        featureType.getItems().addAll(possible);
        // The stored selection is applied before the listener is added, so starting up does not
        // write back to the model.
        featureType.getSelectionModel().select((String) getDataModel()
                .getValue("feature_type_property"));
        featureType.valueProperty().addListener((observable, oldValue, newValue) -> {
            getDataModel().addPair("feature_type_property", newValue);
        });
        return featureType;
    }

}
