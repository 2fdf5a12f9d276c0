/*
 * Workflow panel that draws one feature behaviour. In loadDiagram it hands the inherited
 * application and flow to a FlowDiagramWriter, which writes the behaviour into that flow.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramWriter;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.d20.common.AbstractApp;

public class FeatureFlowPanel extends AbstractWorkFlowPanel{
    private FeatureBehavior behavior;

    public FeatureFlowPanel(FeatureBehavior featureBehavior, AbstractApp app, boolean isInLibrary) {
        super(app);
        this.behavior=featureBehavior;
    }

    @Override
    protected void loadDiagram() {
        FlowDiagramWriter flowDiagramWriter = new FlowDiagramWriter(app,flow);
        flowDiagramWriter.writeFeatureToFlow(behavior);
    }
}
