/*
 * Builds the rules tab: four tables in a 2x2 grid, with skills and spells on the top row and
 * traits and classes on the bottom row. Each column takes 50% of the width. Each table lists the
 * names that the plugin's services return for its category, and choosing an entry calls searchSRD
 * on the base with that entry's name. The base's services must already be set when this is
 * constructed.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.JFXCommon;
import com.calsatro.d20.common.RulesCategory;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class SRDPluginRulesTabWrap extends TabWrap {

    private final SRDPluginBase _base;

    public SRDPluginRulesTabWrap(SRDPluginBase base) {
        // The tab carries the title Search.
        super("Search");
        _base = base;

        Node skills = buildTable(RulesCategory.Skills);
        GridPane.setRowIndex(skills, 0);
        GridPane.setColumnIndex(skills, 0);

        Node spells = buildTable(RulesCategory.Spells);
        GridPane.setRowIndex(spells, 0);
        GridPane.setColumnIndex(spells, 1);


        Node feats = buildTable(RulesCategory.Traits);
        GridPane.setRowIndex(feats, 1);
        GridPane.setColumnIndex(feats, 0);

        Node classes = buildTable(RulesCategory.Classes);
        GridPane.setRowIndex(classes, 1);
        GridPane.setColumnIndex(classes, 1);

        GridPane gridPane = JFXCommon.style(new GridPane(), "srd-rules-pane");

        // Split Left/Right
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);
        gridPane.getColumnConstraints().addAll(column1, column2);

        gridPane.setHgap(2);
        gridPane.setVgap(2);

        gridPane.getChildren().addAll(skills, spells, feats, classes);
        // The grid goes inside the inherited blocker region, not straight into the tab.
        pokeContent(gridPane);
    }

    /**
     * Fetches the category's entries at build time, so the table does not change if the rules data
     * changes later.
     */
    private Node buildTable(RulesCategory category) {
        List<SRDRulesEntry> entries = _base.peekServices().peekRulesEntries(category);
        return new SRDRulesTableWrap(category, entries, entry -> _base.searchSRD(entry.getName())).peekNode();
    }
}
