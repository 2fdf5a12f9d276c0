/*
 * Builds and shows a JavaFX stage that hosts one workflow editor kit. The constructor sizes the
 * window from the application frame. build then has the subclass create the kit and set up the
 * stage through initPanels, puts the kit's node in a scene with the workflow stylesheet and the
 * application look-and-feel, and shows the stage.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.awt.Dimension;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public abstract class AbstractWorkflowEditorWindow{
    protected  FeatureBehaviorInProgress inProgress;
    protected EditorPanelsKit kit;
    /**
     * Listeners are only passed on to the kit a subclass creates; no method in this class calls
     * them.
     */
    protected ObjectUpdateListener[] linteners;
    protected AbstractApp abstractApp;

    public Stage getStage() {
        return stage;
    }

    protected Stage stage=new Stage();
    private String title;
    private Integer width = 1045;
    private Integer height = 690;
    protected boolean inLibrary;

    public AbstractWorkflowEditorWindow(AbstractApp abstractApp, ObjectUpdateListener[] linteners, boolean inLibrary) {
        this.abstractApp = abstractApp;
        this.linteners=linteners;
        this.inLibrary=inLibrary;
        // Any exception here, for instance when the frame cannot be read, leaves the 1045 by 690
        // defaults in place.
        try {
            Dimension tsize = abstractApp.accessFrame().getSize();
            // A 1200 by 800 frame gives height max(720, 600) = 720 and width max(1140, 800) =
            // 1140. A 700 by 500 frame is raised to the floors of 800 by 600.
            height=Math.max((int)(tsize.getHeight()-(tsize.getHeight()*0.1)),600);
            width=Math.max((int)(tsize.getWidth()-(tsize.getWidth()*0.05)),800);
        } catch (Exception e){
            // keep the default size when the frame is not available
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected abstract void initPanels(Stage stage);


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
        final BorderPane editorRootPanel = new BorderPane ();
        // initPanels must assign kit before the next line, or kit.build() throws a
        // NullPointerException. It gets the stage so the subclass can set stage options before the
        // stage is shown.
        initPanels(stage);
        editorRootPanel.setCenter(kit.build());
        Scene scene = new Scene(editorRootPanel, getWidth(), getHeight());
        // The stylesheet must be on the class path: getResource returns null otherwise, and
        // toExternalForm then throws.
        scene.getStylesheets().add(AbstractWorkflowEditorWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());
        JFXLAF.loadCSS(scene);
        stage.setTitle(title);
        stage.setScene(scene);
        stage.show();
        return stage;
    }



}
