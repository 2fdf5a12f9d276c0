/*
 * Card with OK and Cancel buttons placed below the subclass's center content. When the content is
 * built, OK becomes the window's Enter button and Cancel its Escape button. Exceptions from
 * recognizeOK or recognizeCancel are shown in an error dialog instead of being propagated. An
 * ignored X close clicks Cancel.
 */
package com.calsatro.d20.laf.card;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class OKCancelCard<W extends CardWRP> extends AbstractCard<W> {
    private JButton _buttonOK;
    private JButton _buttonCancel;

    protected abstract JComponent buildCenterContent();

    protected abstract void recognizeOK();

    protected abstract void recognizeCancel();

    @Override
    protected final JComponent buildContent() {
        _buttonOK = LAF.Button.ok(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    recognizeOK();
                } catch (Exception e) {
                    D20LF.Dlg.showError(peekWRP(), "Failed to process OK", e);
                }
            }
        });
        // This works here because the wrapper is bound before buildContent runs.
        pokeEnterButton(_buttonOK);

        _buttonCancel = LAF.Button.cancel(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    recognizeCancel();
                } catch (Exception e) {
                    D20LF.Dlg.showError(peekWRP(), "Failed to process Cancel", e);
                }
            }
        });
        pokeEscapeButton(_buttonCancel);

        // The wrapper hook receives the combined panel, including the button row, and not only the
        // center content.
        return buildCenterWrapper(buildCenterWithConsole(buildCenterContent(), _buttonOK, _buttonCancel));
    }

    /**
     * Override this method in order to wrap the center portion of the card's layout in a scroller, or other UI behaviour
     */
    protected JComponent buildCenterWrapper(JComponent center) {
        return center;
    }

    protected final void setEnabledOK(boolean enable) {
        // This needs buildContent to have run first, since the buttons do not exist before then.
        _buttonOK.setEnabled(enable);
    }

    protected final void setEnabledCancel(boolean enable) {
        _buttonCancel.setEnabled(enable);
    }

    @Override
    public final void handleIgnoredWindowExit() {
        // doClick runs the Cancel action with its error handling. A disabled Cancel button ignores
        // the click, so an X close then has no effect.
        _buttonCancel.doClick();
    }
}
