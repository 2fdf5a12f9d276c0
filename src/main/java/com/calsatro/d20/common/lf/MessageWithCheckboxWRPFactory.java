/*
 * Builds OK or OK/Cancel window panels that show a message above a checkbox, with a Control
 * supplying the texts, initial check state and modality and receiving the final state. Each build
 * call creates its own factory instance, which owns the checkbox. A local WRP subclass reads that
 * checkbox in allowClosingWindow, reports it through recognizeSelected and returns true, so
 * closing is never refused. bind then fills the panel and applies the modal and resizable
 * settings.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.calsatro.lf.win.MGOKReadyPanel;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public final class MessageWithCheckboxWRPFactory {
    /**
     * Created per build call, seeded from Control.isCheckboxSelected and read again when the
     * window closes.
     */
    private final JCheckBox _check;

    public static MGOKReadyPanel buildOK(final Control control) {
        final MessageWithCheckboxWRPFactory factory = new MessageWithCheckboxWRPFactory(control);

        class WRP extends D20OKReadyPanel {
            public String getTitle() {
                return control.getTitle();
            }

            protected boolean allowClosingWindow() {
                control.recognizeSelected(factory._check.isSelected());

                return true;
            }
        }

        final WRP wrp = new WRP();

        factory.bind(wrp, control);

        return wrp;
    }

    public static MGOKCancelReadyPanel buildOKCancel(final Control control) {
        final MessageWithCheckboxWRPFactory factory = new MessageWithCheckboxWRPFactory(control);

        class WRP extends D20OKCancelReadyPanel {
            public String getTitle() {
                return control.getTitle();
            }

            protected boolean allowClosingWindow() {
                control.recognizeSelected(factory._check.isSelected());

                return true;
            }
        }

        final WRP wrp = new WRP();
        // Only the OK/Cancel variant sets this name; buildOK leaves its panel unnamed.
        wrp.setName("PopupDialog");
        factory.bind(wrp, control);

        return wrp;
    }

    public static Dimension getDefaultMessageSize() {
        // A new Dimension is returned on each call, so a caller may change it without affecting
        // others.
        return new Dimension(400, 350);
    }

    private MessageWithCheckboxWRPFactory(final Control control) {
        _check = D20LF.Bttn.check(control.getCheckboxText());
        _check.setSelected(control.isCheckboxSelected());
        _check.setForeground(Color.GRAY);
    }

    private void bind(final MGWindowReadyPanel wrp, final Control control) {
        final JComponent area = PanelFactory.newClearPanel();
        // The label is sized by the Control's message size; the checkbox sits below it, wrapped in
        // a floating horizontal panel.
        final D20SmartColorLabel label = new D20SmartColorLabel(control.getMessage(), control.getMessageSize());
        area.add(label, BorderLayout.CENTER);
        area.add(PanelFactory.newFloatingPanelH(_check), BorderLayout.SOUTH);
        area.setBorder(D20LF.Brdr.padded(4, 4, 0, 4));
        wrp.setLayout(new BorderLayout());
        wrp.add(area, BorderLayout.CENTER);

        wrp.setModal(control.isModal());
        wrp.setResizable(true);
    }

    /**
     * Implemented by callers to supply the dialog's contents and to learn the checkbox state
     * through recognizeSelected when the window closes.
     */
    public interface Control {
        String getTitle();

        String getMessage();

        Dimension getMessageSize();

        String getCheckboxText();

        boolean isCheckboxSelected();

        void recognizeSelected(boolean isCheckboxSelected);

        boolean isModal();
    }
}
