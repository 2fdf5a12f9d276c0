/*
 * Editor content for a single effect: the effect's workflow diagram in the centre with its
 * instrument panel below. On save it flags the effect outside the library, notifies the listeners
 * and closes the window.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect.EffectEditFlowPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect.EffectInstrumentPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.common.AbstractApp;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class EffectKit extends EditorPanelsKit{

    private FeatureEffect effect;
    public EffectKit(ObjectUpdateListener[] listeners, FeatureEffect effect, AbstractApp app, Stage stage,boolean inLibrary) {
        super(listeners, app,stage,inLibrary);
        this.effect = effect;
    }

    @Override
    protected void initPanels() {
        // The workflow panel is created first because the instrument panel is handed its flow.
        workFlowPanel = new EffectEditFlowPanel(effect,abstractApp);
        instrumentsPanel = new EffectInstrumentPanel(this,workFlowPanel.getFlow(),abstractApp,effect);
    }

    @Override
    public void saveLogic(){
        // The effect is marked for full recalculation and as unresolved only when not in the
        // library; library edits leave both flags alone.
        if(!inLibrary) {
            effect.setTotalRecalculationRequired(true);
            effect.setResolved(false);
        }
        // Each listener receives null rather than the effect, and the array must not be null,
        // since a for-each over null throws.
        for(ObjectUpdateListener l: listeners){
            l.changed(null);
        }
        stage.close();
    }

    @Override
    public Node build(){
        // initPanels runs on every build, so each call creates fresh panels.
        initPanels();
        BorderPane borderPane = new BorderPane();
        borderPane.setBottom(instrumentsPanel.build());
        borderPane.setCenter(workFlowPanel.build());
        return borderPane;
    }
}
