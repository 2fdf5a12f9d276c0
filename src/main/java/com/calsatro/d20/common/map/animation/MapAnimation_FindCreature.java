/*
 * Focus halo placed on a creature's current footprint and drawn in its team colour.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

public class MapAnimation_FindCreature extends MapAnimation_Focus {

    public MapAnimation_FindCreature(AbstractCreatureInPlay targetCreature) {
        super(targetCreature.getFootprint(), D20LF.Team.color((targetCreature.getTemplate()).getTeam()));
    }

}
