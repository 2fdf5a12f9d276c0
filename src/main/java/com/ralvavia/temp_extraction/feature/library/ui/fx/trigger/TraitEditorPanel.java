/*
 * Edits a trait trigger through editable combo boxes for name, source, level, tab and product,
 * plus an HTML description editor. The constructor gathers suggestion sets from the feature
 * trigger library and a fixed level list. buildPane creates and fills the controls and ends by
 * calling loadData with the trigger. saveData copies the controls back into the trait, syncs its
 * pools and notifies listeners. Both loadData and saveData need buildPane to have run first.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.AutoCompleteComboBoxListener;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.trait.GenericTrait;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

public class TraitEditorPanel extends FeatureTriggerEditorPanel {
    // General
    private ComboBox<String> name;
    /**
     * Holds the text saved as the trait's source.
     */
    private ComboBox<String> source;
    private ComboBox<String> tab;
    private ComboBox<String> product;
    /**
     * Its text must parse as a byte when saved.
     */
    private ComboBox<String> level;

    private HTMLEditor description;

    /**
     * Read once in the constructor and copied into new combo boxes on each buildPane call.
     */
    private Set<String> autocomplete;
    private Set<String> autocompleteS;
    private Set<String> autocompleteT;
    private Set<String> autocompleteP;
    private Set<String> autocompleteL;

    /**
     * Each library query asks only about trait triggers and passes the negation of inLibrary as
     * its flag.
     */
    public TraitEditorPanel(Set<String> availableNames, boolean inLibrary) {
        autocomplete = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerNames("Trait", ! inLibrary);
        autocompleteS = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerSources("Trait", ! inLibrary);
        autocompleteT = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerTabs("Trait", ! inLibrary);
        autocompleteP = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerProducts("Trait", ! inLibrary);

        // Level suggestions are "0" through "29", listed in the HashSet's iteration order rather
        // than a promised numeric one.
        autocompleteL = new HashSet<>();
        for(int i = 0;i < 30;i++) {
            autocompleteL.add(String.valueOf(i));
        }
    }

    @Override
    public void saveData(FeatureTrigger trigger) {
        // The cast throws ClassCastException if the trigger is not a GenericTrait.
        GenericTrait trait = (GenericTrait)trigger;

        // Trimming stores " Elf " as "Elf".
        trait.setName(name.getValue().trim());
        trait.setSource(source.getValue().trim());
        trait.setTab(tab.getValue().trim());
        trait.setProduct(product.getValue().trim());
        // Non-numeric or out-of-byte-range text such as "300" throws NumberFormatException. The
        // four text fields are already written at that point, but the description is not.
        trait.setLevel(Byte.valueOf(level.getValue()));
        trait.setLongDescription(description.getHtmlText());

        // Pools are synced only after every field is set, so they see the new values.
        trait.syncPools();

        // Listeners are told after the trait and its pools are fully updated.
        this.notifyListeners(trigger);
    }

    @Override
    public void loadData(FeatureTrigger trigger) {
        GenericTrait trait = (GenericTrait)trigger;

        // The controls must already exist, so this works only after buildPane.
        this.name.setValue(trait.getName());
        this.source.setValue(trait.getSource());
        this.tab.setValue(trait.getTab());
        this.product.setValue(trait.getProduct());
        this.level.setValue(String.valueOf(trait.getLevel()));
        this.description.setHtmlText(trait.getLongDescription());
    }

    @Override
    public Pane buildPane(FeatureTrigger trigger) {
        GridPane gridPane = JFXLAF.Pn.Grd.normal();

        BorderPane borderPane = JFXLAF.Pn.borderPane();

        Label nameLabel = JFXLAF.Lbl.Sty.sectionHeader("Name"),
            sourceLabel = JFXLAF.Lbl.Sty.sectionHeader("Source"),
            levelLabel = JFXLAF.Lbl.Sty.sectionHeader("Level"),
            tabLabel = JFXLAF.Lbl.Sty.sectionHeader("Categorize in tab"),
            productLabel = JFXLAF.Lbl.Sty.sectionHeader("Module/product"),
            descriptionLabel = JFXLAF.Lbl.Sty.sectionHeader("Description");

        // Each call creates new controls and replaces the fields, so loading and saving act on the
        // latest pane.
        name = JFXLAF.Combo.defaultStyle();
        name.setEditable(true);
        name.getItems().addAll(autocomplete);
        new AutoCompleteComboBoxListener<String>(name);

        source = JFXLAF.Combo.defaultStyle();
        source.setEditable(true);
        source.getItems().addAll(autocompleteS);
        new AutoCompleteComboBoxListener<String>(source);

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
        // Labels go in column 0 and controls in column 1, rows in order: name, source, level, tab,
        // product.
        gridPane.add(name, 1, 0);

        gridPane.add(sourceLabel, 0, 1);
        gridPane.add(source, 1, 1);

        gridPane.add(levelLabel, 0, 2);
        gridPane.add(level, 1, 2);

        gridPane.add(tabLabel, 0, 3);
        gridPane.add(tab, 1, 3);

        gridPane.add(productLabel, 0, 4);
        gridPane.add(product, 1, 4);
        
        // The description and its label fill the border pane's centre, below the grid.
        VBox descriptBox = new VBox();
        descriptBox.getChildren().addAll(descriptionLabel, description);

        borderPane.setTop(gridPane);
        borderPane.setCenter(descriptBox);

        // Load trigger
        loadData(trigger);

        // Returned after loadData, so the pane opens showing the trait's current values.
        return borderPane;
    }
}
