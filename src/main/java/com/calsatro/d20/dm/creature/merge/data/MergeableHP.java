/*
 * Shows a creature's current and maximum hit points as read-only fields, with any temporary hit
 * points as text in front of them. When a target exists, releasing the left mouse button on either
 * field opens EditWRP, seeded from the displayed values. Its jog buttons shift current HP, and OK
 * sends a ChangeOfHP to the app. Temporary HP is not editable here: the value from the last
 * updateContent is stored and passed through unchanged, so updateContent must have run before OK.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.change.ChangeOfHP;
import com.calsatro.d20.common.creature.change.HPBundle;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class MergeableHP extends MergeableData<HPBundle> {
    private JLabel _common;

    private JTextField _textHP, _textHPMax;

    /**
     * Temporary HP from the last updateContent, carried into the HPBundle built on OK because the
     * dialog has no field for it.
     */
    private short _temp;

    @Override
    JComponent buildContent() {
        _textHP = buildText(false);
        _textHPMax = buildText(false);
        _common = LAF.Label.common("");

        JComponent areaR = LAF.Area.clear(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        areaR.add(_common);
        areaR.add(_textHP);
        areaR.add(LAF.Label.common(" / "));
        areaR.add(_textHPMax);

        // Without a target the fields get no mouse listener, so the values can only be viewed.
        if (hasTarget()) {
            MouseListener l = new EliteMouseAdapter() {
                @Override
                protected void leftReleased(MouseEvent me) {
                    new EditWRP(me.getSource()).showDialog(_textHP);
                }
            };
            _textHP.addMouseListener(l);
            _textHPMax.addMouseListener(l);
        }

        JComponent area = LAF.Area.clear();
        area.add(MergeableBox.buildLeftLabel("Hitpoints"), BorderLayout.CENTER);
        area.add(areaR, BorderLayout.EAST);

        return area;
    }

    private class EditWRP extends D20OKCancelReadyPanel {

        /**
         * Field initializers run before the constructor body, so this field already exists when
         * the constructor copies _textHP into it.
         */
        private final JTextField _textHPEdit = buildText(true);

        private final JTextField _textHPMaxEdit;

        EditWRP(Object source) {
            _textHPEdit.setText(_textHP.getText());

            _textHPMaxEdit = buildText(true);
            _textHPMaxEdit.setText(_textHPMax.getText());

            JComponent areaR = Box.createHorizontalBox();
            areaR.add(_textHPEdit);
            areaR.add(LAF.Label.common(" / "));
            areaR.add(_textHPMaxEdit);

            // Six jog buttons in a single row, each adding its step to the current HP in the
            // dialog.
            short[] jogs = new short[]{-10, -5, -1, 1, 5, 10};
            JComponent areaJogs = LAF.Area.clear(new GridLayout(1, 0, 2, 0));
            for (short jog : jogs)
                areaJogs.add(LAF.Button.alternate(new JogAction(jog)));

            setLayout(new BorderLayout(0, 4));
            add(areaJogs, BorderLayout.NORTH);
            add(LAF.Area.Floating.horizontal(D20LF.Pnl.labeled("Hitpoints ", areaR)));
            setBorder(D20LF.Brdr.padded(8));

            // Focus starts in the edit field matching the field that was clicked; clicking the
            // maximum focuses _textHPMaxEdit.
            setInitialFocusComponent(source == _textHPMax ? _textHPMaxEdit : _textHPEdit);
        }

        private class JogAction extends AbstractAction {
            private final int _delta;

            private JogAction(int delta) {
                // Non-negative steps get a leading plus sign, so the labels read "-10", "-5",
                // "-1", "+1", "+5", "+10".
                String name = Integer.toString(delta);
                if (delta >= 0)
                    name = "+" + name;

                putValue(NAME, name);
                _delta = delta;
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Text that is not a valid short, such as an empty field, throws and is
                    // swallowed, leaving the field unchanged; otherwise 12 with the -5 button
                    // becomes 7.
                    short hp = Short.parseShort(_textHPEdit.getText().trim());
                    hp += _delta;

                    _textHPEdit.setText((Short.toString(hp)));
                    _textHPEdit.requestFocus();
                } catch (Exception suppressed) {
                }
            }
        }

        @Override
        public String getTitle() {
            return "Edit HP";
        }

        /**
         * Parses both fields. On a bad value it restores that field from the read-only display,
         * focuses it and throws a UserVisibleException, so no change is sent. Only when both parse
         * is the change posted under peekUIN.
         */
        @Override
        protected void recognizePressedOK() throws Exception {
            String hpRaw = _textHPEdit.getText().trim();
            short hp;
            try {
                hp = Short.parseShort(hpRaw);
            } catch (Exception e) {
                _textHPEdit.requestFocus();
                _textHPEdit.setText(_textHP.getText());
                throw new UserVisibleException("Please enter valid number of hit points.");
            }

            String maxRaw = _textHPMaxEdit.getText().trim();
            short max;
            try {
                max = Short.parseShort(maxRaw);
            } catch (Exception e) {
                _textHPMaxEdit.requestFocus();
                _textHPMaxEdit.setText(_textHPMax.getText());
                throw new UserVisibleException("Please enter valid maximum number of hit points.");
            }

            peekApp().recognizeCreatureTemplateChange(new ChangeOfHP(peekUIN(), new HPBundle(hp, max, _temp)));
        }

    }

    /**
     * A three-column, bold, centered field shared by the display and the dialog; only the dialog's
     * copies are editable.
     */
    private static JTextField buildText(boolean editable) {
        JTextField text = LAF.Text.field(3);
        text.setEditable(editable);
        text.setHorizontalAlignment(SwingConstants.CENTER);
        return D20LF.F.goBold(text);
    }

    @Override
    void updateContent(HPBundle data) {
        _textHP.setText(Short.toString(data.peekHP()));
        _textHPMax.setText(Short.toString(data.peekMax()));

        _temp = data.peekTemp();

        // A temporary value of 3 shows "(+3 Temp HP) "; zero hides the text.
        String txt = _temp != 0 ? "(+" + _temp + " Temp HP) " : "";
        _common.setText(txt);
    }

    /**
     * Reads all three values from the template into one bundle, and pokeData writes the same three
     * back.
     */
    @Override
    HPBundle peekData(CreatureTemplate template) {
        return new HPBundle(template.getHP(), template.getHPMax(), template.getHPTemp());
    }

    @Override
    void pokeData(CreatureTemplate template, HPBundle data) {
        template.setHP(data.peekHP());
        template.setHPMax(data.peekMax());
        template.setHPTemp(data.peekTemp());
    }

}
