/*
 * Workflow panel that shows one FeatureEffect as a diagram: the effect is kept from construction,
 * and loadDiagram hands it to a FlowDiagramWriter built on the inherited app and flow.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramWriter;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractWorkFlowPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.common.AbstractApp;

/**
 * This class wires up the FlowDiagramWriter to the base abstract workflow panel.
 */
public class EffectEditFlowPanel extends AbstractWorkFlowPanel {

    private FeatureEffect effect;

    public EffectEditFlowPanel(FeatureEffect effect, AbstractApp application){
        super(application);

        this.effect = effect;

    }

    protected void loadDiagram(){

        FlowDiagramWriter writer = new FlowDiagramWriter(app, flow);


        writer.writeEffectToFlow(effect);

    }

}
