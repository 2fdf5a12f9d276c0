/*
 * Window for editing one effect, with an EffectKit as its content. One constructor opens it in or
 * out of the library. The other opens it for an in-progress feature behaviour: it forces
 * non-library mode and puts that behaviour's name in the title.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.evrenix.jfx.window.JFXDialog;
import com.calsatro.d20.common.AbstractApp;

import javafx.stage.Stage;

public class EffectWorkflowWindow extends AbstractWorkflowEditorWindow{
    private FeatureEffect effect;
    public EffectWorkflowWindow(ObjectUpdateListener[] linteners, FeatureEffect effect, AbstractApp app,boolean inLibrary) {
        super(app,linteners,inLibrary);
        this.effect = effect;
        setTitle("Edit Effect");
    }

    public EffectWorkflowWindow(ObjectUpdateListener[] linteners, FeatureEffect effect, AbstractApp app,FeatureBehaviorInProgress inProgress) {
        super(app,linteners,false);
        this.inProgress=inProgress;
        this.effect = effect;
        setTitle(inProgress.getName()+": edit effect");
    }

    @Override
    protected void initPanels(Stage stage) {
        kit=new EffectKit(linteners, effect, abstractApp,stage,inLibrary);
        stage.setAlwaysOnTop(true);
        // The hiding handler runs whenever the stage hides, including the close at the end of the
        // kit's saveLogic, so the question comes up on a save and on a plain close alike. Only an
        // in-progress edit outside the library asks, and the answer is stored on the in-progress
        // object.
        stage.setOnHiding(event -> {
            if(!inLibrary&&inProgress!=null) {
                boolean over = JFXDialog.confirm(stage,"Override original feature for this casting?");
                inProgress.setOverwriteOrigin(over);
            }
        });
    }


}
