package com.calsatro.d20.laf.card;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.HTMLTooltip;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Specialized <code>Card</code> which ONLY conveys a message.
 * The card can be closed via the "OK" button and/or "X" button.
 */
public class MessageCard<W extends CardWRP> extends OKCard<W> {
    private final String _message;

    public MessageCard(String message) {
        // A plain message is wrapped in HTMLTooltip so both constructors store the same concluded
        // form.
        this((HTMLTooltip) new HTMLTooltip().append(message));
    }

    public MessageCard(HTMLTooltip html) {
        _message = html.conclude();
    }

    @Override
    protected JComponent buildCenterContent() {
        JLabel label = LAF.Label.common(_message);
        label.setBorder(D20LF.Brdr.padded(4));
        return label;
    }

    @Override
    protected void recognizeOK() {
        // OK just closes the window; the X close reaches here too because OKCard clicks OK.
        disposeWindow();
    }
}
