/*
 * Editor content for a feature behaviour: a vertical split with Description and Notes HTML editors
 * in a tab pane above the behaviour's flow diagram and instruments panel, and a Save button below.
 * initPanels creates every panel from the behaviour, and build lays them out. saveLogic writes the
 * diagram and both texts back into the behaviour, flags its effects outside the library, notifies
 * the listeners and closes the stage.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;

public class FeatureBehaviorEditorKit extends EditorPanelsKit{
    private TabPane tabs;
    private BorderPane borderPane;
    private FeatureBehavior currentFeatureBehavior;
    private FlowWizardPanel wizardPane;

    public FeatureBehaviorEditorKit(ObjectUpdateListener[] linteners, FeatureBehavior featureBehavior, AbstractApp app, Stage stage,boolean inLibrary) {
        super(linteners,app,stage,inLibrary);
        this.currentFeatureBehavior=featureBehavior;
    }

    @Override
    protected void initPanels() {
        workFlowPanel = new FeatureFlowPanel(currentFeatureBehavior,abstractApp,false);

        // The instruments panel receives this kit and the flow panel's flow, so the flow panel
        // must be created first.
        instrumentsPanel = new FeatureInstrumentsPanel(this, workFlowPanel.getFlow(),abstractApp,currentFeatureBehavior);

        notes = new HTMLEditor();
        notes.setStyle("-fx-font-family: Arial;-fx-font: 12 Arial;");
        // Both editors start from the behaviour's current notes and description HTML.
        notes.setHtmlText(currentFeatureBehavior.getFeatureUsage().getNotes());
        description = new HTMLEditor();
        description.setStyle("-fx-font-family: Arial;-fx-font: 12 Arial;");
        description.setHtmlText(currentFeatureBehavior.getFeatureUsage().getDescription());
        wizardPane = new FlowWizardPanel(currentFeatureBehavior,abstractApp,false);
    }

    @Override
    public void saveLogic(){
        // The instruments panel copies the diagram into the behaviour first, so listeners notified
        // below see the diagram, notes and description all updated.
        instrumentsPanel.saveLogic();
        currentFeatureBehavior.getFeatureUsage().setNotes(notes.getHtmlText());
        currentFeatureBehavior.getFeatureUsage().setDescription(description.getHtmlText());
        // Outside the library every effect of the behaviour is marked for full recalculation and
        // as unresolved; library edits skip this.
        if(!inLibrary){
            for(FeatureEffect feig:currentFeatureBehavior.getFeatureEffects()){
                feig.setTotalRecalculationRequired(true);
                feig.setResolved(false);
            }
        }
            // Each listener receives the edited behaviour object itself.
            for(ObjectUpdateListener l: listeners){
            l.changed(currentFeatureBehavior);
        }
        stage.close();
    }
    public Button buildSaveButton() {
        Button button = JFXLAF.Bttn.icon("common");
        button.setText("   Save   ");
        button.setId("feature_lib_del_button");
        // Clicking runs saveLogic, which also closes the window, so the button ends the edit.
        button.setOnAction(event -> saveLogic());
        return button;
    }


    @Override
    public Node build() {
        // initPanels runs on each build, so the editors and diagram are rebuilt from the
        // behaviour's current state every time.
        initPanels();
        borderPane = new BorderPane();
        borderPane.setId("feature_lib_main_border_panel");
        BorderPane flow = new BorderPane();
        flow.setCenter(workFlowPanel.build());
        flow.setLeft(instrumentsPanel.build());
        Tab flowTab = new Tab("Flow");
        flowTab.setContent(flow);
        Tab descriptionAndFlowTab = new Tab("Description & Flow");
        SplitPane split= new SplitPane();
        split.setOrientation(Orientation.VERTICAL);
        descriptionAndFlowTab.setContent(split);
        Tab descriptionTab = new Tab("Description");
        descriptionTab.setContent(description);
        Tab wizardTab = new Tab("Quick Feature");
        // The cast holds because initPanels always assigns a FeatureFlowPanel.
        wizardPane.setFeatureFlowPanel((FeatureFlowPanel) workFlowPanel);
        wizardTab.setContent(wizardPane);
        Tab notesTab = new Tab("Notes");
        notesTab.setContent(notes);
        Tab quickTab = new Tab("Quick Effect");
        quickTab.setContent(new quickEffectPanel(currentFeatureBehavior,abstractApp));
        tabs=JFXLAF.Tabs.defaultStyle();
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        // Only Description and Notes go into the tab pane; the flow panel is not a tab but sits
        // beneath the tabs in the split pane.
        tabs.getTabs().addAll(descriptionTab,notesTab);
        // The minimum height lets the split divider pull the tab pane down to 50 pixels.
        tabs.setMinHeight(50);
        split.getItems().addAll(tabs,flow);
        borderPane.setCenter(split);
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(buildSaveButton());
        borderPane.setBottom(box);
        return borderPane;
    }

}
