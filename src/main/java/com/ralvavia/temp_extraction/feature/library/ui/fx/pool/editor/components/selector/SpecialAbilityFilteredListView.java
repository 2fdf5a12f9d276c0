/*
 * Shows special abilities in a filterable, multi-select table with a name column and a
 * formatted-effect column, with a search field above it, for use as one side of ListSelector.
 * buildNode fills the table from a copy of the unfiltered items and refreshes it whenever that
 * list changes. The whole area is wrapped in a blocker region, which is the node it returns.
 * Filter text is matched against each ability's name and its formatted effect modifiers.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.logging.log4j.Logger;

public class SpecialAbilityFilteredListView extends FilteredTableWrap<SpecialAbility> {

    private static final Logger lg = LoggingManager.getLogger(SpecialAbilityFilteredListView.class);

    /**
     * FXCollections.observableArrayList copies the given list, so later edits to features don't
     * reach this view, and edits here don't reach features.
     */
    public SpecialAbilityFilteredListView(List<SpecialAbility> features) {
        super(FXCollections.observableArrayList(features));
    }

    /**
     * One two-slot list shared by every instance. resolveFilterMatchers refills it and returns it
     * for each ability, so a caller must use the result before the next call.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(2);

    @Override
    protected List<String> resolveFilterMatchers(SpecialAbility t) {
        EffectModifiersFormatter formatter = new EffectModifiersFormatter(t.getEffect().getEffectModifiers());
        if (_matches.get(0) != null) {
            _matches.set(0, t.getName());
        }
        if (_matches.get(1) != null) {
            _matches.set(1, String.valueOf(formatter.formatEffectModifiers(Rules.getInstance().getAbstractApp())));
        }

        return _matches;
    }

    /**
     * Left empty, so this view adds no per-item action of its own; ListSelector handles
     * double-clicks through separate mouse handlers.
     */
    @Override
    protected void trigger(SpecialAbility item) {
        //do nothing
    }

    /**
     * Set in buildNode to the region that wraps the whole view; it is also the node that buildNode
     * returns.
     */
    protected BlockerRegion _blocker;

    @Override
    protected void configureTable(TableView<SpecialAbility> table) {
        ObservableList<TableColumn<SpecialAbility, ?>> columns = table.getColumns();

        TableColumn<SpecialAbility, String> nameCol = new TableColumn<>("Name");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("Name"));

        TableColumn<SpecialAbility, String> effectCol = new TableColumn<>("Effect");
        effectCol.setCellValueFactory(new PropertyValueFactory<>("formattedEffect"));

        columns.addAll(nameCol, effectCol);

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(false);
    }

    @Override
    protected final Node buildNode() {
        // _table and _unfilteredItems are inherited. The table gets its own copy of the items, and
        // the listener below keeps it in step through updateTable().
        _table = new TableView<>();
        _table.setId("special_ability_lib_table");
        _table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        configureTable(this._table);
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));

        // Refresh the table whenever the unfiltered items change
        _unfilteredItems.addListener((ListChangeListener<SpecialAbility>) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });

        _table.sort();

        BorderPane area = new BorderPane(this._table);
        area.setId("special_ability_lib_main_border_panel");

        area.setTop(buildFilterHBox());

        _blocker = new BlockerRegion(area);
        return _blocker;
    }

    /**
     * Places a search icon label in front of the input that buildFilter returns; only the input
     * grows, so it takes the rest of the row's width.
     */
    protected Node buildFilterHBox() {
        HBox filter = new HBox();

        filter.setId("special_ability_lib_filter_hbox");

        Label label = JFXLAF.ImgLabel.search();
        filter.getChildren().add(label);

        label.setId("special_ability_lib_filter_image_label");

        Node filterInput = buildFilter();
        filterInput.setId("special_ability_lib_filter_textwrap");
        filter.getChildren().add(filterInput);
        HBox.setHgrow(filterInput, Priority.ALWAYS);

        return filter;
    }

    @JFXThreadSafe
    private void updateTable(final List<SpecialAbility> abilities) {
        JFXThread.runSafe(() -> {
            peekUnfilteredItems()
                    .setAll(abilities);

            // trigger the filter to update the table
            updateTable();
            // trigger all the invalidation listeners
            notifyInvalidationListeners();
        });
    }


}
