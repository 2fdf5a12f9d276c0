/*
 * Lists the round and turn boundaries offered as delay choices, plus NONE, each with a display
 * label; FeatureEffectTrigger picks subsets of these labels for each trigger.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum TriggerDelayType {

    ROUND_START("Round start"), ROUND_END("Round end"), TURN_START("Turn start"), TURN_END("Turn end"),
    NONE("None");

    private String name;

    TriggerDelayType(String name) {

        this.name = name;



    }

    /**
     * Returns constants, not labels, in declaration order minus NONE: ROUND_START, ROUND_END,
     * TURN_START, TURN_END.
     */
    public static List<TriggerDelayType> listActiveValues() {

        List<TriggerDelayType> vals = new ArrayList<>();



        for (TriggerDelayType action : TriggerDelayType.values()) {

            vals.add(action);

        }

        // remove(Object) drops NONE by value rather than by index.
        vals.remove(NONE);
        return vals;

    }
    public static TriggerDelayType getEnum(String name) {

        for (TriggerDelayType action : TriggerDelayType.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    /**
     * Unlike listActiveValues this keeps None, as the last label.
     */
    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (TriggerDelayType action : TriggerDelayType.values()) {

            vals.add(action.getName());

        }

        return vals;

    }

    public String getName() {

        return name;

    }

}
