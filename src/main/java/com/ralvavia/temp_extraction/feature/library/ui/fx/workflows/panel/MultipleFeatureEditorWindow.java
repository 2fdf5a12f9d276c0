/*
 * Opens several feature behaviours in one window, with one tab per behaviour named after it. Each
 * tab holds the content of its own FeatureBehaviorEditorKit. The size stays at the 1024 by 768
 * default unless set, and is not taken from the application frame.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.d20.common.AbstractApp;

import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

public class MultipleFeatureEditorWindow {
    protected List<FeatureBehavior> currentFeatureBehaviors;
    protected ObjectUpdateListener[] linteners;
    protected AbstractApp abstractApp;
    protected Stage stage=new Stage();

    private List<EditorPanelsKit> editorPanelsKits;
    private String title;
    private Integer width = 1024;
    private Integer height = 768;

    public MultipleFeatureEditorWindow(ObjectUpdateListener[] linteners,List<FeatureBehavior> featureBehavior, AbstractApp app) {
        this.currentFeatureBehaviors = featureBehavior;
        this.abstractApp = app;
        this.linteners=linteners;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Stage build(){
        // Every kit receives the stage created here, which is the one shown and returned. Save in
        // any tab therefore closes the whole window, and only that tab's behaviour is written
        // back.
        final Stage stage = new Stage();
        TabPane tabPane = new TabPane();
        // An empty list gives a window with an empty tab pane.
        for(FeatureBehavior behavior: currentFeatureBehaviors) {
            Tab tab = new Tab(behavior.getName());
            // Kits are built with library mode off, so saving flags every effect of that tab's
            // behaviour for full recalculation. The listeners are told about that behaviour alone.
            tab.setContent(new FeatureBehaviorEditorKit(linteners, behavior, abstractApp, stage,false).build());
            tabPane.getTabs().add(tab);
        }
        Scene scene = new Scene(tabPane, getWidth(), getHeight());
        scene.getStylesheets().add(AbstractWorkflowEditorWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());
        stage.setTitle(title);
        stage.setScene(scene);
        stage.show();
        return stage;
    }



}
