/*
 * Usage handler "POOL_COUNTER" that charges resource pools once a behavior has first executed,
 * unless the spell data asks to skip cost debiting. With child feature data whose settings ask to
 * debit the parent pool, it finds the caster trait's pool equal to the source pool, makes it both
 * source and parent, and debits the feature there. Without child data but with a source pool, it
 * resolves the caster, gives the pool an id if needed, and calls useFeature on the pool fetched by
 * that id. Afterwards an exhausted consumable pool is consumed by the trigger manager or rested.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;

import java.util.UUID;

public class PoolHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "POOL_COUNTER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }



    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress){
        if(!inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting()) {

            // This branch dereferences the source pool and its source link, so a child behavior
            // that debits its parent needs a non-null source pool. A child behavior whose settings
            // do not debit the parent is not charged here.
            if(inProgress.getChildFeatureData()!=null ) {//child data exists

                if(inProgress.getChildFeatureData().getSettings().isDebitParentPool()){//debit the parent pool

                    // The trait's pool matching the source pool becomes both the source and parent
                    // pool.
                    for (Pool pool : app.accessCreature(inProgress.getCasterUIN()).getTemplate().getTraitByName(inProgress.getSourcePool().getSourceLink().getName()).getPools())
                    {
                        // Pools are matched with equals, and the first match wins. If none
                        // matches, the source and parent pools keep their previous values.
                        if (!pool.equals(inProgress.getSourcePool()))
                            continue;
                        inProgress.setSourcePool(pool);
                        inProgress.getChildFeatureData().setParentPool(pool);
                        break;
                    }
                    // The early return only happens when the cost is positive, no charges remain
                    // and the autoStopFeatureUsage preference is on. For example, cost 1 with 0
                    // charges and the preference off still debits.
                    if(inProgress.getBehavior().getFeature().getCost()>0 && inProgress.getSourcePool().getRemainingCharges()<=0 )//if debit from parent pool, force it not allowing to surpass max
                        if(app.accessPreferences().accessBoolean("autoStopFeatureUsage"))
                            return;

                    inProgress.getChildFeatureData().getParentPool().debitPool(inProgress.getBehavior().getFeature());
                    System.out.println("after "+inProgress.getSourcePool().getRemainingCharges() + " "+inProgress.getSourcePool().getId());
                }
            }else if(inProgress.getSourcePool()!=null) {

                AbstractCreatureInPlay caster  = app.accessCreature(inProgress.getCasterUIN());
                // UIN 0 selects the DM creature, which needs the app to be a DM instance for the
                // cast to succeed.
                if(inProgress.getCasterUIN()==0) {
                    caster = ((DM) app).accessDMCreature();
                }
                // Without a caster, the usage is not charged. The UIN and name of every creature
                // in play are printed to standard output instead.
                if(caster==null) {
                    app.getAllCreaturesInPlay().forEach((c)-> System.out.println("UIN: "+((AbstractCreatureInPlay) c).getUIN()+ " name "+ ((AbstractCreatureInPlay) c).getName()));
                    return;
                }
                //If the source pool has no id yet, assign one to it and to the matching pool of the caster
                if(inProgress.getSourcePool().getId()==null) {
                    for (Pool pool : caster.getTemplate().getCreaturePoolContainer().getAllPools()) {
                        if (pool.equals(inProgress.getSourcePool()) && pool.getId() == null) {
                            String uid = UUID.randomUUID().toString();
                            pool.setId(uid);
                            inProgress.getSourcePool().setId(uid);
                        }
                    }
                }
                //Resolve the pool directly by id
                String id = inProgress.getSourcePool().getId();
                if(id!=null        && caster.getTemplate()!=null &&                caster.getTemplate().getCreaturePoolContainer()!=null
                        && caster.getTemplate().getCreaturePoolContainer().directPoolFetch(id)!=null
                )
                {
                    // directPoolFetch yields an Optional, and useFeature runs only when a pool is
                    // present, passing whether the usage is overcast.
                    caster.getTemplate().getCreaturePoolContainer().directPoolFetch(id).ifPresent((pool -> pool.useFeature(inProgress.getBehavior().getFeature(),inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isOvercasting())));
                }

                if(inProgress.getSourcePool().isConsumable() && inProgress.getSourcePool().isExhausted())
                    if(!caster.getTemplate().getFeatureTriggersManager().consumeTrigger(inProgress.getSourcePool().getSourceLink()))//let the trigger manager consume the pool's source if it has consumable info
                        inProgress.getSourcePool().rest();//otherwise rest after all charges are exhausted

            }
        }
    }
}
