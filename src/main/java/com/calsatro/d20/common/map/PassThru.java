package com.calsatro.d20.common.map;

import com.sengent.jadvanced.panel.ClearPanel;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Clear panel marked IsPassThru; the second constructor wraps a single content component. Points
 * not over a visible child are not part of the panel, so the mouse reaches what lies beneath it.
 */
public class PassThru extends ClearPanel implements IsPassThru {

    protected PassThru() {
    }

    public PassThru(JComponent content) {
        add(content);
    }

    @Override
    public boolean contains(int x, int y) {
        for (Component child : getComponents()) {
            if (child.isVisible() && child.getBounds().contains(x, y)
                    && child.contains(x - child.getX(), y - child.getY()))
                return true;
        }
        return false;
    }
}
