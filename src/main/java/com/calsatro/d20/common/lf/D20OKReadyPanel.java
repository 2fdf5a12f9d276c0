/*
 * Base for OK-only panels: it turns hovering on and wraps itself in a dialog area with 6-pixel
 * padding and the console from buildConsoleContent below. The static helpers let other panels
 * reuse both the wrapping and the error path. D20OKCancelReadyPanel calls handleError here.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGOKReadyPanel;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class D20OKReadyPanel extends MGOKReadyPanel {

    public D20OKReadyPanel() {
        this.setHovering(true);
    }

    @Override
    protected Component buildEnhancedWindowContent() {
        return buildEnhancedWindowContent(this, buildConsoleContent());
    }

    /**
     * wrp is added into the new area, so it moves there. console takes the bottom slot, separated
     * from it by a 4-pixel gap.
     */
    public static JComponent buildEnhancedWindowContent(MGWindowReadyPanel wrp, Component console) {
        JComponent areaContent = PanelFactory.newClearPanel();
        areaContent.setBorder(wrp.getBorderContent());
        areaContent.add(wrp, BorderLayout.CENTER);

        JComponent area = LAF.Area.dialog();
        area.setLayout(new BorderLayout(0, 4));
        area.setBorder(D20LF.Brdr.padded(6));
        area.add(areaContent, BorderLayout.CENTER);
        area.add(console, BorderLayout.SOUTH);

        return area;
    }

    /**
     * Override to replace the bottom row; by default it holds only the OK button.
     */
    protected Component buildConsoleContent() {
        return this.buildContentOK();
    }

    @Override
    protected JButton buildButtonOK() {
        return LAF.Button.ok();
    }

    @Override
    protected void handleError(Exception e) {
        handleError(this, e);
    }

    /**
     * Any exception other than UserVisibleException is wrapped with a generic message, so the
     * dialog always receives a UserVisibleException.
     */
    public static void handleError(JComponent anchor, Exception e) {
        UserVisibleException uve;
        if (e instanceof UserVisibleException)
            uve = (UserVisibleException) e;
        else
            uve = new UserVisibleException("An error has occurred:", e);

        D20LF.Dlg.showError(anchor, uve);
    }
}
