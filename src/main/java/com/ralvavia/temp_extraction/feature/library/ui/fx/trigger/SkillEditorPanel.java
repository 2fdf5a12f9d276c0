/*
 * Edits a skill trigger through a form of editable combo boxes plus an HTML description editor.
 * The constructor reads suggestion sets from the feature trigger library and builds a fixed level
 * list. buildPane then creates the controls, fills them with those suggestions and calls loadData
 * to show the trigger's values. saveData writes the controls back into the trigger. Both depend on
 * buildPane having run first, since the control fields stay null until then.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.AutoCompleteComboBoxListener;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.skill.GenericSkillTrigger;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

public class SkillEditorPanel extends FeatureTriggerEditorPanel {
    // General
    private ComboBox<String> name;
    /**
     * Saved as the trigger's source, although its label in the form reads Group.
     */
    private ComboBox<String> source;
    /**
     * Its selected position, not its text, is what saveData stores and loadData restores.
     */
    private ComboBox<String> ability;
    private ComboBox<String> tab;
    private ComboBox<String> product;
    /**
     * Its text must parse as a byte when saved.
     */
    private ComboBox<String> level;

    private HTMLEditor description;

    /**
     * Read once in the constructor and copied into the combo boxes on every buildPane call.
     */
    private Set<String> autocomplete;
    private Set<String> autocompleteS;
    private Set<String> autocompleteT;
    private Set<String> autocompleteP;
    private Set<String> autocompleteL;

    /**
     * Each library query asks only about skill triggers and passes the negation of inLibrary as
     * its flag.
     */
    public SkillEditorPanel(Set<String> availableNames, boolean inLibrary) {
        autocomplete = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerNames("Skill", ! inLibrary);
        autocompleteS = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerSources("Skill", ! inLibrary);
        autocompleteT = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerTabs("Skill", ! inLibrary);
        autocompleteP = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerProducts("Skill", ! inLibrary);

        // Level suggestions are the strings "0" through "29". They appear in the HashSet's
        // iteration order, which is not promised to be numeric.
        autocompleteL = new HashSet<>();
        for(int i = 0;i < 30;i++) {
            autocompleteL.add(String.valueOf(i));
        }
    }

    @Override
    public void saveData(FeatureTrigger trigger) {
        // The cast throws ClassCastException if the trigger is not a GenericSkillTrigger.
        GenericSkillTrigger skill = (GenericSkillTrigger)trigger;

        // Values are trimmed, so a name typed as "  Climb " is stored as "Climb".
        skill.setName(name.getValue().trim());
        skill.setSource(source.getValue().trim());
        skill.setTab(tab.getValue().trim());
        skill.setProduct(product.getValue().trim());
        // Text such as "abc" or "200" makes Byte.valueOf throw NumberFormatException. By then
        // name, source, tab and product are already written, but description and ability are not.
        skill.setLevel(Byte.valueOf(level.getValue()));
        skill.setLongDescription(description.getHtmlText());

        // Pools are synced from the fields set above before the ability is written and syncSkill
        // runs.
        skill.syncPools();

        // The selected index is stored as a byte. With the fallback list, Wisdom gives 4, and no
        // selection gives -1.
        skill.setAbility((byte)ability.getSelectionModel().getSelectedIndex());
        skill.syncSkill();

        // Listeners are told only after every field and both syncs are done.
        this.notifyListeners(trigger);
    }

    @Override
    public void loadData(FeatureTrigger trigger) {
        GenericSkillTrigger skill = (GenericSkillTrigger)trigger;

        skill.getSkill();

        // The controls must already exist, so this works only after buildPane has run.
        this.name.setValue(skill.getName());
        this.source.setValue(skill.getSource());
        this.tab.setValue(skill.getTab());
        this.product.setValue(skill.getProduct());
        this.level.setValue(String.valueOf(skill.getLevel()));
        this.description.setHtmlText(skill.getLongDescription());
        // Selects by position, matching saveData, which stores the index.
        this.ability.getSelectionModel().select(skill.getAbility());
    }

    @Override
    public Pane buildPane(FeatureTrigger trigger) {
        GridPane gridPane = JFXLAF.Pn.Grd.normal();

        BorderPane borderPane = JFXLAF.Pn.borderPane();

        Label nameLabel = JFXLAF.Lbl.Sty.sectionHeader("Name"),
            groupLabel = JFXLAF.Lbl.Sty.sectionHeader("Group"),
            abilityLabel = JFXLAF.Lbl.Sty.sectionHeader("Ability"),
            minLevelLabel = JFXLAF.Lbl.Sty.sectionHeader("Minimum Level"),
            tabLabel = JFXLAF.Lbl.Sty.sectionHeader("Categorize in tab"),
            productLabel = JFXLAF.Lbl.Sty.sectionHeader("Module/product"),
            descriptionLabel = JFXLAF.Lbl.Sty.sectionHeader("Description");

        // Each call creates new controls and replaces the fields, so saveData and loadData act on
        // the most recently built pane.
        name = JFXLAF.Combo.defaultStyle();
        name.setEditable(true);
        name.getItems().addAll(autocomplete);
        new AutoCompleteComboBoxListener<String>(name);

        source = JFXLAF.Combo.defaultStyle();
        source.setEditable(true);
        source.getItems().addAll(autocompleteS);
        new AutoCompleteComboBoxListener<String>(source);

        ability = JFXLAF.Combo.defaultStyle();
        ability.setEditable(true);

        // Fallback names, kept when the Rules lookup below fails.
        String[] abilities = {"Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom", "Charisma"};

        // Any exception from the lookup or from the array cast leaves the fallback list in place.
        try {
            abilities = (String[])Rules.getInstance().getFieldValue("Rules.Ability.FULL_NAMES");
        } catch (Exception e) {
            // keep the default ability names
        }

        ability.getItems().addAll(abilities);
        new AutoCompleteComboBoxListener<String>(ability);

        tab = JFXLAF.Combo.defaultStyle();
        tab.setEditable(true);
        tab.getItems().addAll(autocompleteT);
        new AutoCompleteComboBoxListener<String>(tab);

        product = JFXLAF.Combo.defaultStyle();
        product.setEditable(true);
        product.getItems().addAll(autocompleteP);
        new AutoCompleteComboBoxListener<>(product);

        level = JFXLAF.Combo.defaultStyle();
        level.setEditable(true);
        level.getItems().addAll(autocompleteL);
        new AutoCompleteComboBoxListener<>(level);

        description = new HTMLEditor();
        description.setStyle("-fx-font-family: Arial;-fx-font: 12 Arial;");

        // Add partials
        gridPane.add(nameLabel, 0, 0);
        // Labels go in column 0 and controls in column 1, one row per field: name, group, ability,
        // level, tab, product.
        gridPane.add(name, 1, 0);

        gridPane.add(groupLabel, 0, 1);
        gridPane.add(source, 1, 1);

        gridPane.add(abilityLabel, 0, 2);
        gridPane.add(ability, 1, 2);

        gridPane.add(minLevelLabel, 0, 3);
        gridPane.add(level, 1, 3);

        gridPane.add(tabLabel, 0, 4);
        gridPane.add(tab, 1, 4);

        gridPane.add(productLabel, 0, 5);
        gridPane.add(product, 1, 5);
        
        // The description and its label sit in the border pane's centre, below the grid.
        VBox descriptBox = new VBox();
        descriptBox.getChildren().addAll(descriptionLabel, description);

        borderPane.setTop(gridPane);
        borderPane.setCenter(descriptBox);

        // Load trigger
        loadData(trigger);

        // Returned only after loadData, so the pane opens already showing the trigger's values.
        return borderPane;
    }
}
