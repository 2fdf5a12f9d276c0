/*
 * Dialog stage where the user picks which features to run and sets eight "use parent" flags for
 * each chosen feature. A list selector moves features between an available list and a chosen
 * table. Selecting a row in that table drives the checkbox panel: it writes the boxes back into
 * the previous feature's settings and reads the next feature's settings in. Settings live in the
 * map passed to the constructor, which is the same object the caller holds, so defaults created
 * here appear there too. getSelected returns a new map that covers only the features still in the
 * chosen table.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector.FeatureListSelector;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.evrenix.jfx.window.FXOkCancelPanel;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class FeaturesToRunSelectorStage extends Stage {

    /**
     * Starting text of the header label; loading a feature replaces it with the bare feature name,
     * without this prefix.
     */
    public static final String FEATURE_PREFIX = "Feature :";
    /**
     * Initial stage size; build passes it to the Scene, and sizeToScene then fits the stage to its
     * content.
     */
    private final static Integer width = 800;
    private final static Integer height = 400;
    private final TextArea manual;

    private FeatureListSelector listSelector;

    private BorderPane settingsPanel;
    private FXOkCancelPanel okCancelPanel;
    private List<Feature> available;
    /**
     * Settings per feature; entries are added when a feature is loaded or enters the chosen table
     * and are never removed here, so the map can keep features the user later took out.
     */
    private Map<Feature, FeatureToRunSettings> selected;
    private Label featureName;
    private CheckBox useParentCost;
    private CheckBox useParentLevel;
    private CheckBox useParentClassLevel;
    private CheckBox debitParentPool;
    private CheckBox useParentPoolSettings;
    private CheckBox useParentDuration;
    private CheckBox useParentSavingThrow;
    private CheckBox useParentTargets;
    /**
     * Feature whose settings the checkboxes currently show; null until the first load.
     */
    private Feature current;

    public FeaturesToRunSelectorStage(List<Feature> avail, Map<Feature, FeatureToRunSettings> selected) {
        this.available = avail;
        this.selected = selected;
        setHeight(height);
        setWidth(width);
        manual = new TextArea();
        manual.setEditable(false);
        manual.setPrefWidth(100);
        manual.setText("Manual how to use");
        // build registers listeners and selects the first chosen feature, so available, selected
        // and manual must be set before it runs.
        build();
    }

    public void setOnOkAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnOkAction(value);
    }

    public void setOnCancelAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnCancelAction(value);
    }

    public Map<Feature, FeatureToRunSettings> getSelected() {
        if (current != null) {
            saveSettingsForFeature(current);
        }
        // Only chosen features are kept. Example: with settings for A and B, if the user moves B
        // back and adds C, the result maps A and C; C has the default settings created when it was
        // added, and B's entry stays only in the internal map.
        Map<Feature, FeatureToRunSettings> newSelected = new HashMap<>();
        listSelector.getTarget().peekUnfilteredItems().forEach(
                feature -> newSelected.put(feature, selected.get(feature))
        );
        return newSelected;
    }

    public void build() {
        BorderPane borderPane = JFXLAF.Pn.borderPane();
        // Settings are built before the list selector because getListSelector selects the first
        // row, and its listener loads values into checkboxes that must already exist.
        borderPane.setRight(buildSettings());
        borderPane.setCenter(getListSelector());
        // The OK/Cancel panel wraps the layout and becomes the scene root; setOnOkAction and
        // setOnCancelAction forward to it, so they work only after build.
        okCancelPanel = new FXOkCancelPanel(borderPane);
        Scene scene = new Scene(okCancelPanel, getWidth(), getHeight());
        JFXLAF.loadCSS(scene);
        setScene(scene);
        sizeToScene();
    }

    /**
     * Marks the feature as current, gets or creates its settings, and copies each flag into its
     * checkbox.
     */
    private void loadSettingsForFeature(Feature feature) {
            current = feature;
            FeatureToRunSettings settings = getSettings(feature);
            featureName.setText(feature.getFeatureName());
            useParentCost.setSelected(settings.isUseParentCost());
            useParentLevel.setSelected(settings.isUseParentLevel());
            useParentClassLevel.setSelected(settings.isUseParentClassLevel());
            debitParentPool.setSelected(settings.isDebitParentPool());
            useParentPoolSettings.setSelected(settings.isUseParentPoolSettings());
            useParentDuration.setSelected(settings.isUseParentDuration());
            useParentSavingThrow.setSelected(settings.isUseParentSavingThrow());
            useParentTargets.setSelected(settings.isUseParentTargets());
    }

    /**
     * Returns the feature's settings, storing a fresh FeatureToRunSettings in the shared map when
     * none exists yet.
     */
    private FeatureToRunSettings getSettings(Feature feature) {
        FeatureToRunSettings settings;
        if (!selected.containsKey(feature)) {
            settings = new FeatureToRunSettings();
            selected.put(feature, settings);
        } else {
            settings = selected.get(feature);
        }
        return settings;
    }

    private Node getListSelector() {
        // The source list is every available feature not already chosen; removeAll matches map
        // keys by Feature equality.
        List<Feature> difference = new ArrayList<>(available);
        difference.removeAll(selected.keySet());
        listSelector = new FeatureListSelector(
                difference,
                new ArrayList<>(selected.keySet()));
        Node node = listSelector.build();
        // Each feature added to the chosen table gets a settings entry at once, so later saves and
        // getSelected find one.
        listSelector.getTarget().peekTable().getItems().addListener(
                (ListChangeListener) change ->
                        {
                            while (change.next()) {
                                change.getAddedSubList().forEach(
                                        add -> getSettings((Feature) add)
                                );
                            }
                        }
                );
        // On a row change, the old feature's checkboxes are saved before the new one's are loaded;
        // reversing that order would write the new feature's values into the old one.
        listSelector.getTarget().peekTable().getSelectionModel().selectedItemProperty().addListener(
                (ChangeListener) (obs, oldSelection, newSelection) -> {
                    if (oldSelection != null) {
                        saveSettingsForFeature((Feature) oldSelection);
                    }
                    if (newSelection != null) {
                        loadSettingsForFeature((Feature) newSelection);
                    }
                }
        );
        listSelector.getTarget().peekTable().requestFocus();
        // Selecting the first row fires the listener above, so the dialog opens showing the first
        // chosen feature; with an empty table nothing loads and current stays null.
        listSelector.getTarget().peekTable().getSelectionModel().selectFirst();
        return node;
    }

    /**
     * Copies each checkbox into the feature's stored settings; the feature must already have a map
     * entry, which loading or adding it creates.
     */
    private void saveSettingsForFeature(Feature oldSelection) {
        FeatureToRunSettings settings = selected.get(oldSelection);
        settings.setUseParentCost(useParentCost.isSelected());
        settings.setUseParentLevel(useParentLevel.isSelected());
        settings.setUseParentClassLevel(useParentClassLevel.isSelected());
        settings.setDebitParentPool(debitParentPool.isSelected());
        settings.setUseParentPoolSettings(useParentPoolSettings.isSelected());
        settings.setUseParentDuration(useParentDuration.isSelected());
        settings.setUseParentSavingThrow(useParentSavingThrow.isSelected());
        settings.setUseParentTargets(useParentTargets.isSelected());
    }

    protected Parent buildSettings() {
        settingsPanel = JFXLAF.Pn.borderPane();
        settingsPanel.setCenter(initCheckBoxes());
        settingsPanel.setBottom(manual);
        return settingsPanel;
    }


    /**
     * Header in row 0 and the eight flags in rows 1 to 8 of one column; the fields assigned here
     * are the ones the load and save methods read and write.
     */
    private GridPane initCheckBoxes() {
        GridPane gridPane = JFXLAF.Pn.Grd.defaultPadding();

        featureName = JFXLAF.Lbl.Sty.sectionHeader(FEATURE_PREFIX);
        gridPane.add(featureName,0,0);

        useParentCost = JFXLAF.Check.labeled("Use parent cost");
        useParentLevel = JFXLAF.Check.labeled("Use parent spell level");
        useParentClassLevel = JFXLAF.Check.labeled("Use parent class level");
        useParentPoolSettings = JFXLAF.Check.labeled("Use parent pool settings");
        debitParentPool = JFXLAF.Check.labeled("Debit parent pool");
        useParentDuration = JFXLAF.Check.labeled("Use parent duration");
        useParentSavingThrow = JFXLAF.Check.labeled("Use parent saving throw result");
        useParentTargets = JFXLAF.Check.labeled("Use parent targets");

        gridPane.add(useParentCost,0,1);
        gridPane.add(useParentLevel,0,2);
        gridPane.add(useParentClassLevel,0,3);
        gridPane.add(useParentPoolSettings,0,4);
        gridPane.add(debitParentPool,0,5);
        gridPane.add(useParentDuration,0,6);
        gridPane.add(useParentSavingThrow,0,7);
        gridPane.add(useParentTargets,0,8);

        return gridPane;
    }

}
