/*
 * Side toolbar for editing a FeatureEffect's flow diagram: build stacks a save button, a Nodes
 * header, the basic node buttons and the inherited utility tools in a centered column. Saving
 * reads the flow back into the effect, then calls the parent view's own save.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractFlowInstrumentsPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.EditorPanelsKit;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.VFlow;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class EffectInstrumentPanel extends AbstractFlowInstrumentsPanel {

    private FeatureEffect effect;

    public EffectInstrumentPanel(EditorPanelsKit parentView, VFlow flow, AbstractApp application, FeatureEffect effect){
        super(application, parentView, flow);

        this.effect = effect;
    }

    @Override
    public Node build() {

        VBox content = new VBox();

        new JFXLAF.Lbl.Sty();

        Label nodesLabel = JFXLAF.Lbl.Sty.sectionHeader("Nodes:");

        content.getChildren().addAll(buildSaveButton(), nodesLabel, mainTools(), utilTools());

        content.setAlignment(Pos.CENTER);

        return content;
    }

    /**
     * Groups the effect, modification and save-type node buttons under a Basic titled section.
     */
    @Override
    protected Node mainTools() {
        VBox basicTools = new VBox();

        basicTools.getChildren().addAll(buildEffectNodeButton(), buildModificationNodeButton(), buildSaveTypeNodeButton());

        return new TitledPane("Basic", basicTools);
    }


    protected Button buildSaveButton(){
        Button button = JFXLAF.Bttn.icon("common");
        button.setText("   Save   ");
        button.setId("feature_lib_del_button");
        // The local save runs first, so the effect already holds the flow's data when the parent
        // view saves.
        button.setOnAction(e ->{
            saveLogic();
            parentView.saveLogic();
        });
        return button;
    }

    /**
     * Flags the effect for a full recalculation, then reads the flow into it with the inherited
     * reader.
     */
    protected void saveLogic() {
        effect.setTotalRecalculationRequired(true);
        reader.readEffectData(effect, flow);
    }


}
