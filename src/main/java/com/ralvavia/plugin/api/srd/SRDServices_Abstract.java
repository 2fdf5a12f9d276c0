/*
 * Base for the services that plugins call, built around one application instance. It returns the
 * app's frame as the anchor component, and it builds sorted rules entries from the app's libraries
 * for each supported category.
 */
package com.ralvavia.plugin.api.srd;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.RulesCategory;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;
import com.calsatro.d20.common.options.D20PreferencesModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SRDServices_Abstract <P extends D20PreferencesModel,A extends AbstractApp<P>> implements SRDServices {

	private final A _app;
	
	public SRDServices_Abstract( A app ) {
		super();
		_app = app;
	}
	
	public final A peekApp(){ return _app; }
	
	@Override
	public final Component accessAnchor() {
		return _app.accessFrame();
	}


	/**
	 * Builds a new list on each call: skill templates for Skills, feature behaviors of type Spell
	 * for Spells, feature triggers of type Trait for Traits, and class templates for Classes. Any
	 * other category throws UnsupportedOperationException. The list is then sorted, and since
	 * every entry shares one category, this sorts it by name.
	 */
	@Override
	public List<SRDRulesEntry> peekRulesEntries(RulesCategory category) {
		List<SRDRulesEntry> entries = new ArrayList<>();
		if( category == RulesCategory.Skills ){
			for( GenericSkillTemplate template : _app.accessBinder_Skill().accessSkills() )
				entries.add(new SRDRulesEntry(category, template.getName()));
		}
		else if( category == RulesCategory.Spells ){
			for( FeatureBehavior featureBehavior : _app.accessFeatureBehaviorLibrary().getFeatureBehaviorList("Spell") )
				entries.add(new SRDRulesEntry(category, featureBehavior.getName()));
		}
		else if( category == RulesCategory.Traits ){
			for( FeatureTrigger trigger : _app.accessFeatureTriggerLibrary().getFeatureTriggers("Trait") )
				entries.add(new SRDRulesEntry(category, trigger.getName()));
		}
		else if( category == RulesCategory.Classes ){
			for( CreatureClassTemplate clazz : _app.accessCreatureClassTemplateLibrary().getCreatureClassTemplates() )
				entries.add(new SRDRulesEntry(category, clazz.accessName()));
		}
		else
			throw new UnsupportedOperationException("Unsupported RulesCategory: "+category);
		
		Collections.sort(entries);
		
		return entries;
	}
}
