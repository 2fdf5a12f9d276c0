/*
 * The constructor copies the combo's current items and adds a key-released handler. Each key that
 * edits the text refilters the items from that copy, then restores the typed text and caret. Items
 * must therefore be in the combo before the listener is made, or at least by the first handled
 * key.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Narrows an editable combo box's list to the items that start with the typed text, ignoring
 * case, and shows the narrowed list while typing. Clearing the text brings every item back.
 */
public class AutoCompleteComboBoxListener<T> {

    private final ComboBox<T> comboBox;
    /**
     * The full list the filter works from; the combo's own items are overwritten with the matches.
     */
    private final ObservableList<T> allItems;

    public AutoCompleteComboBoxListener(final ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        this.allItems = FXCollections.observableArrayList(comboBox.getItems());
        this.comboBox.setEditable(true);
        this.comboBox.addEventHandler(KeyEvent.KEY_RELEASED, this::handle);
    }

    private void handle(KeyEvent event) {
        KeyCode code = event.getCode();
        if (code == KeyCode.UP || code == KeyCode.DOWN || code == KeyCode.ENTER || code == KeyCode.TAB
                || code == KeyCode.LEFT || code == KeyCode.RIGHT || code == KeyCode.HOME || code == KeyCode.END
                || code.isModifierKey() || event.isShortcutDown()) {
            // moving the caret or selecting (Ctrl+A, Shift+Home) keeps the text and its selection
            return;
        }
        String text = comboBox.getEditor().getText();
        int caret = comboBox.getEditor().getCaretPosition();
        // Filled late only when the combo was empty at construction and has items now.
        if (allItems.isEmpty() && !comboBox.getItems().isEmpty()) {
            allItems.setAll(comboBox.getItems());
        }
        List<T> matches = new ArrayList<>();
        for (T item : allItems) {
            // Example: with items Fighter and Fire, typing fi keeps both and fig keeps only
            // Fighter; items are compared through String.valueOf, and null items never match.
            if (item != null && String.valueOf(item).toLowerCase().startsWith(text.toLowerCase())) {
                matches.add(item);
            }
        }
        comboBox.getItems().setAll(text.isEmpty() ? allItems : matches);
        // The typed text and caret are written back after the item list is replaced.
        comboBox.getEditor().setText(text);
        comboBox.getEditor().positionCaret(caret);
        // The popup opens only when there is text and at least one match; otherwise it is hidden.
        if (!matches.isEmpty() && !text.isEmpty()) {
            comboBox.show();
        } else {
            comboBox.hide();
        }
    }
}
