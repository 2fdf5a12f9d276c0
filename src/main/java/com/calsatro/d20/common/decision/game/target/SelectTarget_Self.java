/*
 * A target strategy that targets the one creature whose UIN was given at construction, looked up
 * again in whichever game model is passed in.
 */
package com.calsatro.d20.common.decision.game.target;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.target.Target_Abstract;

import java.util.Collections;
import java.util.List;

public class SelectTarget_Self extends SelectTarget_Abstract {
    private final long _casterUIN;

    public SelectTarget_Self(long casterUIN) {
        _casterUIN = casterUIN;
    }

    @Override
    public String getName() {
        return "Self";
    }

    /**
     * The lookup result is cast to AbstractCreatureInPlay, and the result is a one-element list
     * that cannot be changed.
     */
    @Override
    public List<? extends Target_Abstract> selectTargets(GenericInitModel game) {
        AbstractCreatureInPlay creature = (AbstractCreatureInPlay) game.accessCreatureByUIN(_casterUIN);
        return Collections.singletonList(buildTarget(creature, game));
    }
}
