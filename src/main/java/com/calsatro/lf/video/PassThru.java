package com.calsatro.lf.video;

import com.calsatro.d20.common.map.IsPassThru;
import com.sengent.jadvanced.panel.ClearPanel;

import javax.swing.JComponent;

/**
 * Clear panel marked IsPassThru; the second constructor wraps a single content component.
 */
class PassThru extends ClearPanel implements IsPassThru {

    protected PassThru() {
    }

    PassThru(JComponent content) {
        add(content);
    }
}
