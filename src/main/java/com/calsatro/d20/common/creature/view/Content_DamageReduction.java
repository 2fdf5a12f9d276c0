/*
 * Displays a creature's damage reduction as a one-line label; when the view is editable, a click
 * on the label opens a popup to change it. The constructor sets the working value _dr from
 * deepCloneUsingSerialization of the template's DR, and only commit passes _dr back through setDR.
 * EditGump builds its controls from _dr and validates the amount in its own commit. It then
 * replaces _dr with a new CreatureDamageReduction, or with null, and calls refresh so the label
 * shows the result. A null _dr means no damage reduction and is shown as "none".
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.attack.AttackQualityVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Content_DamageReduction extends AbstractCreatureContent {
    private static final long serialVersionUID = -6082663179791452957L;

    /**
     * This is handed to showWindow each time the popup opens.
     */
    private AbstractApp _app;

    private CreatureDamageReduction _dr;
    private JLabel _labelDescription;

    public Content_DamageReduction(AbstractApp app, AbstractCreatureInPlay template, boolean editable) {
        super(template, editable);

        _app = app;

        _labelDescription = D20LF.L.labelCommon_Left("");
        _labelDescription.setBorder(D20LF.Brdr.outlineAlpha());
        // Only an editable view gets the hand cursor and the click handler, so a read-only label
        // cannot open the editor.
        if (editable) {
            _labelDescription.setCursor(new Cursor(Cursor.HAND_CURSOR));
            new ButtonMimicAdapter(_labelDescription, new MouseClickAction());
        }

        _dr = ObjectLibrary.deepCloneUsingSerialization(template.getTemplate().getDR());

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 8, 4));
        add(D20PanelFactory.labeledLeftColorBox_WhiteBackground(
                _labelDescription,
                "DR", null, null,
                LAF.Colors.TABLE_HEADER_TEXT, LAF.Colors.TABLE_HEADER_BG
        ), BorderLayout.CENTER);

        // refresh runs after the label is placed, to give it its first text and tooltip.
        refresh();
    }

    public JLabel accessLabel() {
        return _labelDescription;
    }

    /**
     * Each click creates a new EditGump, so its controls are built from the _dr current at that
     * moment.
     */
    private class MouseClickAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            (new EditGump()).showWindow(_app, _labelDescription);
        }
    }

    /**
     * The text gets a leading space, for example " none" when _dr is null. The tooltip then reuses
     * that text, as in "Damage Reduction  none".
     */
    public void refresh() {
        if (_dr != null) {
            _labelDescription.setText(' ' + _dr.formatDR());
        } else {
            _labelDescription.setText(" none");
        }
        _labelDescription.setToolTipText("Damage Reduction " + _labelDescription.getText());
        PanelFactory.fixWidth(_labelDescription, 10);
    }

    /**
     * The working copy is stored as is; a null value clears the template's DR.
     */
    public void commit(AbstractCreatureInPlay template) {
        template.getTemplate().setDR(_dr);
    }

    /**
     * The popup edits whether DR exists, its amount, its qualities and the And/Or choice. Its
     * commit changes only the enclosing view's _dr, not the template.
     */
    private class EditGump extends D20PopupGump {
        private JCheckBox _checkDR;

        private JTextField _textDRAmount;

		/**
		 * Starts as the existing DR's qualities, or empty. This same set is given to
		 * AttackQualityVC and later to the new CreatureDamageReduction.
		 */
		private LinkedHashSet _qualities;

        private AttackQualityVC _vcAttackQuality;

        private JRadioButton _radioAnd;
        private JRadioButton _radioOr;

        private JComponent _areaCenter;

        protected JComponent buildContent() {
            _checkDR = D20LF.Bttn.check(new ToggleDRAction());
            // The checkbox starts checked only when a DR exists.
            if (_dr != null) {
                _checkDR.setSelected(true);
            }

            _areaCenter = buildContent_Center();
            // With no DR, the amount, And/Or and quality controls stay hidden until the box is
            // checked.
            if (_dr == null) {
                _areaCenter.setVisible(false);
            }

            JComponent area = PanelFactory.newClearPanel();
            area.add(_checkDR, BorderLayout.NORTH);
            area.add(_areaCenter, BorderLayout.CENTER);
            area.setBorder(D20LF.Brdr.padded(4));
            return area;
        }

        private JComponent buildContent_Center() {
            _textDRAmount = D20LF.T.fieldNonNegInt("", 12);
            if (_dr != null) {
                _textDRAmount.setText(Integer.toString(_dr.getReductionAmount()));
            }

            // LinkedHashSet keeps the qualities in their original order and drops duplicates.
            _qualities = _dr != null ? new LinkedHashSet(_dr.getReductionQualities()) : new LinkedHashSet();

            // If the rules lookup throws, including a ClassCastException from the cast, the list
            // stays empty and the quality view is still built.
            List<String> DRQualities = new ArrayList<>();
            try {
                DRQualities = (ArrayList<String>) Rules.getInstance().getFieldValue("Rules.DR.LIST");
            } catch (Exception e){
                //do nothing
            }

            _vcAttackQuality = new AttackQualityVC(_qualities , DRQualities, this);
            _vcAttackQuality.buildView();

            _vcAttackQuality.addChangeListener(new AttackQualityAdapter());

            JComponent areaN = PanelFactory.newClearPanel();
            areaN.add(D20LF.Pnl.labeled("Amount", PanelFactory.newFloatingPanelV(_textDRAmount)), BorderLayout.WEST);
            areaN.add(buildContent_AndOr(), BorderLayout.EAST);

            JComponent area = PanelFactory.newClearPanel();
            area.add(PanelFactory.newHuggingPanelW(areaN), BorderLayout.NORTH);
            area.add(PanelFactory.newHuggingPanelW(_vcAttackQuality.getView()), BorderLayout.SOUTH);
            return area;
        }

        /**
         * The popup is repacked whenever the quality view reports a change, so the window resizes
         * to fit.
         */
        private class AttackQualityAdapter implements ChangeListener {
            public void stateChanged(ChangeEvent ce) {
                pack();
            }
        }

        private JComponent buildContent_AndOr() {
            _radioAnd = D20LF.Bttn.radio("And");
            _radioOr = D20LF.Bttn.radio("Or");
            // A new DR defaults to And; Or is preselected only when an existing DR returns false
            // from getAndDR.
            if (_dr == null || _dr.getAndDR())
                _radioAnd.setSelected(true);
            else
                _radioOr.setSelected(true);

            // The ButtonGroup makes And and Or mutually exclusive, so commit reads only _radioAnd.
            ButtonGroup group = new ButtonGroup();
            group.add(_radioAnd);
            group.add(_radioOr);

            JComponent area = PanelFactory.newClearPanel();
            area.add(_radioAnd, BorderLayout.WEST);
            area.add(_radioOr, BorderLayout.EAST);
            return area;
        }

        /**
         * With the box checked, the amount must be a non-empty integer of at least 1. For example,
         * "" and "x" move focus back to the field, "0" is rejected, and "5" gives DR 5. With the
         * box unchecked, the amount text is ignored and _dr becomes null.
         */
        protected void commit() throws VerificationException {
            boolean hasDR = _checkDR.isSelected();

            // The value -1 is kept only when DR is off, where the amount is not used.
            int amount = -1;
            if (hasDR) {
                String text = _textDRAmount.getText();
                if (text.length() == 0) {
                    _textDRAmount.requestFocus();
                    throw new VerificationException("Enter the amount of DR");
                }

                try {
                    amount = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    _textDRAmount.requestFocus();
                    throw new VerificationException("Enter a valid amount");
                }

                if (amount < 1) {
                    throw new VerificationException("DR must be > 0.  To turn off DR uncheck the box above.");
                }
            }

            _dr = hasDR ? new CreatureDamageReduction(amount, _qualities, _radioAnd.isSelected()) : null;

            refresh();
        }

        /**
         * Shows or hides the amount and quality area to match the checkbox and repacks the popup
         * to its new size. When the area is shown, focus moves to the amount field.
         */
        private class ToggleDRAction extends AbstractAction {
            private ToggleDRAction() {
                super("Damage Reduction");
            }

            public void actionPerformed(ActionEvent ae) {
                boolean visible = _checkDR.isSelected();

                _areaCenter.setVisible(visible);

                pack();

                if (visible) {
                    _textDRAmount.requestFocus();
                }
            }
        }
    }
}
