/*
 * Calculate and reapply both hand the effect to the base delta routine and differ only in the
 * reapply flag. Cancel reads the template's per-round delta map, nested as group, then modify
 * target, then modify type. It finds the impacted entry for the cancelled effect's processing id
 * and checks that the rules know its target. It then subtracts that entry's current delta from the
 * stored sum and sets the map back on the template.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Effect handler for the "AC" modify group with any target. On cancel, it takes the cancelled
 * effect's AC delta back out of the template's per-round deltas.
 */
public class ArmorClassBonusHandler extends BasicFeatureEffectHandler {

	/**
	 * Both the modify group this handler claims and the top-level key of AC deltas in the
	 * per-round map.
	 */
	public static final String AC = "AC";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
	    compatibleGameSystems.add("ALL");
	    compatibleFeatureTypes.add("ALL");
	    compatibleModifyTargets.add("ALL");
		compatibleModifyGroups.add(AC);
		key = "ARMOR_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
	    rollDiceForCompatibleEffects(inProgress);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay,
                                 FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
    	impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target,
                          FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
    	// Passes false for the reapply flag, unlike calculateReapply.
    	impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target,
                     FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
    	System.out.println("Pinged the ArmorClassBonusHandler's cancel event..");
    	target.getTemplate().getCreatureTemplateModifiers();

		Map<String, Map<String, Map<String, Integer>>> templateModifiers = target.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound();
		// Set only when the per-round map already holds an AC entry.
		Map<String, Map<String, Integer>> acModifiers = null;

	    if(templateModifiers.containsKey(AC)) {
		    acModifiers = templateModifiers.get(AC);         
	    }

	    // Whatever the usage type of the source, only the effect being cancelled is reversed, by
	    // the signed delta stored for it (a penalty is stored negative).
	    	for(Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
	    		if(entry.getKey() == currentEffectToHandle.getProcessingId()) {
	    	    	String acTarget = entry.getValue().getEffect().getModifyTarget();
	    	    	String acType = entry.getValue().getEffect().getModifyType();
	    	    	// The signed delta this effect last contributed, which is the amount taken
	    	    	// back out.
	    	    	int acValue = entry.getValue().getCurrentEffectDelta();
	    	    	// Stays -1 when the rules call throws, so an unresolvable target is skipped
	    	    	// just like one the rules report with a negative id, and its stored delta is
	    	    	// left as it was.
	    	    	byte idx = -1;
		    	      try {
		    	        idx = (Byte)Rules.getInstance().invokeMethod("Rules.AC.getID", acTarget);
		    	      } catch (Exception e) {
		    	      }
		    	      if (idx < 0) {
		    	    	  continue;
		    	      } else {

		    				// Example: a stored delta of 4 for this target and type, minus this
		    				// effect's delta of 2, leaves 2.
		    				int currentBonus = acModifiers.get(acTarget).get(acType);
		    				acModifiers.get(acTarget).put(acType, currentBonus - acValue);
		    	      }
	    		}
	    	}         

		// The adjusted AC map is put back, and the whole map is passed to the template's setter,
		// so the reversal is recorded through the setter as well as in place.
		templateModifiers.put(AC, acModifiers);
		target.getTemplate().getCreatureTemplateModifiers().setEffectsImpactedDeltaPerRound(templateModifiers);

    }

    
    /**
     * Asks the rules for the members of the "AC" group and returns them as an array; if the lookup
     * throws, the list keeps its empty start and an empty array is returned.
     */
    private String[] getModTargets() {
	      List<String> targets = new ArrayList<>();
	      try {
	        targets = (List<String>)Rules.getInstance().invokeMethod("Rules.ModifyGroupsAndTargets.getGroup", "AC");
	      } catch (Exception e) {
	        lg.error(e);
	      } 
	      return targets.toArray(new String[0]);
    }       

}
