/*
 * Chooses and remembers the dice icon style and builds icon buttons that roll dice. initialize
 * reads the style folder from a prefs file and builds a DiceResources for it; updateDiceStyle
 * reloads the icons and writes the folder back to the given file. The button methods pick normal,
 * hover and pressed icons from that DiceResources by side count, and switch to the AD icon set
 * when the die reports isAD. initialize must run before any icon method, since _diceResources is
 * null until then.
 */
package com.calsatro.d20.common.options.dice;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceRollListener;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class DiceLAF {

    private DiceResources _diceResources;
    private String _diceColor;

    public void initialize(File dicePrefsFile) {
        try {
            if (dicePrefsFile.isFile())
                _diceColor = new String(FileLibrary.getBytesFromSmallFile(dicePrefsFile));
            else
				_diceColor = "dice-blue";
        } catch (Exception e) {
            // On a read failure the color stays null; DiceResources still falls back to
            // "dice-blue", while accessColorName reports "blue".
            _diceColor = null;
            LoggingManager.warn(DiceLAF.class, "Failed to load dice prefs", e);
        }

        this._diceResources = new DiceResources(this._diceColor);
    }

    public static ArrayList<CustomDice> defineCommonDice(ArrayList<Integer> diceSides) {
        ArrayList<CustomDice> dice = new ArrayList<CustomDice>();

        for(Integer sidesObject : diceSides) {
            int sides = sidesObject.intValue();
            // Each side count becomes one CustomDice built as Dice(1, sides, 0) and labelled "d"
            // plus the count, e.g. 8 gives "d8". A null entry fails when it is unboxed.
            dice.add(new CustomDice(new Dice(1, sides, 0), "d" + sides));
        }

        return dice;
    }

    public void updateDiceStyle(File file, String newStyle) {
        _diceResources.loadDice(newStyle);

        // Reads back the folder DiceResources settled on, which is "dice-blue" when newStyle was
        // null, so the file holds the style that was actually loaded.
        _diceColor = _diceResources.getCurrentDiePath();
        try {
            FileLibrary.writeDataToFile(_diceColor.getBytes(), file);
        } catch (Exception e) {
            LoggingManager.warn(DiceLAF.class, "Failed to write dice dir pref", e);
        }
    }

    public String getDiceColor() {
        return _diceColor;
    }

    /**
     * The color as the rolls name it: the dice folder without its first five characters, or
     * "blue" when there is no folder or nothing after them.
     */
    public String accessColorName() {
        return (null == _diceColor || _diceColor.length() <= 5) ? "blue" : _diceColor.substring(5);
    }

    public void changeDieStyle(CustomDice die, JButton button) {
        // Expression dice have no Dice, so they show the d20 icons.
        int sides = die.getDice() != null ? die.getDice().getSides() : 20;

        button.setIcon(_diceResources.getDiceIcon(sides,false));
        button.setRolloverIcon(_diceResources.getDiceHoverIcon(sides,false));
        button.setPressedIcon(_diceResources.getDiceClickIcon(sides,false));

        // AD dice replace the plain icons just set with the single AD set, whatever the side
        // count.
        if(die.getDice() != null && die.getDice().isAD()){
            button.setIcon(_diceResources.getDiceIcon(sides,true));
            button.setRolloverIcon(_diceResources.getDiceHoverIcon(sides,true));
            button.setPressedIcon(_diceResources.getDiceClickIcon(sides,true));
        }

        button.repaint();
    }

    public JButton buildCustomDiceButton(CustomDice dice,DiceRollListener listener){
        return buildCustomDiceButton(dice, new RollCustomDiceAction(dice, listener));
    }

    public JButton buildCustomDiceButton(CustomDice dice, RollCustomDiceAction action) {
        int Sides = 20;

        if (dice.getDice() != null) {
            Sides = dice.getDice().getSides();

            ImageIcon icon = _diceResources.getDiceIcon(Sides, false);
            ImageIcon iconHover = _diceResources.getDiceHoverIcon(Sides, false);
            ImageIcon iconPress = _diceResources.getDiceClickIcon(Sides, false);

            if (dice.getDice().isAD()) {
                icon = _diceResources.getDiceIcon(Sides, true);
                iconHover = _diceResources.getDiceHoverIcon(Sides, true);
                iconPress = _diceResources.getDiceClickIcon(Sides, true);
            }

            return createDiceButton(action,icon,iconHover,iconPress);
        } else {
            ImageIcon icon = _diceResources.getDiceIcon(Sides, false);
            ImageIcon iconHover = _diceResources.getDiceHoverIcon(Sides, false);
            ImageIcon iconPress = _diceResources.getDiceClickIcon(Sides, false);

            return createDiceButton(action,icon,iconHover,iconPress);
        }
    }


    public static JButton createDiceButton(Action action,ImageIcon normal, ImageIcon hover,
            ImageIcon pressed) {
        // JButton(Action) takes its text and icon from the action; the setIcon calls below then
        // override that icon.
        final JButton button = new JButton(action);

        button.setCursor(LAF.HAND_CURSOR);
        button.setName("IconOnlyButton");

        button.setIcon(normal);
        button.setPressedIcon(pressed);
        button.setRolloverIcon(hover);

        return button;
    }
}
