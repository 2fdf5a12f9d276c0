/*
 * A target strategy that targets every creature the game model reports for one team byte; its name
 * is "All " plus that team's name from D20LF.Team.
 */
package com.calsatro.d20.common.decision.game.target;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.target.Target_Abstract;

import java.util.ArrayList;
import java.util.List;

public class SelectTarget_Team extends SelectTarget_Abstract {
    private final byte _teamID;

    public SelectTarget_Team(byte teamID) {
        _teamID = teamID;
    }

    @Override
    public String getName() {
        return "All " + D20LF.Team.name(_teamID);
    }

    /**
     * Builds a new mutable list on each call, with one target per creature in the order
     * getAllCreatures yields them; a team with no creatures gives an empty list.
     */
    @Override
    public List<? extends Target_Abstract> selectTargets(GenericInitModel game) {
        ArrayList<Target_Abstract> targets = new ArrayList<Target_Abstract>();
        for (AbstractCreatureInPlay creature : game.getAllCreatures(_teamID))
            targets.add(buildTarget(creature, game));
        return targets;
    }
}
