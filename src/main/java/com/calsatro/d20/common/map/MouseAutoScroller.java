/*
 * Static factory that is never instantiated: each passThru call returns a new PassThru panel, so
 * overlays never share one component.
 */
package com.calsatro.d20.common.map;

import javax.swing.JComponent;

/**
 * Builds the clear areas laid over the map view, which let the mouse through to the map wherever
 * they hold nothing.
 */
public final class MouseAutoScroller {

    private MouseAutoScroller() {
    }

    /**
     * A new, empty pass-through panel.
     */
    public static JComponent passThru() {
        return new PassThru();
    }
}
