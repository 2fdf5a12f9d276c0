/*
 * Puts two trigger tables, built from the source and target lists, inside a ListSelector. This
 * constructor builds each view's node before setSource and setTarget receive it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.List;

public class FeatureTriggerListSelector extends ListSelector<FeatureTrigger> {

    public FeatureTriggerListSelector(List<FeatureTrigger> source, List<FeatureTrigger> target) {
        super();
        FeatureTriggerFilteredListView sourceView = new FeatureTriggerFilteredListView(source);
        sourceView.buildNode();
        FeatureTriggerFilteredListView targets = new FeatureTriggerFilteredListView(target);
        targets.buildNode();
        setSource(sourceView);
        setTarget(targets);
    }

}
