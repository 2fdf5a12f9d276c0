/*
 * The number property is the source of truth: its listener rewrites the text whenever the number
 * changes, and Enter or losing focus parses the text back into it. A null number shows as empty
 * text.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import java.text.NumberFormat;
import java.text.ParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

/**
 * A text field holding a number in the given format. Text that doesn't parse is put back to the
 * last valid number when the field is left or Enter is pressed.
 */
public class JFXNumberField extends TextField {

    private final NumberFormat nf;
    private final ObjectProperty<Double> number = new SimpleObjectProperty<>();

    public JFXNumberField(Double value, NumberFormat nf) {
        super();
        this.nf = nf;
        // Registered before setNumber, so the first value already appears as text.
        number.addListener((observable, oldValue, newValue) -> setText(newValue == null ? "" : nf.format(newValue)));
        setNumber(value);
        setOnAction(event -> parseAndFormatInput());
        focusedProperty().addListener((observable, oldValue, focused) -> {
            if (!focused) {
                parseAndFormatInput();
            }
        });
    }

    public final Double getNumber() {
        return number.get();
    }

    public final void setNumber(Double value) {
        number.set(value);
    }

    public ObjectProperty<Double> numberProperty() {
        return number;
    }

    private void parseAndFormatInput() {
        String input = getText();
        if (input == null || input.isEmpty()) {
            // Empty text brings back the current number instead of clearing it.
            setText(getNumber() == null ? "" : nf.format(getNumber()));
            return;
        }
        try {
            // NumberFormat.parse reads from the start and may stop early, so 12abc gives 12; text
            // with no leading number throws, and the number stays as it was.
            setNumber(nf.parse(input).doubleValue());
        } catch (ParseException e) {
            // keep the last valid number
        }
        // Set here explicitly because an equal number fires no change, yet the typed text may
        // still need reformatting.
        setText(getNumber() == null ? "" : nf.format(getNumber()));
        selectAll();
    }
}
