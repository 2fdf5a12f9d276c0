/*
 * Pairs a text field with an OK button. The button starts disabled, is enabled by any document
 * change, and disables itself again when clicked, so the action fires only once per round of
 * edits.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Text field that requires a UI action to flag changes
 */
public class D20TextFieldWithOK extends JComponent {

    private final JButton _buttonOK;

    public D20TextFieldWithOK(JTextField text, Action okAction) {
        _buttonOK = LAF.Button.ok(okAction);
        _buttonOK.addActionListener(new OKDisabler());
        _buttonOK.setEnabled(false);

        // The listener is attached to the field's current document; a document set on the field
        // later is not watched.
        text.getDocument().addDocumentListener(new OKEnabler());

        setLayout(new BorderLayout(2, 0));
        add(text, BorderLayout.CENTER);
        add(_buttonOK, BorderLayout.EAST);
    }

    private class OKDisabler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            _buttonOK.setEnabled(false);
        }
    }

    private class OKEnabler extends ContentChangedAdapter {

        protected void recognizeChange() {
            _buttonOK.setEnabled(true);
        }
    }
}
