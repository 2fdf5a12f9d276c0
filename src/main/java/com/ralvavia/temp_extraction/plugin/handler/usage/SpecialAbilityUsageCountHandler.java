/*
 * Usage handler "SPECIAL_ABILITY_COUNTER", limited to the "Special Ability" and "Trait" feature
 * types but open to all systems, targets and groups. Its afterFirstExecution override has an empty
 * body, so no action follows the first execution of those features.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;

public class SpecialAbilityUsageCountHandler extends BasicFeatureEffectHandler
{

	@Override
    public void init(AbstractApp app)
    {
        super.init(app);
        
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("Special Ability");
        compatibleFeatureTypes.add("Trait");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "SPECIAL_ABILITY_COUNTER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }
	
	
	@Override
	public void afterFirstExecution(FeatureBehaviorInProgress inProgress){
	}
	
}
