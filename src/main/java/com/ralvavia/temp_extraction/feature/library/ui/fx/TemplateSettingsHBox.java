/*
 * Builds a row of controls for editing a MapTemplate's shape mode, size, colour, duration flag and
 * visibility flag. buildTemplateTypeSettings must run first, because it creates the row that init
 * fills with fresh controls loaded from the template. Picking a mode makes initSizeCombo rebuild
 * the size choices. saveTemplateSettings writes the choices back, and setMode turns the selected
 * size into a vector measured in squares.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

import com.evrenix.jfx.JFXColor;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.map.template.MapTemplate;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class TemplateSettingsHBox {

    /**
     * Display names of the modes, shown in the mode combo in this order. initSizeCombo and setMode
     * branch on these exact strings, and init selects by MapTemplate.Modes.NAMES, so both lists
     * must spell the names the same way for a restored mode to reach a branch.
     */
    public static final String[] NAMES = {"Burst", "Cone", "Box", "Line", "Square Blast", "Square Burst"};

    private AbstractApp abstractApp;
    private MapTemplate template;
    private boolean isActive;
    /**
     * Colour written to the template on save. The picker's action handler keeps it in step, and it
     * stays black when no template supplied a colour.
     */
    private java.awt.Color awtColor = java.awt.Color.BLACK;

    private Label durationLabel;
    private Label visibleLabel;
    private CheckBox useDurationCheckBox;
    private CheckBox setTemplateVisible;
    private ColorPicker colorPicker;
    private ComboBox templateSize;
    private ComboBox templateSizeAdditional; // for the width of the line, and the second length of the box
    private ComboBox templateMode; // select whether the mode type is burst, rectangle, or cone, etc
    private HBox templateSettings;

    /**
     * Only stores the app and template; no controls exist until buildTemplateTypeSettings runs.
     * isActive starts true only when a template is given.
     */
    public TemplateSettingsHBox(AbstractApp abstractApp, MapTemplate mapTemplate) {
        this.abstractApp = abstractApp;
        this.template = mapTemplate;

        if (mapTemplate != null) {
            isActive = true;
        }
    }

    /**
     * Replaces the edited template and sets the active state from whether it is null. It then
     * rebuilds all controls through init so they show the new template's values, so
     * buildTemplateTypeSettings must already have created the row.
     */
    public void setTemplate(MapTemplate mapTemplate) {
        this.template = mapTemplate;

        if (mapTemplate != null) {
            setActive(true);
        } else {
            setActive(false);
        }
        init();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Enables or disables the editing controls, and touches the second size combo here only when
     * Box is selected. The closing initSizeCombo rebuilds the size list and selects its first
     * entry, so any earlier size choice is lost.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        colorPicker.setDisable(!this.isActive);
        setTemplateVisible.setDisable(!this.isActive);
        templateSize.setDisable(!this.isActive);
        templateMode.setDisable(!this.isActive);
        useDurationCheckBox.setDisable(!this.isActive);
        if (templateMode.getSelectionModel().getSelectedItem().equals("Box"))
            templateSizeAdditional.setDisable(!this.isActive);
        initSizeCombo();
    }

    public Node buildTemplateTypeSettings() {

        // The container must exist before init, because init sets its children.
        templateSettings = new HBox();
        init();
        return templateSettings;
    }

    /**
     * Recreates every control on each call, so listeners and selections from an earlier call are
     * not carried over. It then loads values from the template, or, when there is none, leaves the
     * controls disabled on the first mode.
     */
    private void init() {

        setTemplateVisible = JFXLAF.Check.defaultImages();
        setTemplateVisible.setId("feature_lib_template_visible_checkbox");
        visibleLabel = JFXLAF.Lbl.Sty.sectionHeader("Visible");
        visibleLabel.setId("feature_lib_template_duratiuon_label");
        durationLabel = JFXLAF.Lbl.Sty.sectionHeader("Use duration");
        durationLabel.setId("feature_lib_template_duratiuon_label");
        useDurationCheckBox = JFXLAF.Check.defaultImages();
        useDurationCheckBox.setId("feature_lib_template_duration_checkbox");
        colorPicker = new ColorPicker();
        colorPicker.setId("feature_lib_edit_template_color_picker");
        templateSize = JFXLAF.Combo.defaultStyle();
        templateSize.setId("feature_lib_edit_template_size_combo");
        templateSizeAdditional = JFXLAF.Combo.defaultStyle();
        templateSizeAdditional.setDisable(true);
        templateSizeAdditional.setId("feature_lib_edit_template_size_combo_additional");
        templateMode = JFXLAF.Combo.defaultStyle();
        templateMode.getItems().addAll(NAMES);
        templateMode.setId("feature_lib_edit_template_mode_combo");
        templateMode.getSelectionModel().selectFirst();
        initTemplateOnAction();

        if (template != null) {

            useDurationCheckBox.setSelected(template.isUseDuration());
            setTemplateVisible.setSelected(template.isVisible());
            templateMode.getSelectionModel().select(MapTemplate.Modes.NAMES[template.getMode()]);
            colorPicker.setValue(JFXColor.convertFromAWT(template.getColor()));
            awtColor = template.getColor();
            templateMode.getSelectionModel().select(MapTemplate.Modes.NAMES[template.getMode()]);
            // initSizeCombo clears the list and selects the first size, so it must run before
            // restoreSizeInComobo or it would overwrite the restored size.
            initSizeCombo();
            restoreSizeInComobo();
        } else {
            initSizeCombo();
            templateMode.getSelectionModel().selectFirst();
            templateSize.setDisable(true);
            templateMode.setDisable(true);
            colorPicker.setDisable(true);
            useDurationCheckBox.setDisable(true);
            setTemplateVisible.setDisable(true);
        }

        // Colour Picker initialisation
        colorPicker.getStyleClass().add("color-picker");
        colorPicker.setOnAction(t -> awtColor = JFXColor.convertToAWT(colorPicker.getValue()));

        // setAll replaces the old children, so repeated init calls swap in the new controls
        // instead of adding duplicates.
        templateSettings.getChildren().setAll(templateMode,
                templateSize,
                templateSizeAdditional,
                colorPicker,
                durationLabel,
                useDurationCheckBox,
                visibleLabel,
                setTemplateVisible);
    }


    /**
     * Turns the stored vector back into a size selection, reversing setMode. For Square Burst the
     * vector holds 2*id+1 squares, so an x of 7 gives 7/2 = 3, which is Burst 3. Box restores both
     * axes and enables the second combo.
     */
    private void restoreSizeInComobo() {
        if (template.getMode() == MapTemplate.Modes.SQUARE_BURST) { // square burst
            templateSize.getSelectionModel().select(new SquareBurstValue(template.getVector().x / 2));
        } else if (template.getMode() == MapTemplate.Modes.SQUARE_BLAST) { // square blast
            templateSize.getSelectionModel().select(new SquareBlastValue(template.getVector().x));
        } else if (template.getMode() == MapTemplate.Modes.BOX) { // and this could be a box
            templateSize.getSelectionModel().select(restoreFromSquares(template.getVector().x));
            templateSizeAdditional.getSelectionModel().select(restoreFromSquares(template.getVector().y));
            templateSizeAdditional.setDisable(false);
        } else {
            templateSize.getSelectionModel().select(restoreFromSquares(template.getVector().x));
        }
    }

    private void initTemplateOnAction() {
        // Changing the mode rebuilds the size list for that mode and resets it to the first size.
        templateMode.setOnAction(event -> {
            initSizeCombo();
            templateSize.getSelectionModel().selectFirst();
        });
    }

    /**
     * Fills the size combo with the choices for the selected mode. Burst uses fixed lengths, Line
     * and Cone offer 1 to 30 squares, and Box offers 1 to 20 in both combos. Square Burst offers
     * ids 1 to 10 and Square Blast ids 3 to 9. The second combo is disabled first, and only Box
     * turns it back on.
     */
    private void initSizeCombo() {
        String selected = (String) templateMode.getSelectionModel().getSelectedItem();

        templateSizeAdditional.setDisable(true); // no box here
        Object[] items = null;

        if (selected.equals("Burst")) {
            templateSizeAdditional.setDisable(true);
            int[] units = {1, 2, 3, 4, 6, 8, 10, 16};
            items = convertToUnits(units);
        } else if (selected.equals("Line") || selected.equals("Cone")) {
            templateSizeAdditional.setDisable(true);
            items = convertToUnits(30);
        } else if (selected.equals("Box")) {
            items = convertToUnits(20);
            // if there is a box, then turn on the second box size
            templateSizeAdditional.getItems().clear();
            templateSizeAdditional.getItems().addAll(items);
            templateSizeAdditional.setDisable(false);
            templateSizeAdditional.getSelectionModel().selectFirst();
        } else if (selected.equals("Square Burst")) {
            items = new SquareBurstValue[10];
            for (int i = 0; i < 10; i++) {
                items[i] = new SquareBurstValue(i + 1);
            }
        } else if (selected.equals("Square Blast")) {
            items = new SquareBlastValue[7];
            for (int i = 0; i < 7; i++) {
                items[i] = new SquareBlastValue(i + 3);
            }
        }

        templateSize.getItems().clear();
        templateSize.getItems().addAll(items);
        templateSize.getSelectionModel().selectFirst();
    }

    // convert square measurements into units
    private ValueWithUnit[] convertToUnits(int maxSquareLength) {
        // Entry i holds i+1 squares, so 30 gives the values 1 through 30, each labelled by the
        // app's unit formatting.
        ValueWithUnit[] converted;
        converted = new ValueWithUnit[maxSquareLength];
        for (int i = 0; i < maxSquareLength; i++) {
            int idx = i + 1;
            converted[i] = new ValueWithUnit(idx, abstractApp.formatUnits(idx));
        }
        return converted;
    }

    // it will always be a square
    private ValueWithUnit restoreFromSquares(int sq) {
        // The value is read as a count of squares, the same scale that setMode stores.
        return new ValueWithUnit(sq, abstractApp.formatUnits(sq));
    }

    // use the hardcoded array for the burst
    private ValueWithUnit[] convertToUnits(int[] squares) {
        // Keeps the given order; for Burst this is 1, 2, 3, 4, 6, 8, 10 and 16 squares.
        ValueWithUnit converted[] = new ValueWithUnit[squares.length];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = new ValueWithUnit(squares[i], abstractApp.formatUnits(squares[i]));
        }
        return converted;
    }

    /**
     * Returns null while inactive. Otherwise it creates a template on the first save and reuses it
     * afterwards. It copies the colour and both flags, then sets mode, vector and name through
     * setMode.
     */
    public MapTemplate saveTemplateSettings() {
        if (isActive) {
            if (template == null) {
                template = new MapTemplate();
            }

            template.setColor(awtColor);
            template.setUseDuration(useDurationCheckBox.isSelected());
            template.setVisible(setTemplateVisible.isSelected());
            setMode();
            return template;
        } else {
            return null;
        }
    }

    private void setMode() {

        // Converts the selected mode and size into a vector in squares, a mode constant and a
        // display name.
        String selected = (String) templateMode.getSelectionModel().getSelectedItem();
        Object selectedSize = templateSize.getSelectionModel().getSelectedItem();

        if (selected.equals("Burst")) {
            // Single-axis modes store the length in x and 0 in y.
            template.setVector(new java.awt.Point(((ValueWithUnit) selectedSize).getValueInSquares(), 0));
            template.setMode(MapTemplate.Modes.BURST);
            template.setName(((ValueWithUnit) selectedSize).getRenderedValue() + " " + selected);
        } else if (selected.equals("Line")) {
            ValueWithUnit lineValueUnit = (ValueWithUnit) selectedSize;
            template.setVector(new java.awt.Point(lineValueUnit.getValueInSquares(), 0));
            // extract the width from the second combo when it has a selection, and store it
            Object lineWidth = templateSizeAdditional.getSelectionModel().getSelectedItem();
            // The width is written only when the second combo has a selection.
            if (lineWidth != null) {
                template.setWidth(((ValueWithUnit) lineWidth).getValueInSquares());
            }
            template.setMode(MapTemplate.Modes.LINE);
            template.setName(lineValueUnit.getRenderedValue() + " " + selected);
        } else if (selected.equals("Cone")) {
            ValueWithUnit coneValue = (ValueWithUnit) selectedSize;
            template.setVector(new java.awt.Point(coneValue.getValueInSquares(), 0)); // for cones
            template.setMode(MapTemplate.Modes.CONE);
            template.setName(coneValue.getRenderedValue() + " " + selected);
        } else if (selected.equals("Box")) { // this is a two-vector type
            ValueWithUnit boxSizeWidth = (ValueWithUnit) selectedSize;
            ValueWithUnit boxSizeHeight = (ValueWithUnit) templateSizeAdditional.getSelectionModel().getSelectedItem();

            // Box width goes in x and height in y. For example, 2 and 3 squares give (2,3), and
            // the name joins the two rendered sizes with an x.
            template.setVector(new java.awt.Point(
                    boxSizeWidth.getValueInSquares(),
                    boxSizeHeight.getValueInSquares()));
            template.setMode(MapTemplate.Modes.BOX);
            template.setName(boxSizeWidth.getRenderedValue() + "x" + boxSizeHeight.getRenderedValue() + " " + selected);
        } else if (selected.equals("Square Blast")) {
            SquareBlastValue blastValue = (SquareBlastValue) selectedSize;
            // The blast id is the side length itself, so id 4 gives the vector (4,4) and the name
            // Square Blast 4.
            int squares = blastValue._id;
            template.setVector(new java.awt.Point(squares, squares));
            template.setMode(MapTemplate.Modes.SQUARE_BLAST);
            template.setName("Square Blast " + blastValue._id);
        } else if (selected.equals("Square Burst")) {
            // The burst id is expanded: id 3 gives 2*3+1 = 7 and the vector (7,7), while the name
            // keeps the id.
            int squares = ((SquareBurstValue) selectedSize).idToSquares();
            template.setVector(new java.awt.Point(squares, squares));
            template.setMode(MapTemplate.Modes.SQUARE_BURST);
            template.setName("Square Burst " + ((SquareBurstValue) selectedSize)._id);
        }
    }

    /**
     * Size choice for Square Burst, where a side is 2*_id+1 squares long.
     */
    private class SquareBurstValue {
        private final int _id;

        private SquareBurstValue(int _id) {
            this._id = _id;
        }

        private int idToSquares() {
            return 2 * _id + 1;
        }

        @Override
        public String toString() {
            // Shows the id with the side length. For example, id 2 gives Burst 2 followed by the
            // formatted 5 squares written twice around an x.
            StringBuilder txt = new StringBuilder("Burst ");

            final String units = abstractApp.formatUnits(idToSquares());
            txt.append(_id)
                    .append(" (").append(units).append('x').append(units).append(')');

            return txt.toString();
        }
    }

    /**
     * Size choice for Square Blast. _id is the side length in squares, and the label shows that
     * formatted length twice around an x.
     */
    private class SquareBlastValue {
        private final int _id;

        private SquareBlastValue(int _id) {
            this._id = _id;
        }

        @Override
        public String toString() {
            StringBuilder txt = new StringBuilder("Blast ");

            final String units = abstractApp.formatUnits(_id);
            txt.append(_id)
                    .append(" (").append(units).append('x').append(units).append(')');

            return txt.toString();
        }
    }
}
