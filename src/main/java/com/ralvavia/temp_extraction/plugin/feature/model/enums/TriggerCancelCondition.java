/*
 * Lists the conditions that can cancel a triggered effect and ties each one back to the
 * FeatureEffectTrigger that has the same label.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum TriggerCancelCondition {
    None("None"), OnExit("On Exit"), OnEnter("On Enter");

    private String name;

    TriggerCancelCondition(String name) {

        this.name = name;

    }

    /**
     * True only for OnExit and OnEnter; None is the one condition that reports false.
     */
    public boolean isTemplateTriggered()
    {
        return this.equals(TriggerCancelCondition.OnExit)||this.equals(TriggerCancelCondition
                .OnEnter);
    }
    public FeatureEffectTrigger toTrigger()
    {
        // Looks the trigger up by label, so OnExit maps to FeatureEffectTrigger.OnExit and None to
        // its None; a label change on either side would make this return null.
        return FeatureEffectTrigger.getEnum(name);
    }
    public static TriggerCancelCondition getEnum(String name) {

        for (TriggerCancelCondition action : TriggerCancelCondition.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (TriggerCancelCondition action : TriggerCancelCondition.values()) {

            vals.add(action.getName());

        }

        return vals;

    }

    public String getName() {

        return name;

    }

}
