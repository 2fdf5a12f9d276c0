/*
 * Usage handler "EFFECT_LOG_HANDLER" that writes feature text to the game log as INFO-coloured
 * text under the "Attacks" category. The behavior's own log entry is written once, after the first
 * execution. Each effect's log is written after the effect is applied, subject to the round and
 * clone check below.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

public class LogEntryHandler extends BasicFeatureEffectHandler {


    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "EFFECT_LOG_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
        //Each multiplied effect with clone id 0 or less is treated as normal effect
        if(effectInProgress.isExecutedOnThisRound() || (effectInProgress.getEffect().isMultipleEffect() && effectInProgress.getEffect().getEffectMultiplyingSettings().getCloneId()<=0))
            toLog(effectInProgress.getEffect().getLog());
    }


    private void toLog(String log)
    {
        // Null or empty log text produces no game-log entry.
        if(log!=null && !log.isEmpty())
            app.addToGameLog(new GameLogEntry(GameLogTokenFactory.buildText(log, GameLogColors.INFO),"Attacks"));
    }

    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {
        toLog(inProgress.getBehavior().getLogEntry());
    }


}
