/*
 * Keeps an array of doubles that is persisted as one comma-separated string through getTuple and
 * setTuple. A shared "0.##" format keeps at most two decimals. The static encode and decode
 * helpers do the conversion. A second decode reads a single number from a JavaFX text control and
 * turns empty or unparseable input into a UserVisibleException.
 */
package com.evrenix.common.util;

import com.evrenix.common.ReflectionOnly;
import com.evrenix.util.LoggingManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javafx.scene.control.TextInputControl;

import org.apache.logging.log4j.Logger;

public class DoubleTuple implements Serializable {

    private static final long serialVersionUID = 2553538977878866427L;

    private static final Logger lg = LoggingManager.getLogger(DoubleTuple.class);

    private static final DecimalFormat decFormat = new DecimalFormat("0.##");

    private double[] _data;

    @ReflectionOnly
    public DoubleTuple() {
        super();
    }

    public DoubleTuple(double[] data) {
        this._data = data;
    }

    public final double peek(int i) throws ArrayIndexOutOfBoundsException {
        return this._data[i];
    }

    public final void poke(int i, double val) throws ArrayIndexOutOfBoundsException {
        this._data[i] = val;
    }

    public final int length() {
        return this._data.length;
    }

    public static String format(double val) {
        return decFormat.format(val);
    }

    /**
     * Needs at least one element, since the first is written before the loop; {1.0, 2.456} becomes
     * "1,2.46".
     */
    public static String encode(double[] data) {
        StringBuilder state = new StringBuilder();
        state.append(decFormat.format(data[0]));
        for (int i = 1; i < data.length; i++) {
            state.append(',').append(decFormat.format(data[i]));
        }
        return new String(state.toString());
    }

    /**
     * Writes tokens into the given array from index 0. A bad number, or more tokens than slots, is
     * logged, and elements written before the failure keep their new values.
     */
    public static void decode(double[] data, String state) {
        try {
            StringTokenizer sToke = new StringTokenizer(state, ",");

            int i = 0;
            while (sToke.hasMoreTokens()) {
                data[i++] = Double.parseDouble(sToke.nextToken());
            }
        } catch (Exception e) {
            lg.error("Failed to parse state: " + state);
        }
    }

    public static double decode(final String name, final TextInputControl text) throws UserVisibleException {
        String input = text.getText();
        if (input.isEmpty()) {
            throw new UserVisibleException(name + " needs a valid number.");
        }
        try {
            return Double.parseDouble(input);
        } catch (final NumberFormatException nfe) {
            throw new UserVisibleException(name + " is not a valid number.");
        }
    }

    @ReflectionOnly
    public final String getTuple() {
        return encode(this._data);
    }

    @ReflectionOnly
    public final void setTuple(String state) {
        // An instance from the no-argument constructor has no array yet, so one is sized by token
        // count; an existing array keeps its length.
        if (this._data == null) {
            this._data = new double[new StringTokenizer(state, ",").countTokens()];
        }
        decode(this._data, state);
    }

}
