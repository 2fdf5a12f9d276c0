/*
 * Base for OK/Cancel panels in the d20 look. It turns hovering on and wraps itself in a padded
 * background area with the OK/Cancel row underneath. That row uses the LAF OK and Cancel buttons
 * with a 12-pixel gap between them. Errors go to the shared error dialog in D20OKReadyPanel, and
 * painting is antialiased.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class D20OKCancelReadyPanel extends MGOKCancelReadyPanel {

    public D20OKCancelReadyPanel() {
        this.setHovering(true);
    }

    @Override
    protected Component buildEnhancedWindowContent() {
        JComponent areaContent = PanelFactory.newClearPanel();
        areaContent.setBorder(this.getBorderContent());
        // Adding this panel here makes it a child of the new area, which becomes the window
        // content.
        areaContent.add(this, BorderLayout.CENTER);

        JPanel area = LAF.Area.Background.one();
        // A 4-pixel vertical gap separates the content from the button row below it.
        area.setLayout(new BorderLayout(0, 4));
        area.setBorder(D20LF.Brdr.padded(4));
        area.add(areaContent, BorderLayout.CENTER);
        area.add(this.buildContentOKCancel(), BorderLayout.SOUTH);

        return area;
    }

    @Override
    protected int declareGapBetweenOKAndCancel() {
        return 12;
    }

    @Override
    protected JButton buildButtonOK() {
        return LAF.Button.ok();
    }

    @Override
    protected JButton buildButtonCancel() {
        return LAF.Button.cancel();
    }

    @Override
    protected void handleError(Exception e) {
        D20OKReadyPanel.handleError(this, e);
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g2);
        // Antialiasing is set back to off after super.paint, not back to its earlier value, so any
        // later painting with this Graphics is not antialiased.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
