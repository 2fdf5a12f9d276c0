/*
 * Numeric input made of a number field plus a column of up and down buttons. Arrow keys, the mouse
 * wheel and both buttons all lead to increment or decrement, which move the field's value by the
 * step width. A step is applied only when the result stays within the configured minimum and
 * maximum; otherwise the value is left unchanged rather than clamped. Button sizes are bound to
 * the field's height, so the two stacked buttons track it as the field resizes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import com.calsatro.d20.JFXLAF;

import java.text.NumberFormat;

import javafx.beans.binding.NumberBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Number field with spin buttons
 */
public class JFXSpinnerNumberField extends HBox {
    public static final String ARROW = "NumberSpinnerArrow";

    public static final String NUMBER_FIELD = "NumberField";
    public static final String NUMBER_SPINNER = "NumberSpinner";
    public static final String SPINNER_BUTTON_UP = "SpinnerButtonUp";
    public static final String SPINNER_BUTTON_DOWN = "SpinnerButtonDown";

    private final String BUTTONS_BOX = "ButtonsBox";
    private final double ARROW_SIZE = 4d;


    private final Button incrementButton;

    private final Button decrementButton;

    private final NumberBinding buttonHeight;

    private final NumberBinding spacing;

    private JFXNumberField JFXNumberField;

    /**
     * Amount added or subtracted per step, set once from the constructor argument.
     */
    private ObjectProperty<Double> stepWitdhProperty = new SimpleObjectProperty<Double>();

    /**
     * Bounds default to the full finite double range, so steps are unrestricted until a setter
     * narrows them.
     */
    private Double minNumber = -Double.MAX_VALUE;
    private Double maxNumber = Double.MAX_VALUE;

    /**
     * Default: value 0, step 1, NumberFormat.getInstance() as NumberFormat
     */
    public JFXSpinnerNumberField() {
        this(0d, 1d);
    }

    public JFXSpinnerNumberField(Double value, Double stepWidth) {
        this(value, stepWidth, NumberFormat.getInstance());
    }

    public JFXSpinnerNumberField(Double value, Double stepWidth, NumberFormat nf) {


        setId(NUMBER_SPINNER);

        this.stepWitdhProperty.set(stepWidth);

        this.JFXNumberField = new JFXNumberField(value, nf);
        JFXLAF.NumberField.styleExisting(this.JFXNumberField, "default");
        this.JFXNumberField.setId(NUMBER_FIELD);
        // A filter rather than a handler, so UP and DOWN are caught and consumed before the field
        // itself handles them.
        JFXNumberField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.DOWN) {
                    decrement();
                    keyEvent.consume();
                }
                if (keyEvent.getCode() == KeyCode.UP) {
                    increment();
                    keyEvent.consume();
                }
            }
        });
        // A negative wheel delta decrements, and any other delta, including zero, increments.
        JFXNumberField.setOnScroll(event -> {
            double deltaY = event.getDeltaY();
            if (deltaY < 0) {
                decrement();
                event.consume();
            } else {
                increment();
                event.consume();
            }
        });
        // For a field height of 25 this is (25 - 3) / 2 = 11.
        this.buttonHeight = JFXNumberField.heightProperty().subtract(3).divide(2);
        // Works out to h - 2 - (h - 3) = 1 for any height, so the up button gets one pixel more
        // than the down button: 12 and 11 for a height of 25.
        this.spacing = JFXNumberField.heightProperty().subtract(2).subtract(this.buttonHeight.multiply(2));

        VBox buttons = new VBox();
        buttons.setId(BUTTONS_BOX);


        incrementButton = JFXLAF.Bttn.icon("arrow-north");
        incrementButton.setId(SPINNER_BUTTON_UP);
        // Width follows the field height, and min, pref and max height are bound to one value so
        // the button height is fixed exactly.
        incrementButton.prefWidthProperty().bind(JFXNumberField.heightProperty());
        incrementButton.minWidthProperty().bind(JFXNumberField.heightProperty());
        incrementButton.maxHeightProperty().bind(this.buttonHeight.add(this.spacing));
        incrementButton.prefHeightProperty().bind(this.buttonHeight.add(this.spacing));
        incrementButton.minHeightProperty().bind(this.buttonHeight.add(this.spacing));
        // Kept out of focus traversal, so Tab moves from the field past both buttons.
        incrementButton.setFocusTraversable(false);
        incrementButton.setOnAction(event -> {
            this.increment();
            event.consume();
        });

        decrementButton = JFXLAF.Bttn.icon("arrow-south");
        decrementButton.setId(SPINNER_BUTTON_DOWN);
        decrementButton.prefWidthProperty().bind(JFXNumberField.heightProperty());
        decrementButton.minWidthProperty().bind(JFXNumberField.heightProperty());
        decrementButton.maxHeightProperty().bind(this.buttonHeight);
        decrementButton.prefHeightProperty().bind(this.buttonHeight);
        decrementButton.minHeightProperty().bind(this.buttonHeight);
        decrementButton.setFocusTraversable(false);
        decrementButton.setOnAction(event -> {
            this.decrement();
            event.consume();
        });

        buttons.getChildren().addAll(incrementButton, decrementButton);
        getChildren().addAll(JFXNumberField, buttons);
    }


    /**
     * Out-of-range steps are ignored, not clamped: value 9, step 1, max 9.5 gives 10 > 9.5, so 9
     * stays.
     */
    private void increment() {
        Double value = this.JFXNumberField.getNumber();
        value += stepWitdhProperty.get();
        if (value <= maxNumber)
            this.JFXNumberField.setNumber(value);
    }

    /**
     * Mirrors increment against minNumber; a result exactly equal to the bound is accepted.
     */
    private void decrement() {
        Double value = this.JFXNumberField.getNumber();
        value -= stepWitdhProperty.get();
        if (value >= minNumber)
            this.JFXNumberField.setNumber(value);
    }

    public ObjectProperty<Double> numberProperty() {
        return JFXNumberField.numberProperty();
    }

    public final Double getDoubleNumber() {
        return JFXNumberField.getNumber();
    }

    public final String getNumberAsString() {
        return JFXNumberField.getNumber().toString();
    }

    /**
     * intValue truncates toward zero, so 2.9 reads as 2 and -2.9 as -2.
     */
    public final Integer getIntegerNumber() {
        return JFXNumberField.getNumber().intValue();
    }

    public final void setNumber(Double value) {
        JFXNumberField.setNumber(value);
    }

    public final void setNumber(Integer value) {
        JFXNumberField.setNumber(new Double(value));
    }

    /**
     * The bounds only gate later steps; the current value and values passed to setNumber are not
     * checked against them.
     */
    public void setMinimalValue(Double number) {
        this.minNumber = number;
    }

    public void setMinimalValue(Integer number) {
        this.minNumber = number.doubleValue();
    }

    public void setMaximalValue(Double maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setMaximalValue(Integer maxNumber) {
        this.maxNumber = maxNumber.doubleValue();
    }



}
