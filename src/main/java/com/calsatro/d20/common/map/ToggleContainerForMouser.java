package com.calsatro.d20.common.map;

import javax.swing.JToggleButton;

/**
 * Container holding a reference to a toggle button for the Mouser.
 */
public final class ToggleContainerForMouser {

    /**
     * Keeps the given button as is; getButton returns that same reference.
     */
    public ToggleContainerForMouser(JToggleButton button) {
        this._button = button;
    }

    private JToggleButton _button;

    public JToggleButton getButton() {
        return this._button;
    }
}
