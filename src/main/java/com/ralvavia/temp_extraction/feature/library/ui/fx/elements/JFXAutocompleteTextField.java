/*
 * Text field that suggests completions from a sorted copy of a string set. On every text change it
 * takes the part of the new text that differs from the old text, and lists the set entries that
 * start with that part in a popup menu. Choosing an entry splices it into the text in place of
 * that part. The text-change listener works out the differing part and where it starts, and hands
 * both to populatePopup. Each menu item's handler later applies those two values to whatever text
 * the field holds when the item is chosen.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.commons.lang.StringUtils;

public class JFXAutocompleteTextField extends TextField {
    private final SortedSet<String> autocomplete;
    private ContextMenu popup;

    public JFXAutocompleteTextField(Set<String> autocomplete, String text) {
        this.autocomplete = new TreeSet<>(autocomplete);
        this.popup = new ContextMenu();
        setText(text);
        // One-element array so the listener lambda can update the captured index, since a plain
        // local would have to be effectively final.
        final int[] diffIndex = {0};
        textProperty().addListener((observable, oldValue, newValue) -> {
            if (getText().length() == 0) {
                popup.hide();
            } else {
                LinkedList<String> searchResult = new LinkedList<>();
                // For old "foo " and new "foo c" this gives searchParam "c" at index 4; a deletion
                // such as "ab" to "a" gives "" at index 1.
                String searchParam = StringUtils.difference(oldValue, newValue);
                diffIndex[0] = StringUtils.indexOfDifference(oldValue,newValue);
                searchResult.addAll(this.autocomplete.subSet(searchParam, searchParam + Character.MAX_VALUE));
                if (autocomplete.size() > 0) {
                    populatePopup(searchResult,searchParam, diffIndex[0]);
                    if (!popup.isShowing()) {
                        popup.show(this, Side.BOTTOM, 0, 0);
                    }
                } else {
                    popup.hide();
                }
            }
        });

        // Any focus change, gained or lost, hides the popup.
        focusedProperty().addListener((observable, oldValue, newValue) -> popup.hide());

    }


    public SortedSet<String> getAutocomplete() {
        return autocomplete;
    }

    /**
     * Builds at most 80 entries, and each entry's action keeps the replacePart and diffIndex
     * captured when the popup was built.
     */
    private void populatePopup(List<String> searchResult, String replacePart, int diffIndex) {
        List<CustomMenuItem> menuItems = new LinkedList<>();
        int maxEntries = 80;
        int count = Math.min(searchResult.size(), maxEntries);
        for (int i = 0; i < count; i++) {
            final String result = searchResult.get(i);
            Label entryLabel = new Label(result);
            CustomMenuItem item = new CustomMenuItem(entryLabel, true);
            item.setOnAction(event -> {
                String text = getText();
                String left = "";
                String right = "";
                // If the whole text equals the typed part (ignoring case), left and right stay
                // empty and the entry replaces the text; otherwise "foo c" with part "c" at 4
                // gives left "foo " and right "".
                if(!text.equalsIgnoreCase(replacePart))
                {
                    left = text.substring(0,diffIndex);
                    // right starts just after the typed part.
                    if(text.length()  > diffIndex + replacePart.length())
                    {
                        right = text.substring(diffIndex + replacePart.length());
                    }
                }

                // An empty part comes from a deletion: left is dropped if the entry already starts
                // with it, otherwise its last space-separated word is dropped if the entry starts
                // with that word, e.g. left "foo ca" and entry "cat" give "foo cat".
                if(replacePart.isEmpty())
                {
                    if(result.toLowerCase().startsWith(left.toLowerCase()))
                    {
                        left = "";
                    }
                    else
                    {
                        int idx = left.lastIndexOf(" ");
                        String match = left.substring(idx+1).toLowerCase();
                        if(result.toLowerCase().startsWith(match))
                        {
                            left = left.substring(0,idx+1);
                        }
                    }
                }

                text = left +  result +right;
                setText(text);
                positionCaret(text.length());
                popup.hide();
            });
            menuItems.add(item);
        }
        // Old items are replaced wholesale, so the popup shows only the latest search.
        popup.getItems().clear();
        popup.getItems().addAll(menuItems);

    }

}
