package com.ralvavia.temp_extraction.plugin;

import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Utility methods for merging the effect deltas coming from a feature into a creature's deltas.
 */
public class FeatureCalculationUtils {

    private static Logger lg = LoggingManager.getLogger(FeatureCalculationUtils.class);

    private static List<String> NOT_PERSISTENT_EFFECTS = new ArrayList<>();

    static {
        NOT_PERSISTENT_EFFECTS.add("HP");
    }

    public static void runMergeDeltasInApply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay p) {
        // The merge writes into the map returned here, changing the creature's per-round deltas in
        // place.
        Map<String, Map<String, Map<String, Integer>>> creatureDeltas = p.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound();

        //the effects coming off the feature
        Map<String, Map<String, Map<String, Integer>>> featureDeltas = impactData.getEffectsDeltaFromFeature();

        //do the execution of the impact merge
        mergeFeatureToCreature(creatureDeltas, featureDeltas);

    }

    /**
     * Effects are grouped into Maps. The outer group is modifierGroup. Then modifierTarget and modType. The assumption is
     * char.modGroup.modTarget.modType = dmg
     */
    protected static void mergeFeatureToCreature(Map<String, Map<String, Map<String, Integer>>> allCreatureEffects, Map<String, Map<String, Map<String, Integer>>> newFeatureDelta) {
        //Start at the top. We have modifier groups. Is the group already in the creature deltas?
        for(String modGroup : newFeatureDelta.keySet()){
            // A group the creature lacks is copied over by reference; the creature then holds the
            // same map instance as the feature delta.
            if(allCreatureEffects.containsKey(modGroup)) {
                //next level. Modifier Target. is the target there?
                Map<String, Map<String, Integer>> featureGroup = newFeatureDelta.get(modGroup);
                Map<String, Map<String, Integer>> creatureGroup = allCreatureEffects.get(modGroup);

                // Targets listed in NOT_PERSISTENT_EFFECTS, such as HP, and targets the creature
                // lacks are replaced wholesale by the feature's map, not merged.
                for (String modTarget : featureGroup.keySet()) {
                    //non-persistent targets are replaced by the feature's values
                    if (creatureGroup.containsKey(modTarget) && !NOT_PERSISTENT_EFFECTS.contains(modTarget)) {

                        Map<String, Integer> creature = creatureGroup.get(modTarget);
                        Map<String, Integer> feature = featureGroup.get(modTarget);

                        for (String modType : feature.keySet()) {

                            if (creature.containsKey(modType)) {
                                //Need to check against the Rules, resolve the effect
                                int oldDmg = creature.get(modType);
                                int newDmg = feature.get(modType);
                                // Stacking is decided per modifier type from the rules; the value
                                // is only used when both creature and feature carry the type.
                                boolean stacking = checkStackingForFeature(modType);
                                //the result of resolveEffect should be merged
                                int delta = resolveEffect(modType, oldDmg, newDmg, stacking);
                                creature.put(modType, delta);
                            } else {
                                creature.put(modType, feature.get(modType));
                            }
                        }
                    } else {
                        creatureGroup.put(modTarget, featureGroup.get(modTarget));
                    }
                }
            }else{
                allCreatureEffects.put(modGroup, newFeatureDelta.get(modGroup));
            }
        }
    }

    /**
     * Any failure in the rules lookup is logged, and the type is then treated as stacking.
     */
    public static boolean checkStackingForFeature(String modType){
        try {
            return (boolean) Rules.getInstance().invokeMethod("Rules.ModifyType.isStack", modType);
        }catch(Exception e){
            lg.error(e.getMessage());
        }

        return true;
    }

    /**
     * Unique types go first, then stacking ones are summed: old 2, new 3 gives 5.
     */
    public static int resolveEffect(String modType, int oldDmg, int newDmg, boolean stacking){
        int delta = 0;

        List<String> unique = fetchUnique();

        if(unique.contains(modType)) {
            delta = handleUniqueType(modType, newDmg, oldDmg);
        } else if(stacking) {
            delta = newDmg + oldDmg;
        } else{
            //Not stacking. There are several conditions
            //1) new positive > old positive = delta positive
            //2) new positive = old posit = old
            //3) new negative > old negative = delta negative
            //4) new negative = old negative = old
            //5) new positive = old negative = old neg + new posit
            //6) new negative = old posintie = old posit + new negative
            if( ( (oldDmg >= 0 && newDmg >= 0) && (newDmg > oldDmg)) || ( (oldDmg <= 0 && newDmg < 0) && (newDmg < oldDmg))){
                delta = newDmg;
            }else if( (oldDmg >= 0 && newDmg < 0) || (oldDmg < 0 && newDmg > 0)){
                delta = newDmg + oldDmg;
            }else if(oldDmg == newDmg){
                return newDmg;
            }else{
                delta = oldDmg;
            }
        }

        return delta;
    }

    /**
     * On any failure the list is empty, so no type is handled as unique. The list from
     * Arrays.asList cannot grow.
     */
    public static List<String> fetchUnique(){
        List<String> unique = new ArrayList<>();
        try{
            unique = Arrays.asList((String[])Rules.getInstance().getFieldValue("Rules.ModifyType.UNIQUE"));
        }catch(Exception e){
            lg.error(e.getMessage());
        }

        return unique;
    }

    /**
     * Unique type handling is not implemented; always returns 0.
     */
    public static int handleUniqueType(String modType, Integer impact, Integer existing){
        return 0;
    }


}
