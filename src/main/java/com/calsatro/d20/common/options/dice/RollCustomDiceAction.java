/*
 * Rolls a CustomDice when its button fires and hands the result to a DiceRollListener. With no
 * creatures selected in the current game it makes one roll without a creature; otherwise it makes
 * a separate roll for each selected creature, resolved against that creature and reported with a
 * one-element creature list. Fixed dice pass through unchanged, while expression dice are parsed
 * by CustomDiceGump.parseDice.
 */
package com.calsatro.d20.common.options.dice;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.dice.DiceRollListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class RollCustomDiceAction extends AbstractCustomDiceAction {

    private final DiceRollListener _listener;

    public RollCustomDiceAction(CustomDice dice, DiceRollListener listener) {
        super(dice);
        _listener = listener;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // A null and an empty selection both count as nothing selected.
        if (Rules.getInstance().getAbstractApp().accessSelectedCreatures()
                .accessSelectedCreatures(Rules.getInstance().getAbstractApp().accessGame()) == null
                || Rules.getInstance().getAbstractApp().accessSelectedCreatures()
                .accessSelectedCreatures(Rules.getInstance().getAbstractApp().accessGame()).isEmpty()) {
            _listener.recognizeRoll(resolveDiceToRoll(getDice()));
        } else {
            for (GenericCreatureModel c : Rules.getInstance().getAbstractApp().accessSelectedCreatures()
                    .accessSelectedCreatures(Rules.getInstance().getAbstractApp().accessGame())) {
                // A fresh single-creature list per roll, so each report names only the creature it
                // was rolled for.
                ArrayList<GenericCreatureModel> list = new ArrayList<GenericCreatureModel>();
                list.add(c);

                LoggingManager.debug(RollCustomDiceAction.class, "Rolling for " + c.getName());
                _listener.recognizeRoll(resolveDiceToRoll(getDice(), c), list);
            }
        }
    }

    /**
     * Fixed dice go through the creature-less overload, which a subclass may adjust. Otherwise the
     * expression is parsed against the creature, and a DiceFormatException yields null.
     */
    protected Dice resolveDiceToRoll(CustomDice dice, GenericCreatureModel creature) {
        // A CustomDice holds either a fixed Dice or an expression; a fixed Dice takes precedence.
        if (dice.getDice() != null) {
            return resolveDiceToRoll(dice);
        }

        try {
            System.out.println("Rolling expression " + dice.getExpression().toString());
            return new Dice(CustomDiceGump.parseDice(dice.getExpression().toString(), creature));
        } catch (DiceFormatException e) {
            e.printStackTrace();
        }

        // This null reaches the listener as is; actionPerformed does not check for it.
        return null;
    }


    /**
     * Same as the creature overload, but without a creature. actionPerformed uses this one for
     * the single roll made when nothing is selected, and for fixed dice.
     */
    protected Dice resolveDiceToRoll(CustomDice dice) {
        if (dice.getDice() != null) {
            return getDice().getDice();
        }

        try {
            System.out.println("Rolling expression " + dice.getExpression().toString());
            // parseDice receives null in place of a creature.
            return new Dice(CustomDiceGump.parseDice(dice.getExpression().toString(), null));
        } catch (DiceFormatException e) {
            e.printStackTrace();
        }

        return null;
    }
}
