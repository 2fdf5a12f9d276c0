/*
 * Frames a content component under a bold, centred title, with optional controls to the left and
 * right of it, inside a padded background area. A line divides the title bar from the content. The
 * constructors differ only in how the side controls are supplied; a delete Action becomes a small
 * X button on the east side. buildContent assembles everything once. buildContent_TitleBar pads
 * the side controls to equal widths so the title stays centred over the content.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class D20TitledArea extends JComponent {

    public D20TitledArea(String title, JComponent content) {
        this(title, content, (JComponent) null);
    }

    public D20TitledArea(String title, JComponent content, JComponent consoleEast) {
        this(title, content, null, consoleEast);
    }

    public D20TitledArea(String title, JComponent content, JComponent consoleWest, Action actionDelete) {
        // The delete button then follows the same path as any other east control.
        this(title, content, consoleWest, LAF.Button.miniXInWrapper(actionDelete));
    }

    public D20TitledArea(String title, JComponent content, Action actionDelete) {
        this(title, content, (JComponent) null, LAF.Button.miniXInWrapper(actionDelete));
    }

    public D20TitledArea(String title, JComponent content, JComponent consoleWest, JComponent consoleEast) {
        // This overridable method runs from the constructor, so a subclass override executes
        // before the subclass's own field initialisers.
        buildContent(title, content, consoleWest, consoleEast);
    }

    protected void buildContent(String title, JComponent content, JComponent consoleWest, JComponent consoleEast) {
        _labelTitle = D20LF.L.labelCommon(title, SwingConstants.CENTER, 14);
        _labelTitle.setForeground(getForeground());
        _labelTitle.setToolTipText(title);
        D20LF.F.goBold(_labelTitle);

        _areaNorth = buildContent_TitleBar(_labelTitle, consoleWest, consoleEast);

        _areaCenter = PanelFactory.newClearPanel();
        _areaCenter.add(content, BorderLayout.CENTER);

        // The title bar is pinned to the content's preferred width as measured now; later size
        // changes to the content do not update it.
        PanelFactory.fixWidth(_areaNorth, content.getPreferredSize().width);

        JComponent area = LAF.Area.Background.one();
        area.setLayout(new BorderLayout(0, 4));
        area.setBorder(D20LF.Brdr.padded(4));
        area.add(D20PanelFactory.buildContent_NorthWithLine(_areaNorth), BorderLayout.NORTH);
        area.add(_areaCenter, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(area, BorderLayout.CENTER);

        // Ends with the title and this component black, whatever foreground was set earlier.
        assignColors(Color.BLACK);
    }

    public void assignColors(Color fg) {
        setForeground(fg);
        _labelTitle.setForeground(fg);
    }

    protected JComponent buildContent_TitleBar(JLabel labelTitle, JComponent consoleWest, JComponent consoleEast) {
        // With no side controls, the plain label itself is the title bar.
        if (consoleWest == null && consoleEast == null) {
            return labelTitle;
        } else {
            // With only one control, an empty clear panel of the same preferred width fills the
            // other side, so the title stays centred.
            if (consoleWest == null || consoleEast == null) {
                if (consoleWest != null) {
                    int widthWest = consoleWest.getPreferredSize().width;
                    consoleEast = PanelFactory.newClearPanel();
                    PanelFactory.fixWidth(consoleEast, widthWest);
                } else {
                    int widthEast = consoleEast.getPreferredSize().width;
                    consoleWest = PanelFactory.newClearPanel();
                    PanelFactory.fixWidth(consoleWest, widthEast);
                }
            } else {
                int widthWest = consoleWest.getPreferredSize().width;
                int widthEast = consoleEast.getPreferredSize().width;
                // For example, west 30 and east 50: west is wrapped and fixed to 50. Equal widths
                // leave both controls as they are.
                if (widthWest < widthEast) {
                    consoleWest = PanelFactory.newHuggingPanelW(consoleWest);
                    PanelFactory.fixWidth(consoleWest, widthEast);
                } else if (widthEast < widthWest) {
                    consoleEast = PanelFactory.newHuggingPanelE(consoleEast);
                    PanelFactory.fixWidth(consoleEast, widthWest);
                }
            }

            JPanel area = PanelFactory.newClearPanel();
            // After balancing, both sides are non-null here, and each is wrapped again in a panel
            // hugging its edge.
            if (consoleWest != null)
                area.add(PanelFactory.newHuggingPanelW(consoleWest), BorderLayout.WEST);
            area.add(labelTitle, BorderLayout.CENTER);
            if (consoleEast != null)
                area.add(PanelFactory.newHuggingPanelE(consoleEast), BorderLayout.EAST);

            return area;
        }
    }

    public void assignTitle(String title) {
        _labelTitle.setText(title);
    }

    private JLabel _labelTitle;
    /**
     * These fields are set only by buildContent; assignTitle and assignColors rely on it having
     * run.
     */
    private JComponent _areaNorth, _areaCenter;
}
