/*
 * A Swing dice-roller panel with a result button and a running total at the top, a row of standard
 * dice buttons, and a custom NdS+M entry row. Every control ends in roll, which asks the
 * subclass's performRoll for the number, shows it, adds it to the total when tracking is checked,
 * and remembers the dice so that clicking the result rerolls it. The inner panels assign the
 * shared labels in their constructors, so buildContent must run before any roll; the constructor
 * calls it.
 */
package com.calsatro.d20.common.dice;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.button.ButtonFactory;
import com.sengent.jadvanced.event.KeyPressedAdapter;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.AdjustableViewportPanel;
import com.sengent.jadvanced.panel.ClearPanel;
import com.sengent.jadvanced.panel.PalettePanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractDiceView extends PalettePanel {
    /**
     * Set only by the track checkbox and false until the user checks it, so by default results are
     * not added to the total.
     */
    private boolean _isTotalActive;
    private JLabel
            _labelResult
            , _labelResult_Dice
            , _labelTotal;
    /**
     * Null until the first roll; while it is null, clicking the result does nothing.
     */
    private Dice _lastDiceRolled;

    public AbstractDiceView() {
        buildContent();
    }

    /**
     * Stacks the rows top to bottom with a page-axis BoxLayout: result and total side by side,
     * then the standard dice, then the custom dice. Creating ResultPanel and TotalPanel here is
     * what assigns the three label fields.
     */
    protected void buildContent() {
        JPanel areaN = PanelFactory.newClearPanel();
        areaN.add(new ResultPanel(), BorderLayout.CENTER);
        areaN.add(new TotalPanel(), BorderLayout.EAST);

        BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
        setLayout(layout);
        setBackground(D20LF.C.background());

        add(areaN);
        add(buildContent_StandardDice());
        add(new CustomDicePanel());
    }

    public String getTitle() {
        return "Roller";
    }

    @SuppressWarnings("serial")
    private class ResultPanel extends JButton {
        private ResultPanel() {
            _labelResult = D20LF.T.labelCommon("-", 40);
            _labelResult_Dice = D20LF.T.labelCommon("-", 12);

            setOpaque(false);
            setLayout(new BorderLayout());
            add(_labelResult_Dice, BorderLayout.NORTH);
            add(_labelResult, BorderLayout.CENTER);
            setBorder(null);
            setCursor(new Cursor(Cursor.HAND_CURSOR));

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (_lastDiceRolled != null) {
                        roll(_lastDiceRolled);
                    }
                }
            });
        }
    }

    @SuppressWarnings("serial")
    private class TotalPanel extends ClearPanel {
        private String _total;

        /**
         * Clicking the total resets it to "0"; the width is fixed at 110 pixels while the height
         * keeps its computed preferred value.
         */
        private TotalPanel() {
            _labelTotal = D20LF.T.labelCommon("0", 24);
            JButton button = new JButton();
            button.setBorder(null);
            button.setOpaque(false);
            button.setCursor(new Cursor(Cursor.HAND_CURSOR));
            button.setLayout(new BorderLayout());
            button.add(_labelTotal, BorderLayout.CENTER);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    _labelTotal.setText("0");
                }
            });

            JPanel areaTotal = PanelFactory.newClearPanel();
            areaTotal.setBorder(D20LF.Brdr.titled("Total"));
            areaTotal.add(button, BorderLayout.CENTER);

            add(buildContent_Track(), BorderLayout.WEST);
            add(areaTotal, BorderLayout.CENTER);

            setPreferredSize(new Dimension(110, getPreferredSize().height));
        }

        /**
         * The small checkbox decides whether roll adds each result to the total; the flag copies
         * the checkbox's selected state on every click.
         */
        protected Component buildContent_Track() {
            JCheckBox cbTrack = new JCheckBox();
            cbTrack.setMargin(new Insets(0, 0, 0, 0));
            cbTrack.setOpaque(false);
            cbTrack.setCursor(new Cursor(Cursor.HAND_CURSOR));
            cbTrack.setFont(D20LF.F.common(8.0F));
            cbTrack.setToolTipText("Update total");
            cbTrack.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    AbstractButton source = (AbstractButton) ae.getSource();
                    _isTotalActive = source.isSelected();
                }
            });

            JPanel area = PanelFactory.newClearPanel();
            area.add(cbTrack, BorderLayout.NORTH);

            return area;
        }
    }

    protected Component buildContent_StandardDice() {
        // Side counts for the standard dice; each one becomes a button that rolls 1dN.
        int[] dice = {4, 6, 8, 10, 12, 20, 100};

        JPanel areaDice = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        for (int i = 0; i < dice.length; i++) {
            areaDice.add(new DiceButton(dice[i]));
        }

        // Wraps the row in an AdjustableViewportPanel 250 pixels wide with an x delta of 35,
        // keeping its computed preferred height.
        AdjustableViewportPanel area = new AdjustableViewportPanel(areaDice);
        area.setOpaque(false);
        area.setDeltaX(35);
        area.setPreferredSize(new Dimension(250, area.getPreferredSize().height));

        return area;
    }

    /**
     * Loads "dice/dN.gif" under the image path (d20.gif for 20 sides) and draws it scaled into a
     * new ARGB image of the requested size; the buttons ask for 28 by 28. The destination corner
     * is set one pixel past the size on each axis.
     */
    private ImageIcon getScaledDiceImage(int sides, Dimension size) {
        String filename = D20LF.Pth.img() + "dice/d" + Integer.toString(sides) + ".gif";
        Image srcImg = new ImageIcon(filename).getImage();
        BufferedImage targetImg = JAdvImageFactory.newImageARGB(size.width, size.height);
        Graphics2D g2 = (Graphics2D) targetImg.getGraphics();
        g2.drawImage(
                srcImg,
                0, 0, size.width + 1, size.height + 1,
                0, 0, srcImg.getWidth(this), srcImg.getHeight(this),
                this);
        return new ImageIcon(targetImg);
    }

    @SuppressWarnings("serial")
    private class DiceButton extends JButton {
        private final Dice _dice;

        private DiceButton(int sides) {
            // The call to super must come first, so the icon is built from the side count before
            // _dice is set.
            super(getScaledDiceImage(sides, new Dimension(28, 28)));
            _dice = new Dice(1, sides);
            setMargin(new Insets(0, 0, 0, 0));
            setFocusPainted(false);
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            setToolTipText(_dice.toString());

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    roll(_dice);
                }
            });
        }
    }

    @SuppressWarnings("serial")
    private class CustomDicePanel extends JPanel {
        private JTextField _textNum;
        private JTextField _textSize;
        private JTextField _textMod;

        private CustomDicePanel() {
            int sizeFont = 16;

            setOpaque(false);
            setLayout(new FlowLayout());
            add(_textNum = buildContent_Field("3", sizeFont));
            add(buildContent_Button("d", sizeFont));
            add(_textSize = buildContent_Field("6", sizeFont));
            add(buildContent_Button("+", sizeFont));
            add(_textMod = buildContent_Field("0", sizeFont));
            add(LAF.Button.common(new AbstractAction("Roll") {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    roll(getDice());
                }
            }));

        }

        /**
         * Pressing Enter in any of the three fields rolls the dice those fields currently
         * describe.
         */
        protected JTextField buildContent_Field(String text, int sizeFont) {
            JTextField textfield = D20LF.T.fieldNonNegInt(text, sizeFont);
            textfield.addKeyListener(new KeyPressedAdapter() {
                public void pressedEnter() {
                    roll(getDice());
                }
            });
            return textfield;
        }

        protected Dice getDice() {
            // Empty fields fall back and are rewritten: count to 1, sides to 6, modifier to 0; "0"
            // is also replaced for count and sides, but allowed for the modifier. For example,
            // fields "", "0" and "2" give 1d6+2, and the first two fields are reset to 1 and 6.
            int num = parse(_textNum, 1, false);
            int size = parse(_textSize, 6, false);
            int mod = parse(_textMod, 0, true);
            return new Dice(num, size, mod);
        }

        /**
         * Writes the fallback into the field and returns it when the text is empty, or is exactly
         * "0" and zero is not allowed; otherwise it parses the text, so "00" gets past the zero
         * check and parses to 0.
         */
        private int parse(JTextField textfield, int fallback, boolean allowZero) {
            String txt = textfield.getText();
            if (txt.length() == 0 || (txt.equals("0") && !allowZero))
                textfield.setText(Integer.toString(fallback));
            else
                return Integer.parseInt(txt);
            return fallback;
        }

        /**
         * The "d" and "+" labels are buttons too, and each click rolls the current custom dice.
         */
        protected Component buildContent_Button(String text, int sizeFont) {
            JButton button = ButtonFactory.newTextButton(text, D20LF.F.common(sizeFont));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    roll(getDice());
                }
            });
            return button;
        }
    }

    /**
     * Subclasses produce the number for a dice; roll only shows and adds it.
     */
    protected abstract int performRoll(Dice dice);

    /**
     * Shows the result and the dice text, then stores the dice for a reroll. When tracking is on,
     * the current total text is parsed, with text that is not a number counted as 0, and the
     * result is added: a total of "12" plus a roll of 5 gives "17".
     */
    protected void roll(Dice dice) {
        int result = performRoll(dice);

        String txtResult = Integer.toString(result);
        _labelResult.setText(txtResult);

        if (_isTotalActive) {
            int total;
            try {
                total = Integer.parseInt(_labelTotal.getText());
            } catch (NumberFormatException nfe) {
                total = 0;
            }
            total += result;
            _labelTotal.setText(Integer.toString(total));
        }

        _labelResult_Dice.setText(dice.toString());
        _lastDiceRolled = dice;
    }
}
