/*
 * Dialog stage for editing one special ability and its settings. A Swing-built SpecialAbilityPanel
 * is embedded through a SwingNode in the centre, with read-only instructions on the right, all
 * inside an OK/Cancel panel. The ability and settings given to the constructor are packed into a
 * SpecialAbilitiesData that seeds the panel. After editing, getSelected returns the panel's
 * ability renamed from its effect modifiers. getSettings returns the same settings object that was
 * passed in, with all eight flags set to true.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector.SpecialAbilityListSelector;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.SpecialAbilityPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.evrenix.jfx.window.FXOkCancelPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;

import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingNode;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class SpecialAbilitySelectorStage extends Stage {

    public static final String EFFECT_PREFIX = "Overrides :";
    private final static Integer width = 800;
    private final static Integer height = 600;
    private final TextArea manual;

    private SpecialAbilityListSelector listSelector;

    private BorderPane settingsPanel;
    private FXOkCancelPanel okCancelPanel;
    private List<SpecialAbility> available;
    /**
     * Ability given to the constructor; when null, build leaves the ability unset in the panel
     * data.
     */
    private SpecialAbility selected;
    /**
     * Settings given to the constructor and returned by getSettings; when null, build leaves them
     * unset in the panel data.
     */
    private SpecialAbilitiesSettings selectedSettings;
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
     * Last ability read back from the panel, refreshed by both getSelected and getSettings.
     */
    private SpecialAbility current;
    /**
     * Embedded editor that owns the ability returned by getSelected and getSettings.
     */
    private SpecialAbilityPanel saPanel;

    public SpecialAbilitySelectorStage(SpecialAbility selected, SpecialAbilitiesSettings settings) {
        this.selected = selected;
        this.selectedSettings = settings;
        this.available = new ArrayList<>();
        setHeight(height+20);
        setWidth(width);
        manual = new TextArea();
        manual.setEditable(false);
        manual.setPrefWidth(200);
        manual.setPrefHeight(200);
        // Static instructions; the area is read-only and nothing in this class updates the text.
        manual.setText("Click the effect line to edit the\neffect. Use the Overrides to link\nthe Feature System to this Special\nEffect.\n\nTo Save the Effect, you will need\nclick the green OK after editing\nthe Effect.\n\nNote: Effects numbers are not \ncurrently scriptable.");
        // build reads selected and selectedSettings, so both must be assigned before this call.
        build();
    }

    public void setOnOkAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnOkAction(value);
    }

    public void setOnCancelAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnCancelAction(value);
    }

    /**
     * Works on the panel's copy of the ability, which holds the edits and must have an effect.
     * Its name is replaced with the formatted effect modifiers. current is overwritten with it.
     */
    public SpecialAbility getSelected() {
        // Reads the panel again on each call, so each call picks up the latest edits and rebuilds
        // the name from them.
        current=saPanel.getSpecialAbility();
        EffectModifiersFormatter formatter = new EffectModifiersFormatter(current.getEffect().getEffectModifiers());
        current.setName(formatter.formatEffectModifiers(Rules.getInstance().getAbstractApp()));
        return current;
    }

    /**
     * Returns the constructor's settings object itself after saveSettingsForAbility sets its
     * flags, so the caller also sees the change in the object it passed in.
     */
    public SpecialAbilitiesSettings getSettings() {
        saveSettingsForAbility();
        return selectedSettings;
    }

    public void build() {
        BorderPane borderPane = JFXLAF.Pn.borderPane();

        SpecialAbilitiesData data = new SpecialAbilitiesData();
        // Each part is added to the data only when given, so the panel can open with an ability,
        // with settings, with both or with neither.
        if(selected!=null) {
            data.setSpecialAbilities(selected);
        }
        if(selectedSettings!=null) {
            data.setSpecialAbilitiesSettings(selectedSettings);
        }

        // The panel gets the app instance from the Rules singleton, the same instance getSelected
        // uses to format the name.
        saPanel = new SpecialAbilityPanel(Rules.getInstance().getAbstractApp(),data);
        // buildNode returns the Swing UI wrapped in a SwingNode; the StackPane hosts it as the
        // centre region.
        SwingNode node = saPanel.buildNode();
        StackPane pane = new StackPane();
        pane.getChildren().add(node);

        borderPane.setRight(buildSettings());
        borderPane.setCenter(pane);
        // The OK/Cancel panel becomes the scene root; the action setters above forward to it, so
        // they work only after build.
        okCancelPanel = new FXOkCancelPanel(borderPane);
        Scene scene = new Scene(okCancelPanel, getWidth(), getHeight());
        JFXLAF.loadCSS(scene);
        setScene(scene);
        sizeToScene();
    }

    private void loadSettings(SpecialAbilitiesSettings settings) {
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
     * Sets all eight flags on the stored settings object to true, then re-reads the ability from
     * the panel into current.
     */
    private void saveSettingsForAbility() {
        SpecialAbilitiesSettings settings = selectedSettings;
        settings.setUseParentCost(true);
        settings.setUseParentLevel(true);
        settings.setUseParentClassLevel(true);
        settings.setDebitParentPool(true);
        settings.setUseParentPoolSettings(true);
        settings.setUseParentDuration(true);
        settings.setUseParentSavingThrow(true);
        settings.setUseParentTargets(true);
        current = saPanel.getSpecialAbility();
    }

    /**
     * The right column holds only the instructions, placed at the top of its border pane.
     */
    protected Parent buildSettings() {
        settingsPanel = JFXLAF.Pn.borderPane();
        settingsPanel.setTop(manual);
        return settingsPanel;
    }


    private GridPane initCheckBoxes() {
        GridPane gridPane = JFXLAF.Pn.Grd.defaultPadding();

        featureName = JFXLAF.Lbl.Sty.sectionHeader(EFFECT_PREFIX);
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
