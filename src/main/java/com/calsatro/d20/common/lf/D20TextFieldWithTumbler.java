/*
 * Combines an integer text field with a D20Tumbler and mouse-wheel support. Unless a listener is
 * supplied, the built-in listener parses the field, adds the tumbler's delta and writes the result
 * back only if it stays within the min/max bounds. Wheel events become clicks on the tumbler
 * buttons, so they follow the same listener path as button presses. Enabled state and font are
 * forwarded to the wrapped field.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * KLUDGE: created with minimum effort. better options could include
 * steppers/spinners/scrollers.
 */
public class D20TextFieldWithTumbler extends JComponent {

    /**
     * The bounds are checked only by the built-in listener; a supplied listener or a setText call
     * can place any value.
     */
    private int minValue=Integer.MIN_VALUE;
    private int maxValue=Integer.MAX_VALUE;

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    private final JTextField _textField;
    private final D20Tumbler _tumbler;

    public D20TextFieldWithTumbler(JTextField textField, int magnitude) {
        this(textField, magnitude, null);
    }
    public D20TextFieldWithTumbler(String initialValue, D20TumblerListener listener) {
    	this(buildTextField(),1,listener);
    	// The delegated constructor has already assigned _textField, so setting its text here is
    	// valid.
    	_textField.setText(initialValue);
    }
    
    public static JTextField buildTextField() {
    	JTextField text = D20LF.T.fieldAnyInt("", 18);
    	text.setHorizontalAlignment(SwingConstants.RIGHT);
    	return text;
    }
    
    public D20TextFieldWithTumbler(JTextField textField, int magnitude, D20TumblerListener listener) {
        _textField = textField;
        _textField.setHorizontalAlignment(SwingConstants.RIGHT);

        // With no listener supplied, the component manages its own value.
        if (null == listener)
            listener = new SelfServiceTumbler();
        _tumbler = new D20Tumbler(magnitude, listener);

        setLayout(new BorderLayout());
        add(PanelFactory.newFloatingPanelV(textField), BorderLayout.CENTER);
        add(PanelFactory.newFloatingPanelV(_tumbler), BorderLayout.EAST);
        addMouseWheelListener(new WheelTumbler());
    }

    private class SelfServiceTumbler implements D20TumblerListener {
        @Override
        public void recognizeTumblerDelta(int delta) {
            int current;
            try {
                current = Integer.parseInt(_textField.getText());
                current += delta;
                // A result outside the bounds is dropped and the field is left unchanged. For
                // example, max 10, field "10" and delta 1 give 11, so nothing changes.
                if(current<=maxValue && current>=minValue) {
                	_textField.setText(Integer.toString(current));
                }
            } catch (NumberFormatException nfe) {
                // Unparseable text, including an empty field, is reset to "0" instead of having
                // the delta applied.
                _textField.setText("0");
            }
        }
    }

    @Override
	public void setFont(Font f) {
    	super.setFont(f);
    	// The null check covers calls made before the constructor has assigned _textField.
    	if(_textField!=null) {
        	_textField.setFont(f);
    	}
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (_textField != null) {
            _textField.setEnabled(enabled);
            // Editability follows the enabled state as well.
            _textField.setEditable(enabled);
            _tumbler.setEnabled(enabled);
        }
    }

    public String getText() {
        return _textField.getText();
    }

    public void setText(String text) {
        _textField.setText(text);
    }

    public JTextField accessTextField() {
        return _textField;
    }

    @Override
    public void requestFocus() {
        _textField.requestFocus();
    }

    /**
     * Selecting all the text means the next typed digits replace the current value.
     */
    public void recognizeTumblerActivity() {
        _textField.requestFocus();
        _textField.selectAll();
    }

    /**
     * Returns the fallback for empty or non-numeric text; for example, "abc" with fallback 5
     * returns 5.
     */
    public int resolveValue(int fallback) {
        try {
            return Integer.parseInt(getText());
        } catch (NumberFormatException nfe) {
            return fallback;
        }
    }

    /**
     * Simulate click on applicable tumble button
     */
    private class WheelTumbler implements MouseWheelListener {

        @Override
        public void mouseWheelMoved(MouseWheelEvent mwe) {
            int distance = mwe.getWheelRotation();

            // An event that rotates more than one notch is ignored entirely; only single-notch
            // events step the value.
            if (Math.abs(distance) > 1)
                return;

            // Negative rotation steps up and positive rotation steps down; zero does nothing.
            if (distance < 0)
                _tumbler.doClickUp();
            else if (distance > 0)
                _tumbler.doClickDown();
        }
    }
}
