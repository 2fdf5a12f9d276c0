/*
 * Builds a feature selector from two filtered tables, one for the source list and one for the
 * target list. This constructor builds each view's node before handing the view to the
 * ListSelector.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

import java.util.List;

public class FeatureListSelector extends ListSelector<Feature> {

    public FeatureListSelector(List<Feature> source, List<Feature> target) {
        super();
        FeatureFilteredListView sourceView = new FeatureFilteredListView(source);
        sourceView.buildNode();
        FeatureFilteredListView targets = new FeatureFilteredListView(target);
        targets.buildNode();
        setSource(sourceView);
        setTarget(targets);
    }

}
