/*
 * Builds the editable form for an effect node on a workflow canvas and binds each control to a key
 * in the node's data model. createView first adds the node's connectors and sizes the model. It
 * then creates labelled controls that read their starting state from the data model and write
 * changes back to it. The trigger, cancel-condition and delay combos are linked: the cancel and
 * delay choices are recomputed from the selected trigger through FeatureEffectTrigger. All
 * controls end up in a two-column grid with labels on the left.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 * Relies on the inherited getModel for the flow node and getDataModel for stored values; every
 * read in createView expects its key to exist and to hold the type it is cast to.
 */
public class EffectNodeSkin extends CustomFlowNodeSkin {

    public EffectNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    /**
     * Create the view for the node. I do everything from building the view to adding any specific data when creating view.
     * We then add event listeners in this same method and feed output updates from these same inputs.
     *
     * @return The fully built Pane we will add to the canvas.
     */
    @Override
    public Pane createView() {
        // Connectors are added to the model before any control is built, so the node's ports exist
        // by the time the view is returned.
        initConnectors();

        // set default height/width for internal skin build.
        getModel().setHeight(300);
        getModel().setWidth(350);

        // The three combos are only created here; buildConnectedCombos fills and binds them, and
        // it needs all three at once because the trigger drives the other two.
        Label triggerLabel = NodeFXContentFactory.newLabel("Trigger");
        ComboBox<String> trigger = NodeFXContentFactory.newCombo();

        Label delayLabel = NodeFXContentFactory.newLabel("Execution delay");
        ComboBox<String> delay = NodeFXContentFactory.newCombo();

        Label cancelLabel = NodeFXContentFactory.newLabel("Cancel Condition");
        ComboBox<String> cancelCondition = NodeFXContentFactory.newCombo();

        buildConnectedCombos(trigger, cancelCondition, delay);

        Label diceLabel = NodeFXContentFactory.newLabel("Roll each time");
        ComboBox rollEachTime = NodeFXContentFactory.newCombo();
        // The choices come from effect_available_rolls through a raw List cast, so their element
        // type is not checked here.
        rollEachTime.getItems().addAll((List) getDataModel().getValue("effect_available_rolls"));

        // effect_roll holds either a Boolean or a stored index. When it is a Boolean, no index has
        // been chosen yet and item 3 is selected, so the choices list needs at least four entries.
        // Otherwise the value is cast to int and used as the index.
        if (!(getDataModel().getValue("effect_roll") instanceof Boolean)) {
            rollEachTime.getSelectionModel().select((int) getDataModel().getValue("effect_roll"));
        } else {
            rollEachTime.getSelectionModel().select(3);
        }

        // The selected index, not the item text, is stored, which is what lets the branch above
        // cast the stored value straight to int on the next build.
        rollEachTime.setOnAction(e -> getDataModel().addPair("effect_roll", rollEachTime.getSelectionModel().getSelectedIndex()));
        rollEachTime.setMinWidth(100);
        rollEachTime.setMaxWidth(200);

        Label healLabel = NodeFXContentFactory.newLabel("Positive/Healing");
        CheckBox heal = NodeFXContentFactory.newCheckBox();
        // The cast unboxes the stored value, so effect_positive and the other checkbox keys must
        // already hold a Boolean, or building the view fails. Each handler stores the new checked
        // state under the same key it was read from.
        heal.setSelected((boolean) getDataModel().getValue("effect_positive"));
        heal.setOnAction(e -> getDataModel().addPair("effect_positive", heal.isSelected()));

        Label applyLabel = NodeFXContentFactory.newLabel("Apply Immediately");
        CheckBox apply = NodeFXContentFactory.newCheckBox();
        apply.setSelected((boolean) getDataModel().getValue("effect_apply_immediately"));
        apply.setOnAction(e -> getDataModel().addPair("effect_apply_immediately", apply.isSelected()));

        Label applyOnSaveLabel = NodeFXContentFactory.newLabel("Apply On Saved");
        CheckBox applyOnSAve = NodeFXContentFactory.newCheckBox();
        applyOnSAve.setSelected((boolean) getDataModel().getValue("effect_apply_on_save_passed"));
        applyOnSAve.setOnAction(e -> getDataModel().addPair("effect_apply_on_save_passed", applyOnSAve.isSelected()));

        Label cancelOnSaveLabel = NodeFXContentFactory.newLabel("Cancel On Saved");
        CheckBox cancelOnSave = NodeFXContentFactory.newCheckBox();
        cancelOnSave.setSelected((boolean) getDataModel().getValue("effect_cancel_on_save_passed"));
        cancelOnSave.setOnAction(e -> getDataModel().addPair("effect_cancel_on_save_passed", cancelOnSave.isSelected()));

        Label targetCasterLabel = NodeFXContentFactory.newLabel("Target caster");
        CheckBox targetCaster = NodeFXContentFactory.newCheckBox();

        Label excludeCasterLabel = NodeFXContentFactory.newLabel("Exclude caster");
        CheckBox excludeCaster = NodeFXContentFactory.newCheckBox();

        // Target caster and exclude caster are independent checkboxes, and nothing here stops both
        // from being ticked.
        targetCaster.setSelected((boolean) getDataModel().getValue("effect_target_caster"));
        targetCaster.setOnAction(e -> getDataModel().addPair("effect_target_caster", targetCaster.isSelected()));

        excludeCaster.setSelected((boolean) getDataModel().getValue("effect_exclude_caster"));
        excludeCaster.setOnAction(e -> getDataModel().addPair("effect_exclude_caster", excludeCaster.isSelected()));

        // Rows 0 to 9 place each label in column 0 and its control in column 1; cancel condition
        // sits above delay, the reverse of their creation order.
        GridPane gridPane = NodeFXContentFactory.newGridPane();
        gridPane.add(triggerLabel, 0, 0);
        gridPane.add(trigger, 1, 0);
        gridPane.add(cancelLabel, 0, 1);
        gridPane.add(cancelCondition, 1, 1);
        gridPane.add(delayLabel, 0, 2);
        gridPane.add(delay, 1, 2);
        gridPane.add(diceLabel, 0, 3);

        gridPane.add(rollEachTime, 1, 3);
        gridPane.add(healLabel, 0, 4);
        gridPane.add(heal, 1, 4);
        gridPane.add(applyLabel, 0, 5);
        gridPane.add(apply, 1, 5);
        gridPane.add(applyOnSaveLabel, 0, 6);
        gridPane.add(applyOnSAve, 1, 6);
        gridPane.add(cancelOnSaveLabel, 0, 7);
        gridPane.add(cancelOnSave, 1, 7);
        gridPane.add(targetCasterLabel, 0, 8);
        gridPane.add(targetCaster, 1, 8);
        gridPane.add(excludeCasterLabel, 0, 9);
        gridPane.add(excludeCaster, 1, 9);

        return gridPane;
    }

    /**
     * Called prior to create view to initialise connectors for the node.
     */
    private void initConnectors() {

        // One input and eight outputs are added, each with a local id equal to its name. Every
        // output except Modify Target is capped at one connection.
        Connector featureConnector = getModel().addInput("Effect");
        featureConnector.setLocalId("Effect");

        Connector effectScript = getModel().addOutput("Execute Script");
        effectScript.setLocalId("Execute Script");
        effectScript.setMaxNumberOfConnections(1);

        Connector toRun = getModel().addOutput("Features to run");
        toRun.setLocalId("Features to run");
        toRun.setMaxNumberOfConnections(1);

        Connector specialAbilities = getModel().addOutput("Special Ability");
        specialAbilities.setLocalId("Special Ability");
        specialAbilities.setMaxNumberOfConnections(1);

        Connector saveType = getModel().addOutput("Save Type");
        saveType.setLocalId("Save Type");
        saveType.setMaxNumberOfConnections(1);

        // No connection limit is set here, so Modify Target keeps the library's default limit.
        Connector modTarget = getModel().addOutput("Modify Target");
        modTarget.setLocalId("Modify Target");

        Connector effectMult = getModel().addOutput("Multiply Effect");
        effectMult.setLocalId("Multiply Effect");
        effectMult.setMaxNumberOfConnections(1);

        Connector effectAction = getModel().addOutput("Status");
        effectAction.setLocalId("Status");
        effectAction.setMaxNumberOfConnections(1);

        Connector logEntry = getModel().addOutput("Log Entry");
        logEntry.setLocalId("Log Entry");
        logEntry.setMaxNumberOfConnections(1);

        Connector description = getModel().addOutput("Description");
        description.setLocalId("Description");
        description.setMaxNumberOfConnections(1);
    }

    /**
     * Restores the stored trigger, cancel condition and delay, fills each combo, and keeps the
     * cancel and delay lists consistent with whichever trigger is selected.
     */
    private void buildConnectedCombos(ComboBox<String> trigger, ComboBox<String> cancel, ComboBox<String> delay) {
        // The trigger string is turned back into a FeatureEffectTrigger to work out which cancel
        // and delay choices are allowed before the user touches anything.
        String initialTrigger = getDataModel().getValueAsString("effect_trigger");
        String initialCancel = getDataModel().getValueAsString("effect_cancel_condition");
        String initialDelay = getDataModel().getValueAsString("effect_delay");

        cancel.getItems().addAll(FeatureEffectTrigger.compatibleCancelConditions(FeatureEffectTrigger.getEnum(initialTrigger)));
        // The stored value is selected before the listener is attached, so restoring it does not
        // write it back to the data model.
        cancel.getSelectionModel().select(initialCancel);
        // The raw ChangeListener cast makes the old and new values plain Objects, which is why the
        // trigger listener casts the new value to String.
        cancel.valueProperty().addListener((ChangeListener) (ov, old, nev) -> {
            getDataModel().addPair("effect_cancel_condition", nev);
        });

        delay.getItems().addAll(FeatureEffectTrigger.compatibleDelayTypes(FeatureEffectTrigger.getEnum(initialTrigger)));
        delay.getSelectionModel().select(initialDelay);
        delay.valueProperty().addListener((ChangeListener) (ov, old, nev) -> {
            getDataModel().addPair("effect_delay", nev);
        });

        trigger.getItems().addAll(FeatureEffectTrigger.listValues());
        trigger.getSelectionModel().select(initialTrigger);
        // A new trigger is stored first; then the cancel and delay lists are rebuilt for it and
        // reset to their first entry. Because those combos' listeners are already attached, the
        // new first entry is written to effect_cancel_condition or effect_delay whenever it
        // differs from the value held before, so a condition that belonged to the old trigger is
        // replaced rather than kept.
        trigger.valueProperty().addListener((ChangeListener) (ov, old, nev) -> {
            getDataModel().addPair("effect_trigger", nev);

            cancel.getItems().clear();
            cancel.getItems().addAll(FeatureEffectTrigger.compatibleCancelConditions(FeatureEffectTrigger.getEnum((String) nev)));
            cancel.getSelectionModel().selectFirst();

            delay.getItems().clear();
            delay.getItems().addAll(FeatureEffectTrigger.compatibleDelayTypes(FeatureEffectTrigger.getEnum((String) nev)));
            delay.getSelectionModel().selectFirst();
        });

    }
}
