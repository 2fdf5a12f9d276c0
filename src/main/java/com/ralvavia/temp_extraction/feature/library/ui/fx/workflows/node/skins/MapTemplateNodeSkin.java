/*
 * Builds a map template workflow node: connectors first, then a grid of controls whose values are
 * read from and written to the node's data model. The mode combo drives both size combos, whose
 * choices come from a stored map of size lists per mode. The second size is enabled only for
 * "Line" and "Box". The stored mode must be settled before the size lists are filled, because the
 * lists are looked up by the selected mode. Rows are, in order, type, size X, size Y, visible,
 * duration and count.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class MapTemplateNodeSkin extends CustomFlowNodeSkin {

    public MapTemplateNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }// end ctor()

    @Override
    public Pane createView() {
        initConnectors();

        GridPane parent = NodeFXContentFactory.newGridPane();

        int row = 0;
        Label typeLabel = NodeFXContentFactory.newLabel("Type: ");
        parent.add(typeLabel, 0, row);
        // The type row holds only the label here; the mode combo goes into this same row later
        // through row - 1, after row has moved on.
        row++;

        Label sizeLabel1 = NodeFXContentFactory.newLabel("Size (X): ");
        parent.add(sizeLabel1, 0, row);

        ComboBox<Object> size1 = NodeFXContentFactory.newCombo();
        Label sizeLabel2 = NodeFXContentFactory.newLabel("Size (Y): ");
        ComboBox size2 = NodeFXContentFactory.newCombo();

        ComboBox<String> modeCombo = NodeFXContentFactory.newCombo();

        modeCombo.getItems().addAll((String[]) getDataModel().getValue("map_template_available_types"));

        String mode = (String) getDataModel().getValue("map_template_mode");
        // With no stored mode, the first available type is selected and stored, so later reads of
        // "map_template_mode" in this method find a value.
        if (mode != null) {
            modeCombo.getSelectionModel().select(getDataModel().getValueAsString("map_template_mode"));
        } else {
            modeCombo.getSelectionModel().selectFirst();
            getDataModel().addPair("map_template_mode", modeCombo.getSelectionModel().getSelectedItem());
        }

        // This listener is added after the initial selection, so it runs only on later mode
        // changes. It then rebuilds both size lists for the new mode, selects their first entries
        // and updates the second size's enabled state. For example, switching to "Box" refills
        // both combos and enables size Y, while any other mode disables it.
        modeCombo.valueProperty().addListener((ObservableValue<? extends String> ov, String old, String nev) -> {
            getDataModel().addPair("map_template_mode", nev);
            size1.getItems().clear();
            size2.getItems().clear();
            Object[] sizes = getSizeList(modeCombo);
            size1.getItems().addAll(sizes);
            size1.getSelectionModel().selectFirst();
            size2.getItems().addAll(sizes);
            size2.getSelectionModel().selectFirst();
            final String m = (String) getDataModel().getValue("map_template_mode");
            // only Line and Box templates use the second size
            if (!m.equals("Line") && !m.equals("Box")) {
                size2.setDisable(true);
            } else {
                size2.setDisable(false);
            }
        });
        parent.add(modeCombo, 1, row - 1);

        size1.getItems().addAll(getSizeList(modeCombo));

        size1.valueProperty().addListener((ChangeListener<Object>) (ov, old, nev) -> {
            // Changes from or to no selection are ignored, so the restore below and the clearing
            // and refilling on a mode change do not write anything. Only a pick between two values
            // stores a size. Values are compared by their string form.
            if (old == null || nev == null) {
                return;
            }
            if (old.toString().equals(nev.toString())) {
                return;
            }
            getDataModel().addPair("map_template_size", nev);
        });
        // The listener is already attached, but the list starts with no selection, so restoring
        // the stored size here does not write it back.
        size1.getSelectionModel().select(getDataModel().getValue("map_template_size"));
        parent.add(size1, 1, row);
        row++;

        final String m = (String) getDataModel().getValue("map_template_mode");
        size2.getItems().addAll(getSizeList(modeCombo));
        size2.valueProperty().addListener((ChangeListener<Object>) (ov, old, nev) -> {
            if (old == null || nev == null) {
                return;
            }
            if (old.toString().equals(nev.toString())) {
                return;
            }

            getDataModel().addPair("map_template_size_additional", nev);
        });
        size2.getSelectionModel().select(getDataModel().getValue("map_template_size_additional"));
        if (!m.equals("Line") && !m.equals("Box")) {
            size2.setDisable(true);
        } else {
            size2.setDisable(false);
        }
        parent.add(sizeLabel2, 0, row);
        parent.add(size2, 1, row);
        row++;

        Label visibleLabel = NodeFXContentFactory.newLabel("Visible: ");
        parent.add(visibleLabel, 0, row);
        CheckBox visible = NodeFXContentFactory.newCheckBox();
        // The stored flag must be a Boolean, because the cast unboxes it.
        visible.setSelected((boolean) getDataModel().getValue("map_template_visible"));
        visible.setOnAction(event -> getDataModel().addPair("map_template_visible", visible.isSelected()));
        parent.add(visible, 1, row);
        row++;

        Label durationLabel = NodeFXContentFactory.newLabel("Duration: ");
        parent.add(durationLabel, 0, row);
        CheckBox useDuration = NodeFXContentFactory.newCheckBox();
        useDuration.setSelected((boolean) getDataModel().getValue("map_template_use_duration"));
        useDuration.setOnAction(event -> getDataModel().addPair("map_template_use_duration", useDuration.isSelected()));
        parent.add(useDuration, 1, row);
        row++;

        Label countLabel = NodeFXContentFactory.newLabel("Count: ");
        TextField counter = NodeFXContentFactory.newTextField();
        counter.setMaxWidth(100);
        // The stored count must be non-null. It is shown as text, and each edit stores the text
        // parsed as an Integer.
        counter.setText(getDataModel().getValue("map_template_count").toString());
        counter.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldVal, String newVal) -> {
                    getDataModel().addPair("map_template_count", Integer.valueOf(newVal));
                });
        parent.add(countLabel, 0, row);
        parent.add(counter, 1, row);

        getModel().setHeight(240);
        return parent;
    }// end createView()

    private void initConnectors() {
        Connector featureInput = getModel().addInput("Map Template");
        featureInput.setLocalId("Map Template");

        Connector colorNode = getModel().addOutput("Color");
        colorNode.setLocalId("Color");
        colorNode.setMaxNumberOfConnections(1);
    }

    /**
     * Looks up the size array for the mode currently selected in the combo, using the stored map
     * from mode to sizes. Callers rely on the mode selection being set first.
     */
    @SuppressWarnings("unchecked")
    private Object[] getSizeList(ComboBox<String> combo) {
        return ((Map<String, Object[]>) getDataModel().getValue("map_template_available_size")).get(combo.getSelectionModel().getSelectedItem());
    }
}// end class MapTemplateNodeSkin
