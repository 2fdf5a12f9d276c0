/*
 * Maps four dice-rolling choices to their display labels and converts between labels and
 * constants; getEnum and listValues work only on the labels, never on the constant names.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum DiceRollSettings {
    once("Roll Once"),
    damage("Roll Damage Each Round"),
    save("Roll Save Each Round"),
    both("Roll All Dice Each Round");

    private String name;

    DiceRollSettings(String name) {

        this.name = name;



    }

    public String getName() {

        return name;

    }

    /**
     * Linear, case-sensitive match on the label; an unmatched or null name returns null.
     */
    public static DiceRollSettings getEnum(String name) {

        for (DiceRollSettings action : DiceRollSettings.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (DiceRollSettings action : DiceRollSettings.values()) {

            vals.add(action.getName());

        }

        return vals;

    }

}
