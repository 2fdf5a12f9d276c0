/*
 * Usage handler "CREATURE_STATE_RESOLVER", accepted for every game system, feature type, target
 * and group. Its clearCalculations hook resets the per-round numbers of each creature in the
 * behavior's impact-data map.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;

public class CommonCreatureStateResolver extends BasicFeatureEffectHandler {


    @Override
    public void init(AbstractApp app) {
        super.init(app);

        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        handlerType = FeatureEffectHandler.HandlerType.USAGE;
        key = "CREATURE_STATE_RESOLVER";
    }


    @Override
    public void clearCalculations(FeatureBehaviorInProgress inProgress) {
        // clearRoundDeltas zeroes only the grouped deltas and the HP delta, so save results, rolls
        // and attack entries recorded for each creature remain for later rounds.
        for( CreaturesFeatureImpactData impactData : inProgress.getImpactDataMap().values() )
        {
            impactData.clearRoundDeltas();
        }

    }


}
