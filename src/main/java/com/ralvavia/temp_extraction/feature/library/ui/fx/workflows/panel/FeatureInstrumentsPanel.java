/*
 * Instruments panel for the feature editor. build stacks the inherited main and utility tool
 * groups vertically, and saveLogic has the inherited reader copy the current flow back into the
 * feature behaviour. FeatureBehaviorEditorKit calls saveLogic before it stores the notes and
 * description.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.VFlow;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class FeatureInstrumentsPanel extends AbstractFlowInstrumentsPanel {
    private FeatureBehavior featureBehavior;

    public FeatureInstrumentsPanel(EditorPanelsKit parent, VFlow flow, AbstractApp app,FeatureBehavior featureBehavior) {
        super(app,parent,flow);
        this.featureBehavior=featureBehavior;
    }

    @Override
    public Node build() {
        VBox box = new VBox();
        box.getChildren().addAll(mainTools(),utilTools());
        return box;
    }

    @Override
    protected void saveLogic() {
        // In FeatureBehaviorEditorKit this is the same behaviour the flow panel drew, so the
        // edited diagram goes back into the object it came from.
        reader.readFeatureData(featureBehavior,flow);
    }
}
