/*
 * Base type for a map instrument that receives mouse events, draws itself onto a map view, can be
 * cancelled and may claim keystrokes.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.map.GenericMapView;
import com.sengent.common.control.Named;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseMotionListener;

public abstract class MapInstrument_Abstract extends EliteMouseAdapter implements MouseMotionListener, Named {
    public abstract boolean cancel();

    public abstract void draw(Graphics2D g2d, GenericMapView map);

    /**
     * Claims no keystrokes by default; subclasses return true for the keys they consume.
     */
    public boolean interceptKeystroke(KeyEvent e) {
        return false;
    }
}
