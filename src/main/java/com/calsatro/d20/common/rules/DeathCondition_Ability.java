/*
 * Decides a creature's condition by letting negative hit points run down to minus one of its
 * ability scores, and offers a combo box to pick which ability. The ability IDs and names come
 * from the Rules singleton through string-keyed field and method lookups. Each failed lookup
 * prints its stack trace and keeps a fallback value. resolve reads the chosen score from the
 * creature, and a combo selection stores the new ability and calls notifyListener.
 */
package com.calsatro.d20.common.rules;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DeathCondition_Ability extends DeathConditionRule {
    private static final long serialVersionUID = 4336858982421641422L;

    public static final String NAME = "-Ability";
    /**
     * Starts at 2 and is replaced by the Rules CON value in the constructor; if that lookup
     * throws, 2 remains.
     */
    private byte _ability = 2;

    public DeathCondition_Ability() {
        try {
            _ability = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.CON");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte getAbility() {
        return _ability;
    }

    public void setAbility(byte ability) {
        // If fetching the valid IDs fails, the array stays empty, so every ability is rejected and
        // the CON fallback below applies.
        byte[] IDS = new byte[0];
        try {
            IDS = (byte[]) Rules.getInstance().getFieldValue("Rules.Ability.IDS");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //Validate
        for(byte valid:IDS)
            if (valid == ability) {
                _ability = ability;
                return;
            }

        LoggingManager.severe(DeathCondition_Ability.class, "Prevented illegal ability ID: "+ability);
        // Set to 2 first so the field holds a value even when the CON lookup that follows throws.
        _ability = 2;
        try {
            _ability = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.CON");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate ctr) {
        if (hp > 0)
            return DeathCondition.Alive;

        byte val = ctr.getAbilityScore(_ability);
        //Scores of -127 and 127 are treated as no usable ability
        if (val == -127 || val == 127)
            return DeathCondition.Dead;

        // The no-score check runs first, so a creature with such a score is Dead even at exactly 0
        // hp.
        if (hp == 0)
            return DeathCondition.Disabled;

        // The threshold is the negated score: with a score of 12, hp -11 is Dying (Disabled with
        // Diehard) and hp -12 is Dead.
        if (hp > -val)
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
        String[] NAMES = new String[0];
        try {
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        final JComboBox comboAbilities = D20LF.Spcl.combo(NAMES);

        // Stays empty if the name lookup throws.
        String ability = "";
        try {
            ability = (String)Rules.getInstance().invokeMethod("Rules.Ability.getName", _ability);
        } catch (Exception e) {
            e.printStackTrace();
        }

        comboAbilities.setSelectedItem(ability);

        class SelectionAction implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The selected index is stored directly as the ability ID.
                _ability = (byte)comboAbilities.getSelectedIndex();
                notifyListener();
            }
        }
        comboAbilities.addActionListener(new SelectionAction());
        return comboAbilities;
    }
}
