/*
 * Builds a dual-list picker: two filtered tables side by side, with a column of four move buttons
 * between them that move items from one table's unfiltered list to the other's. Callers set the
 * source and target tables and any header or footer nodes, then call build or peekNode. build lays
 * out the grid, wires the buttons and double-click handlers, and binds each button's disabled
 * state to the tables. The grid is laid out only during build, so header, footer or table setters
 * called afterwards don't show up in the layout.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * T is the item type shared by both tables; items move between them as the same objects, not as
 * copies.
 */
public class ListSelector
        <T> {

    private Node sourceHeader;
    private Node sourceFooter;
    private Node targetHeader;
    private Node targetFooter;

    /**
     * Stays null until build runs; peekNode checks it to decide whether a build is still needed.
     */
    private GridPane gridPane;

    private Button moveToTarget;
    private Button moveToTargetAll;
    private Button moveToSourceAll;
    private Button moveToSource;

    private FilteredTableWrap<T> source;

    private FilteredTableWrap<T> target;

    private VBox verticalButtonBox;

    /**
     * Only the two headers get defaults; the footers stay null, so row 2 of the grid stays empty
     * unless footers are set before build.
     */
    public ListSelector() {

        /*
            DEV: Initialize labels for ease of use
         */
        this.setSourceHeader(JFXLAF.Lbl.Sty.boldHeader("Source")
        );
        this.setTargetHeader(JFXLAF.Lbl.Sty.boldHeader("Selected")
        );
    }

    /**
     * Builds on the first call and returns the same grid after that, so source and target must
     * already be set when this is first called.
     */
    public Node peekNode() {

        if (this.gridPane == null) {
            build();
        }

        return this.gridPane;
    }

    public Node getSourceHeader() {
        return this.sourceHeader;
    }

    public void setSourceHeader(Node node) {
        this.sourceHeader = node;
    }

    public Node getSourceFooter() {
        return this.sourceFooter;
    }

    public void setSourceFooter(Node node) {
        this.sourceFooter = node;
    }

    public Node getTargetHeader() {
        return this.targetHeader;
    }

    public void setTargetHeader(Node node) {
        this.targetHeader = node;
    }

    public Node getTargetFooter() {
        return this.targetFooter;
    }

    public void setTargetFooter(Node node) {
        this.targetFooter = node;
    }

    public FilteredTableWrap<T> getSource() {
        return source;
    }

    public void setSource(FilteredTableWrap<T> source) {
        this.source = source;
    }

    public FilteredTableWrap<T> getTarget() {
        return target;
    }

    public void setTarget(FilteredTableWrap<T> target) {
        this.target = target;
    }

    /**
     * Source and target must be set first, because setEventHandling calls peekTable on both
     * without a null check. Each call creates a new grid and a new set of buttons.
     */
    public Node build() {

        this.gridPane = JFXLAF.Pn.Grd.normal();

        this.verticalButtonBox = createVerticalButtonBox();

        updateView();
        setEventHandling();
        return this.gridPane;
    }

    /**
     * A double-click with the primary button on either table moves that table's selection across.
     * The click count must be exactly 2, so a third rapid click doesn't move again. The items and
     * selection-model listeners rebind the buttons when a table swaps in a new list or model,
     * since the existing bindings still point at the old one.
     */
    private void setEventHandling() {

        this.source.peekTable().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() == MouseButton.PRIMARY) {

                if (event.getClickCount() == 2) {
                    moveToTarget();
                }
            }

        });

        target.peekTable().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                if (event.getClickCount() == 2) {
                    moveToSource();
                }
            }

        });

        source.peekTable().itemsProperty().addListener((InvalidationListener) observable -> {
            bindMoveAllButtonsToDataModel();
        });

        target.peekTable().itemsProperty().addListener((InvalidationListener) observable -> {
            bindMoveAllButtonsToDataModel();
        });

        source.peekTable().selectionModelProperty().addListener((InvalidationListener) observable -> {
            bindMoveButtonsToSelectionModel();
        });

        target.peekTable().selectionModelProperty().addListener((InvalidationListener) observable -> {
            bindMoveButtonsToSelectionModel();
        });

        // Binds to the current lists and selection models now; the listeners above only fire on
        // later replacements.
        bindMoveButtonsToSelectionModel();
        bindMoveAllButtonsToDataModel();

        moveToTarget.setOnAction(event -> moveToTarget());
        moveToTargetAll.setOnAction(event -> moveToTargetAll());
        moveToSource.setOnAction(event -> moveToSource());
        moveToSourceAll.setOnAction(event -> moveToSourceAll());
    }

    private VBox createVerticalButtonBox() {

        // Sets a 5 pixel gap between buttons; fill width lets the stretched buttons all take the
        // box's width.
        VBox box = new VBox(5);
        box.setFillWidth(true);


        this.moveToTarget = new Button(">");
        this.moveToTargetAll = new Button(">>");
        this.moveToSource = new Button("<");
        this.moveToSourceAll = new Button("<<");


        // The buttons must exist before updateButtons styles them, which is why they are created
        // first.
        updateButtons();

        box.getChildren().addAll(moveToTarget, moveToTargetAll, moveToSource, moveToSourceAll);

        return box;

    }

    /**
     * Column 0 holds the source side, column 2 the target side and column 1 the buttons; row 0
     * holds the headers, row 1 the tables and row 2 the footers. Only the table cells are set to
     * grow, so any extra space goes to the two tables.
     */
    private void updateView() {
        /**
         * Lets build it from scratch each time for simplicity
         */
        this.gridPane.getChildren().clear();

        if (this.sourceHeader != null) {
            gridPane.add(this.sourceHeader, 0, 0);
        }

        if (this.targetHeader != null) {
            gridPane.add(this.targetHeader, 2, 0);
        }

        if (this.source != null) {
            gridPane.add(this.source.peekNode(), 0, 1);
            GridPane.setHgrow(this.source.peekNode(), Priority.ALWAYS);
            GridPane.setVgrow(this.source.peekNode(), Priority.ALWAYS);
        }

        if (this.target != null) {
            gridPane.add(this.target.peekNode(), 2, 1);
            GridPane.setHgrow(this.target.peekNode(), Priority.ALWAYS);
            GridPane.setVgrow(this.target.peekNode(), Priority.ALWAYS);
        }

        if (this.sourceFooter != null) {
            gridPane.add(this.sourceFooter, 0, 2);
        }

        if (this.targetFooter != null) {
            gridPane.add(this.targetFooter, 2, 2);
        }

        StackPane stackPane = new StackPane();
        stackPane.setAlignment(Pos.CENTER);
        stackPane.getChildren().add(this.verticalButtonBox);
        StackPane.setAlignment(this.verticalButtonBox, Pos.CENTER);
        // The centered stack sits in row 1, so the buttons stay vertically centered beside the
        // tables as they grow.
        gridPane.add(stackPane, 1, 1);


    }

    private void updateButtons() {

        // Gives each button its own style class, so stylesheets can target each one.
        moveToTarget.getStyleClass().add("move-to-target-button");
        moveToTargetAll.getStyleClass().add("move-to-target-all-button");
        moveToSource.getStyleClass().add("move-to-source-button");
        moveToSourceAll.getStyleClass().add("move-to-source-all-button");

        /**
         * These setMaxWidth statements let the buttons stretch to the width of the box,
         * so all of them share the same width.
         */
        moveToTarget.setMaxWidth(Double.MAX_VALUE);
        moveToTargetAll.setMaxWidth(Double.MAX_VALUE);
        moveToSource.setMaxWidth(Double.MAX_VALUE);
        moveToSourceAll.setMaxWidth(Double.MAX_VALUE);
    }

    /**
     * Each move-all button is disabled while the table it takes from shows no items. Calling bind
     * again replaces the previous binding, which is why the listeners can call this repeatedly.
     */
    private void bindMoveAllButtonsToDataModel() {

        this.moveToTargetAll.disableProperty().bind(Bindings.isEmpty(source.peekTable().getItems()));
        this.moveToSourceAll.disableProperty().bind(Bindings.isEmpty(target.peekTable().getItems()));
    }

    /**
     * Each single-move button is disabled while its own table has nothing selected.
     */
    private void bindMoveButtonsToSelectionModel() {

        this.moveToTarget.disableProperty().bind(Bindings.isEmpty(source.peekTable().getSelectionModel().getSelectedItems()));
        this.moveToSource.disableProperty().bind(Bindings.isEmpty(target.peekTable().getSelectionModel().getSelectedItems()));
    }

    /**
     * Clearing the source selection after the move also disables the > button through its
     * selection binding.
     */
    private void moveToTarget() {
        move(this.source, this.target);

        this.source.peekTable().getSelectionModel().clearSelection();
    }

    /**
     * Example: with source list [a, b, c], the copy keeps a, b and c for the loop while move
     * empties the source and appends them to the target in that order.
     */
    private void moveToTargetAll() {
        /*
         *to avoid concurrent modification
         * we can only prevent if we instantiate a new array list using the values we want
         */

        move(this.source, this.target, new ArrayList(this.source.peekUnfilteredItems()));

        this.source.peekTable().getSelectionModel().clearSelection();
    }

    private void moveToSource() {
        move(this.target, this.source);
        this.target.peekTable().getSelectionModel().clearSelection();
    }

    private void moveToSourceAll() {
        /*
         *to avoid concurrent modification
         * we can only prevent if we instantiate a new array list using the values we want
         */

        move(this.target, this.source, new ArrayList(this.target.peekUnfilteredItems()));

        this.target.peekTable().getSelectionModel().clearSelection();
    }

    /**
     * Takes from viewA and gives to viewB; the selected items are moved in the order the selection
     * model lists them.
     */
    private void move(FilteredTableWrap<T> viewA, FilteredTableWrap<T> viewB) {
        //Make copy of list to avoid concurrent modification
        ArrayList<T> selectedItems = new ArrayList<>(viewA.peekTable().getSelectionModel().getSelectedItems());

        move(viewA, viewB, selectedItems);
    }

    /**
     * Each item is removed from viewA's unfiltered list (the first equal entry) and appended to
     * the end of viewB's. The append happens whether or not the removal found the item. An empty
     * list changes nothing.
     */
    private void move(FilteredTableWrap<T> viewA, FilteredTableWrap<T> viewB, List<T> items) {

        for (T item : items) {
            viewA.peekUnfilteredItems().remove(item);
            viewB.peekUnfilteredItems().add(item);
        }
    }

}
