/*
 * Usage handler "SPELL_COUNTER" for "Spell" features that debits a cast spell from the caster's
 * spellcasting capability after the first execution. It acts only when cost debiting is not
 * skipped and the behavior has no source pool, the opposite case of PoolHandler's pool branch.
 * accessSpellcasting picks either the named class's spellcasting or the caster's freeform casting,
 * and debitSpell charges the feature's cost there.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.sengent.common.exception.ObjectNotFoundException;

public class SpellUsageCountHandler extends BasicFeatureEffectHandler
{

	@Override
	public void init(AbstractApp app)
	{
		super.init(app);

		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("Spell");
		compatibleModifyTargets.add("ALL");
		compatibleModifyGroups.add("ALL");
		key = "SPELL_COUNTER";
		handlerType = FeatureEffectHandler.HandlerType.USAGE;
	}


	@Override
	public void afterFirstExecution(FeatureBehaviorInProgress inProgress)
	{
		if(!inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting() && inProgress.getSourcePool()==null) {
			// Features that are not GenericSpell instances pass through without any debit.
			if(inProgress.getBehavior().getFeature() instanceof GenericSpell) {

				final GenericSpell spell = (GenericSpell) inProgress.getBehavior().getFeature();

				try {
					accessSpellcasting(inProgress).debitSpell(spell, inProgress.getBehavior().getFeature().getCost(),null);
				} catch (ObjectNotFoundException onfe) {
					LoggingManager.severe(SpellUsageCountHandler.class, "Failed to debitSpell", onfe);
					return;
				}
			}
		}

	}
	
	
	/**
	 * A null class name or "Freeform" selects freeform casting, and so does a named class the
	 * caster lacks. For example, a spell cast as "Wizard" by a creature without that class is
	 * charged to freeform casting. Only a class the caster actually has supplies its own
	 * spellcasting. The caster is used without a null check.
	 */
	public CreatureCapability_SpellCaster accessSpellcasting(FeatureBehaviorInProgress inProgress) throws ObjectNotFoundException {
    	final String spellcastingClassName = inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().getSpellcastingClassName();
		    	
    	AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
		if (null != spellcastingClassName && !"Freeform".equals(spellcastingClassName)) {
			if(null==caster.getTemplate().getClasses().accessClass(spellcastingClassName)) {//if the caster has no such class return freeform spellcasting
				return caster.getTemplate().getFreeformCasting();
			}

			GenericCreatureClass creatureClass = caster.getTemplate().getClasses().accessClass(spellcastingClassName);

			return creatureClass.getSpellcasting();
		} else {
			return caster.getTemplate().getFreeformCasting();
		}
		
    }

}
