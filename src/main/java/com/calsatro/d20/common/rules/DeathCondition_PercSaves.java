/*
 * Decides a creature's condition from negative hit points together with its death-save counts,
 * against a floor that is a percentage of maximum hit points, and provides an editor for that
 * percentage. Positive hp gives Alive and zero gives Disabled. Below zero, three or more successes
 * yield Disabled at any hp. Otherwise the creature is Dying until three failures or until hp
 * reaches the floor, and Dead after that. No feat affects the outcome.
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

public class DeathCondition_PercSaves extends DeathConditionRule {
    private static final long serialVersionUID = 2545454874680124671L;

    public static final String NAME = "%Saves";
    /**
     * Defaults to 100%, putting the floor at minus the whole max hp; setPerc and the editor hold
     * it between 1 and 100.
     */
    private int _perc = 100;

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

        // Integer division truncates before the negation: hpMax 25 at 50% gives 1250 / 100 = 12,
        // so the floor is -12.
        short hpMax = ctr.getHPMax();
        // The floor is the configured percentage of max hp, negated: with hpMax 30 at 100%, hp -29
        // may still be Dying and hp -30 is Dead.
        int hpFloor = -(hpMax * _perc / 100);

        //Return success no matter what hp we are at
        if (ctr.getDeathSavesSuccess() >= 3)
            return DeathCondition.Disabled;

        // At or under the floor the result is Dead whatever the saves; above it, three failures
        // still give Dead, so hp -5 with floor -30 and three failures is Dead.
        if (hp > hpFloor)
            return ctr.getDeathSavesFailure() < 3 ? DeathCondition.Dying : DeathCondition.Dead;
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
                    // Out-of-range values throw so they join parse failures in the catch, which
                    // beeps, reports the error and restores the stored percentage.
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
