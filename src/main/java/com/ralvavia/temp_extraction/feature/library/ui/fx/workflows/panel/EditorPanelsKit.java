/*
 * Base for the content of an editor window. It holds the listeners, application, stage and library
 * flag it is given, plus panel fields that a subclass fills in initPanels and lays out in build.
 * saveLogic is the subclass's commit step; in the kits shown it ends by closing the stage.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.creature.EditSpecialAbilityViewFX;

import javafx.scene.Node;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;

public abstract class EditorPanelsKit {
    protected AbstractWorkFlowPanel workFlowPanel;
    protected AbstractFlowInstrumentsPanel instrumentsPanel;
    protected ObjectUpdateListener[] listeners;
    protected AbstractApp abstractApp;
    protected HTMLEditor notes;
    protected HTMLEditor description;
    protected EditSpecialAbilityViewFX specialAbilityView;
    protected boolean inLibrary;
    /**
     * This is the window the kit lives in, and saveLogic closes it.
     */
    protected Stage stage;

    public EditorPanelsKit(ObjectUpdateListener[] listeners, AbstractApp app, Stage stage,boolean inLibrary) {
        this.listeners = listeners;
        this.abstractApp=app;
        this.stage=stage;
        this.inLibrary=inLibrary;
    }

    protected abstract void initPanels();


    public abstract void saveLogic();
    public abstract Node build();

}
