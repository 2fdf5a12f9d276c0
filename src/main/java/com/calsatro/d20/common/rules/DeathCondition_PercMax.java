/*
 * Decides a creature's condition by comparing negative hit points with a floor that is a
 * percentage of maximum hit points, and supplies an editor for the percentage. Positive hp gives
 * Alive and zero gives Disabled. Above the floor the creature is Dying, or Disabled with the
 * Diehard feat, and at or below the floor it is Dead. The editor stores accepted input and calls
 * notifyListener.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20TextFieldWithOK;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DeathCondition_PercMax extends DeathConditionRule {
    private static final long serialVersionUID = -8138908414940919238L;

    public static final String NAME = "%Max";
    /**
     * Percentage of max hp, bounded to 1 to 100 by setPerc and the editor.
     */
    private int _perc = 50;

    public int getPerc() {
        return _perc;
    }

    public void setPerc(int perc) {
        if (perc < 1)
            _perc = 1;
        else
            if (perc > 100)
                _perc = 100;
            else
                _perc = perc;
    }


    @Override
    public DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate ctr) {
        if (hp > 0)
            return DeathCondition.Alive;
        if (hp == 0)
            return DeathCondition.Disabled;

        short hpMax = ctr.getHPMax();
        // Casting the float result to int truncates toward zero: hpMax 25 at 50% yields -12.5, so
        // the floor is -12, hp -11 is Dying and hp -12 is Dead.
        int hpFloor = (int) (-hpMax * ((float)_perc / 100f));

        if (hp > hpFloor)
            return ctr.getFeats().hasFeat_Diehard() ? DeathCondition.Disabled : DeathCondition.Dying;
        else
            return DeathCondition.Dead;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected JComponent buildContent() {
        final JTextField text = D20LF.T.fieldNonNegInt(Integer.toString(_perc), 14);
        text.setToolTipText("Set any value between 1 and 100 (inclusive)");

        class OKAction extends AbstractAction {
            @Override
            public void actionPerformed(ActionEvent ae) {
                String input = text.getText();

                //Validate
                try {
                    int inputVal = Integer.parseInt(input);
                    // Out-of-range input throws to share the catch with parse errors, which beeps,
                    // shows the message and resets the field to the stored percentage.
                    if (inputVal < 1 || inputVal > 100)
                        throw new RuntimeException();

                    _perc = inputVal;
                    notifyListener();
                } catch (Exception e) {
                    D20Sound.beep();
                    D20LF.Dlg.showError(text, "Value must be >= 1 and <= 100");
                    text.setText(Integer.toString(_perc));
                }
            }
        }
        return new D20TextFieldWithOK(text, new OKAction());
    }
}
