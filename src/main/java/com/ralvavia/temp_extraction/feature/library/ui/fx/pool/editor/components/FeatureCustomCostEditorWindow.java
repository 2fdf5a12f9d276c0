/*
 * Opens a modal dialog for editing the custom costs of feature/cost pairs through a
 * CustomCostTable, with OK and Cancel buttons. The constructor only stores the list and the owner.
 * Nothing is shown until build() creates the stage. OK runs saveLogic and closes; Cancel closes
 * without copying anything back.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.PoolEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.util.SerializablePair;
import com.evrenix.jfx.JFXCommon;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class FeatureCustomCostEditorWindow {

    protected Stage stage;
    private Button ok;
    private Button cancel;
    private CustomCostTable table;
    private List<SerializablePair<Feature, Integer>> itemsOriginal;
    private Window owner;

    public FeatureCustomCostEditorWindow(List<SerializablePair<Feature, Integer>> items, Window owner){
        itemsOriginal = items;
        this.owner = owner;
    }

    /**
     * Copies each custom cost from the table's unfiltered items to the pair at the same index, so
     * the two lists are matched by position, not by feature.
     */
    protected void saveLogic() {
        for (int i = 0; i < itemsOriginal.size(); i++)
        {
            itemsOriginal.get(i).snd = table.peekUnfilteredItems().get(i).snd;
        }
    }

    private void cancelLogic() {
    }

    public void build(){
        this.stage = new Stage();
        stage.setAlwaysOnTop(true);
        stage.initOwner(owner);
        // Owner and modality must be set before show(). Application modality blocks input to the
        // application's other windows while this one is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setMinWidth(500);
        ok = JFXLAF.Bttn.Sty.ok();
        ok.setMinWidth(45);
        cancel = JFXLAF.Bttn.icon("common");
        cancel.setText("Cancel");
        cancel.setOnAction(event -> {
            cancelLogic();
            stage.close();
        });
        ok.setOnAction(event -> {
            saveLogic();
            stage.close();
        });

        // The caller's list must be an ArrayList; any other List type fails here with a
        // ClassCastException.
        ArrayList<SerializablePair<Feature, Integer>> featureList = (ArrayList) itemsOriginal;
        table = new CustomCostTable(featureList);
        itemsOriginal.removeAll(itemsOriginal);
        BorderPane pane = JFXLAF.Pn.borderPane();
        FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(cancel, ok);
        pane.setCenter(table.peekNode());
        pane.setBottom(buttonsPane);
        Scene scene = new Scene(pane, 200, 300);
        // getResource returns null when the stylesheet is absent. That makes toExternalForm throw,
        // and build() stops before the stage is shown.
        scene.getStylesheets().add(PoolEditorWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());
        JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
        stage.setTitle("Edit cost");
        stage.setScene(scene);
        stage.show();
    }
}
