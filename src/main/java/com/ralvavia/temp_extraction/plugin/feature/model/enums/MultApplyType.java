/*
 * Two modes, Repeat and Multiply, labelled with their own names; listValues gives the labels in
 * declaration order and getEnum turns one back into a constant.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum MultApplyType {
    Repeat("Repeat"), Multiply("Multiply");

    private String name;

    MultApplyType(String name) {

        this.name = name;



    }

    public String getName() {

        return name;

    }

    /**
     * Returns null for any text that is not exactly one of the two labels.
     */
    public static MultApplyType getEnum(String name) {

        for (MultApplyType action : MultApplyType.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (MultApplyType action : MultApplyType.values()) {

            vals.add(action.getName());

        }

        return vals;

    }

}
