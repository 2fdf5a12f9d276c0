/*
 * Casts the item to P unchecked, so any Pair is treated as having a String key, which becomes the
 * cell text. When the pair's value is a node and the cell shows a check box, that node becomes the
 * check box's graphic.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements.hardcoded;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * A check box list cell for items that are name/image pairs: the name is the text and the image
 * stands beside the check box. Other items show as text.
 */
public class ImageCheckBoxCell<T, P extends Pair<String, ?>> extends CheckBoxListCell<T> {

    public ImageCheckBoxCell(Callback<T, ObservableValue<Boolean>> getSelectedProperty) {
        super(getSelectedProperty);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells and non-pair items keep what CheckBoxListCell set.
        if (!empty && item instanceof Pair) {
            P pair = (P) item;
            setText(pair.getKey());
            if (pair.getValue() instanceof javafx.scene.Node && getGraphic() instanceof javafx.scene.control.CheckBox) {
                ((javafx.scene.control.CheckBox) getGraphic()).setGraphic((javafx.scene.Node) pair.getValue());
            }
        }
    }
}
