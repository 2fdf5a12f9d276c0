/*
 * Table model for the trait chooser; it matches the filter against source and name instead of tab
 * and source.
 */
package com.calsatro.d20.common.creature.view.trait.table;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

public class AddTraitTableModel<T extends FeatureTrigger> extends EditTraitsTableModel<T> {
	@Override
	protected boolean acceptsFilter(FeatureTrigger dataObject, String filter) {
		// Matching is a case-insensitive substring test after trimming, and a blank filter accepts
		// every row; " fire " becomes "FIRE" and matches the name "Fireball".
		filter = filter.trim();
		if(filter.isEmpty())
			return true;
		filter = filter.toUpperCase();

		if( dataObject.getSource().toUpperCase().contains( filter ) )
			return true;

		if( dataObject.getName().toUpperCase().contains( filter ) )
			return true;

		return false;
	}
}
