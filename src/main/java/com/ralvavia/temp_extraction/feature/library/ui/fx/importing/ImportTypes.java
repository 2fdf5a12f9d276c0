/*
 * Names the four merge methods an import can use, each with a display label; listValues gives the
 * labels in declaration order and getEnum maps a label back to its constant, returning null when
 * no label matches exactly.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import java.util.ArrayList;
import java.util.List;

public enum ImportTypes {
    MergeAll("Merge all"),
    MergeEnabled("Merge enabled"),
    PreserveEnabled("Preserve existing enabled"),
    PreserveDisabled("Preserve existing disabled");

    private String name;

    private ImportTypes(String name) {
        this.name = name;
    }

    public static List<String> listValues() {
        List<String> vals = new ArrayList<>();
        for (ImportTypes action : ImportTypes.values()) {
            vals.add(action.getName());
        }
        return vals;
    }

    /**
     * Compares against the display label, not the constant name, and is case-sensitive.
     */
    public static ImportTypes getEnum(String name) {
        for (ImportTypes action : ImportTypes.values()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    public String getName() {
        return this.name;
    }
}
