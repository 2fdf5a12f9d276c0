/*
 * Names the four roll choices an effect can use, None, Primary, Secondary and Attack, each
 * labelled with the same text as its constant, and converts between labels and constants.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum FeatureEffectUseSave {


    None("None"), Primary("Primary"), Secondary("Secondary"), Attack("Attack");

    private String name;

    FeatureEffectUseSave(String name) {

        this.name = name;



    }

    public String getName() {

        return name;

    }


    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (FeatureEffectUseSave action : FeatureEffectUseSave.values()) {

            vals.add(action.getName());

        }

        return vals;

    }
    /**
     * Case-sensitive label match; returns null when nothing matches, including for a null name.
     */
    public static FeatureEffectUseSave getEnum(String name) {

        for (FeatureEffectUseSave action : FeatureEffectUseSave.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

}
