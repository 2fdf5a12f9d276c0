/*
 * Card with a single OK button below the subclass's center content, where the button itself comes
 * from the overridable buildOKButton. Each activation sets OK as both the Enter and the Escape
 * button. Exceptions from recognizeOK go to an error dialog, and an ignored X close clicks OK.
 */
package com.calsatro.d20.laf.card;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class OKCard<W extends CardWRP> extends AbstractCard<W> {
    private JButton _buttonOK;

    public OKCard() {
        super();
    }

    protected abstract JComponent buildCenterContent();

    protected abstract void recognizeOK();

    /**
     * Override this method in order to define a custom label on the OK button
     */
    protected JButton buildOKButton() {
        return LAF.Button.ok(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                doOK();
            }
        });
    }

    /**
     * doOK is final so that a custom button from buildOKButton can reuse the same error handling.
     */
    protected final void doOK() {
        try {
            recognizeOK();
        } catch (Exception e) {
            D20LF.Dlg.showError(peekWRP(), "Failed to process OK", e);
        }
    }

    @Override
    protected final JComponent buildContent() {
        _buttonOK = buildOKButton();

        return buildCenterWithConsole(buildCenterContent(), _buttonOK);
    }

    @Override
    protected void activate() {
        // Enter and Escape both map to OK, and they are set again on every activation because
        // CardWRP clears them on each card change.
        pokeEnterButton(_buttonOK);
        pokeEscapeButton(_buttonOK);
    }

    protected final void setEnabledOK(boolean enable) {
        _buttonOK.setEnabled(enable);
    }

    @Override
    public final void handleIgnoredWindowExit() {
        // doClick fires whatever action the button from buildOKButton carries. A disabled OK
        // button ignores it.
        _buttonOK.doClick();
    }
}
