/*
 * Window for editing one feature behaviour, with FeatureBehaviorEditorKit as its content. The
 * first constructor edits the behaviour it is given, in or out of the library. The second edits
 * the behaviour held by an in-progress object in non-library mode. Both set the title to "Feature:
 * " followed by the name.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.evrenix.jfx.window.JFXDialog;
import com.calsatro.d20.common.AbstractApp;

import javafx.stage.Stage;

public class FeatureEditorWindow extends AbstractWorkflowEditorWindow {

    protected FeatureBehavior currentFeatureBehavior;

    public FeatureEditorWindow(ObjectUpdateListener[] linteners, FeatureBehavior featureBehavior, AbstractApp app,boolean inLibrary) {
        super(app,linteners,inLibrary);
        this.currentFeatureBehavior = featureBehavior;
        setTitle("Feature: " + featureBehavior.getName());
    }

    public FeatureEditorWindow(ObjectUpdateListener[] linteners, FeatureBehaviorInProgress inProgress, AbstractApp app) {
        super(app,linteners,false);
        setTitle("Feature: " + inProgress.getName());
        // The behaviour edited is the one the in-progress object holds, so saved changes land
        // directly on it.
        this.currentFeatureBehavior = inProgress.getBehavior();
        this.inProgress = inProgress;
    }

    @Override
    protected void initPanels(Stage stage) {
        kit = new FeatureBehaviorEditorKit(linteners, currentFeatureBehavior,abstractApp,stage,inLibrary);
        stage.setAlwaysOnTop(true);
        // As in the effect window, this handler fires both on save and on a plain close. Only an
        // in-progress edit outside the library asks whether to override the original, and the
        // answer is stored on that object.
        stage.setOnHiding(event -> {
            if(!inLibrary&&inProgress!=null) {
                boolean over = JFXDialog.confirm(stage,"Override original feature for this casting?");
                inProgress.setOverwriteOrigin(over);
            }
        });
    }

}
