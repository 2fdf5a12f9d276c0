/*
 * Shows the features a node will run, as a list filled from the keys of the
 * "selected_features_to_run" map in the data model, with a "Run for repeated" check box above it.
 * Double-clicking the list opens a window-modal selector stage over the features in the app's
 * behaviour library. OK replaces both the list and the stored map, and Cancel changes nothing. The
 * single input connector turns the check box off or on depending on the title of the node at the
 * other end of a connection.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content.FeaturesToRunSelectorStage;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;

public class FeaturesToRunNodeSkin extends CustomFlowNodeSkin {

    /**
     * Holds the most recent selector stage; a new one is made on each double-click.
     */
    private FeaturesToRunSelectorStage panel;
    /**
     * Created with the object so the connector listener added in initConnectors can reach it.
     */
    private CheckBox runForClones = NodeFXContentFactory.newCheckBox();
    private AbstractApp abstractApp;

    public FeaturesToRunNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {
        initConnectors();

        getModel().setHeight(150.0);
        getModel().setWidth(350.0);

        // Read here and used later by the double-click handler.
        abstractApp = (AbstractApp) getDataModel().getValue("app_link_to_access_libs");

        // The stored value must be a HashMap; another Map type fails this cast.
        Map<Feature, FeatureToRunSettings> selected
                = (HashMap<Feature, FeatureToRunSettings>) getDataModel()
                .getValue("selected_features_to_run");

        ListView<Feature> list = new ListView<>();
        list.setPlaceholder(new Label("Empty"));
        list.getItems().addAll(selected.keySet());
        list.setEditable(false);

        BorderPane pane = NodeFXContentFactory.newBorderPane();

        list.setOnMouseClicked(event -> {
            if (event.getClickCount() >= 2) {
                initEditor(abstractApp.accessFeatureBehaviorLibrary()
                        .getFeaturesList(), (Map<Feature, FeatureToRunSettings>) getDataModel().getValue("selected_features_to_run"), list);
            }
        });

        Label nameLabel = NodeFXContentFactory.newLabel("Run for repeated:");

        // The stored flag is cast to Boolean and unboxed into setSelected.
        runForClones.setSelected((Boolean) getDataModel().getValue("features_to_run_cloned_effect"));

        runForClones.setOnAction(event -> {
            getDataModel().addPair("features_to_run_cloned_effect", runForClones.isSelected());
        });

        HBox box = new HBox();
        box.getChildren().addAll(nameLabel, runForClones);

        pane.setTop(box);
        pane.setMaxHeight(100);
        pane.setMaxWidth(90);
        pane.setCenter(list);
        return pane;
    }

    private void initEditor(List<Feature> avail, Map<Feature, FeatureToRunSettings> selected, ListView<Feature> list) {
        panel = new FeaturesToRunSelectorStage(avail, selected);
        // WINDOW_MODAL blocks input to the window that holds the list until the stage closes.
        panel.initOwner(list.getScene().getWindow());
        panel.initModality(Modality.WINDOW_MODAL);

        panel.setOnCancelAction(event -> panel.close());
        panel.setOnOkAction(event -> {
            // The selection is read before close, then the list is refilled from its keys and the
            // same map is stored in the model.
            Map<Feature, FeatureToRunSettings> settingsMap = panel.getSelected();
            panel.close();
            list.getItems().clear();
            list.getItems().addAll(settingsMap.keySet());
            getDataModel().addPair("selected_features_to_run", settingsMap);
        });
        panel.show();
    }

    public void initConnectors() {
        Connector feature = getModel().addInput("Features to run");
        // Runs on each connection event for this input. If the sender's node is titled "Feature",
        // the check box is disabled; if it has any other title, the check box is enabled again.
        feature.addConnectionEventListener(event -> {
            runForClones.setDisable(event.getSenderConnector().getNode().getTitle().equals("Feature"));
        });
        feature.setLocalId("Features to run");
    }
}
