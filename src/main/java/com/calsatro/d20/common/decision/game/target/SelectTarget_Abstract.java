/*
 * Strategies that turn a game model into a list of targets; each subclass supplies the choice and
 * a name, and toString always shows that name.
 */
package com.calsatro.d20.common.decision.game.target;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.sengent.common.control.Named;

import java.util.List;

public abstract class SelectTarget_Abstract implements Named {
    public abstract List<? extends Target_Abstract> selectTargets(GenericInitModel game);

    @Override
    public final String toString() {
        return getName();
    }

    /**
     * Wraps a creature as a target by its UIN, tied to the given game model.
     */
    public static Target_CreatureInPlay buildTarget(AbstractCreatureInPlay creature, GenericInitModel game) {
        return new Target_CreatureInPlay(creature.getUIN(), game);
    }
}
