/*
 * Builds a special ability workflow node with a checkbox for running on repeated effects and a
 * one-item list showing the ability to run. Double-clicking the list opens a window-modal selector
 * stage seeded with the current ability and settings. Pressing OK replaces the list item and
 * stores both in the data model, which is where the next double-click reads them from. With
 * nothing stored, a placeholder ability named "inert" and default settings are shown but not
 * stored.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content.SpecialAbilitySelectorStage;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.calsatro.d20.common.creature.SpecialAbility;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;

public class SpecialAbilityNodeSkin extends CustomFlowNodeSkin {

    /**
     * Holds the latest selector stage; a new one replaces it on every double-click.
     */
    private SpecialAbilitySelectorStage panel;
    /**
     * Created with the skin, so each createView call reuses this same checkbox instance.
     */
    private CheckBox runForClones = NodeFXContentFactory.newCheckBox();

    public SpecialAbilityNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }// end ctor()

    @Override
    public Pane createView() {
        getModel().addInput("Special Ability").setLocalId("Special Ability");

        getModel().setHeight(150);
        getModel().setWidth(350);

        SpecialAbility selected = (SpecialAbility) getDataModel().getValue("selected_special_abilities_to_run");
        SpecialAbilitiesSettings settings = (SpecialAbilitiesSettings) getDataModel().getValue("selected_special_abilities_settings_to_run");
        if (selected == null) {
            SpecialAbility ability = new SpecialAbility();
            ability.setName("inert");
            selected = ability;

            settings = new SpecialAbilitiesSettings();
        }

        ListView<SpecialAbility> list = new ListView<>();
        list.setPlaceholder(new Label("Empty"));
        list.getItems().addAll(selected);
        list.setEditable(false);

        BorderPane pane = NodeFXContentFactory.newBorderPane();

        // One-element arrays let the click handler replace the shown ability and settings, which a
        // lambda cannot do with plain captured locals.
        final SpecialAbility[] finalSelected = {selected};
        final SpecialAbilitiesSettings[] finalSettings = {settings};
        list.setOnMouseClicked(event -> {
            if (event.getClickCount() >= 2) {
                // The data model is read again on each double-click so that choices confirmed in
                // an earlier editor are used. If nothing is stored yet, the placeholder from this
                // method is kept.
                SpecialAbility stored = (SpecialAbility) getDataModel().getValue("selected_special_abilities_to_run");
                if (stored != null) {
                    finalSelected[0] = stored;
                    finalSettings[0] = (SpecialAbilitiesSettings) getDataModel().getValue("selected_special_abilities_settings_to_run");
                }
                initEditor(finalSelected[0], finalSettings[0], list);
            }
        });

        Label nameLabel = NodeFXContentFactory.newLabel("Run for repeated:");
        // The stored flag must be a Boolean, because the cast unboxes it.
        runForClones.setSelected((boolean) getDataModel().getValue("special_abilities_to_run_cloned_effect"));
        runForClones.setOnAction(event -> getDataModel().addPair("special_abilities_to_run_cloned_effect", runForClones.isSelected()));
        HBox box = new HBox();
        box.getChildren().addAll(nameLabel, runForClones);

        pane.setTop(box);
        pane.setMaxHeight(100);
        pane.setMaxWidth(90);
        pane.setCenter(list);
        return pane;
    }// end createView

    private void initEditor(SpecialAbility selected, SpecialAbilitiesSettings settings, ListView<SpecialAbility> list) {
        panel = new SpecialAbilitySelectorStage(selected, settings);
        panel.initOwner(list.getScene().getWindow());
        panel.initModality(Modality.WINDOW_MODAL);
        // Cancel closes the stage and leaves the list and the data model unchanged.
        panel.setOnCancelAction(event -> panel.close());

        // These holders are separate from the ones in createView, so the OK result reaches later
        // double-clicks only through the data model writes below.
        final SpecialAbility[] finalSelected = {selected};
        final SpecialAbilitiesSettings[] finalSettings = {settings};

        panel.setOnOkAction(event -> {
            finalSelected[0] = panel.getSelected();
            finalSettings[0] = panel.getSettings();
            panel.close();
            list.getItems().clear();
            list.getItems().add(finalSelected[0]);
            getDataModel().addPair("selected_special_abilities_to_run", finalSelected[0]);
            getDataModel().addPair("selected_special_abilities_settings_to_run", finalSettings[0]);
        });

        panel.show();
    }// end initEditor

    public void initConnectors() {
        getModel().addInput("Special Ability").setLocalId("Special Ability");
    }
}// end class SpecialAbilityNodeSkin
