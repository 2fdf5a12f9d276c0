/*
 * Lists the events that can fire a feature effect, each with a display label, and works out which
 * cancel conditions and delay types a given trigger may be combined with. Both compatibility
 * methods return label strings rather than constants, so a label picked from them maps back to a
 * constant through the getEnum of TriggerCancelCondition or TriggerDelayType. The None entry of
 * each companion enum always comes first.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum FeatureEffectTrigger {
    None("None"), OnTarget("On Target"), OnCaster("On Caster"),
    OnStay("On Stay"), OnExit("On Exit"), OnEnter("On Enter"),
    OnCancel("On Cancel");

    private String name;

    FeatureEffectTrigger(String name) {

        this.name = name;

    }

    public String getName() {

        return name;

    }


    /**
     * Adds the On Exit label only for OnStay and OnEnter, so OnStay yields [None, On Exit] while
     * OnCaster yields just [None]; a null trigger throws at the switch.
     */
    public static List<String> compatibleCancelConditions(FeatureEffectTrigger trigger) {

        List<String> cancelConditions = new ArrayList<>();
        cancelConditions.add(TriggerCancelCondition.None.getName());

        switch (trigger)
        {
            case OnStay:
            case OnEnter:
                cancelConditions.add(TriggerCancelCondition.OnExit.getName());
                break;
            default:
                break;
        }

        return cancelConditions;

    }
    /**
     * Order is fixed per trigger: OnTarget gives None, Turn start, Turn end; OnStay lists the two
     * turn entries the other way round; OnCaster puts both round entries before the turn entries;
     * any other trigger offers only None.
     */
    public static List<String> compatibleDelayTypes(FeatureEffectTrigger trigger) {

        List<String> triggerDelayTypes = new ArrayList<>();
        triggerDelayTypes.add(TriggerDelayType.NONE.getName());

        switch (trigger)
        {
            case OnTarget:
                triggerDelayTypes.add(TriggerDelayType.TURN_START.getName());
                triggerDelayTypes.add(TriggerDelayType.TURN_END.getName());
                break;
            case OnStay:
                triggerDelayTypes.add(TriggerDelayType.TURN_END.getName());
                triggerDelayTypes.add(TriggerDelayType.TURN_START.getName());
                break;
            case OnCaster:
                triggerDelayTypes.add(TriggerDelayType.ROUND_START.getName());
                triggerDelayTypes.add(TriggerDelayType.ROUND_END.getName());
                triggerDelayTypes.add(TriggerDelayType.TURN_START.getName());
                triggerDelayTypes.add(TriggerDelayType.TURN_END.getName());
                break;
            default:
                break;
        }

        return triggerDelayTypes;

    }

    public static FeatureEffectTrigger getEnum(String name) {

        for (FeatureEffectTrigger action : FeatureEffectTrigger.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (FeatureEffectTrigger action : FeatureEffectTrigger.values()) {

            vals.add(action.getName());

        }

        return vals;

    }

}
