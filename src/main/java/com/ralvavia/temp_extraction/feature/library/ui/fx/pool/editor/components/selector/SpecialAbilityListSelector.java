/*
 * Builds a ListSelector over special abilities from two lists. Each list becomes a
 * SpecialAbilityFilteredListView whose buildNode runs before it is set as source or target, so its
 * table exists by the time ListSelector builds.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.calsatro.d20.common.creature.SpecialAbility;

import java.util.List;

public class SpecialAbilityListSelector extends ListSelector<SpecialAbility> {

    public SpecialAbilityListSelector(List<SpecialAbility> source, List<SpecialAbility> target) {
        SpecialAbilityFilteredListView sourcr = new SpecialAbilityFilteredListView(source);
        sourcr.buildNode();
        SpecialAbilityFilteredListView targets = new SpecialAbilityFilteredListView(target);
        targets.buildNode();

        this.setSource(sourcr);
        this.setTarget(targets);
    }
}
