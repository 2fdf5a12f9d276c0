/*
 * Static entry points that turn declared attacks, skills, actions and HP changes into map
 * animations and hand them to the DM for playing. Attacks, skills and actions each play for 5000
 * ms. Damage numbers play for 8000 ms, and only when the map view has numeric damage display
 * switched on. Single HP changes are wrapped into the same map form that batch changes use.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;

import java.util.HashMap;
import java.util.Map;

public class MapAnimationFactory {
    private MapAnimationFactory() {
    }

    public static void playAttack(DM dm, DeclaredCreatureAttack attack, boolean isHit) {
        dm.playMapAnimation(new MapAnimation_Attack(attack, isHit), 5000, true);
    }

    public static void playSkill(DM dm, DeclaredCreatureSkill skill, boolean isSuccess) {
        dm.playMapAnimation(new MapAnimation_Action(skill, isSuccess), 5000, true);
    }

    public static void playAction(DM dm, DeclaredCreatureAction action, boolean isSuccess) {
        // An action without a target has nothing to point at, so no animation is queued.
        if (null == action.getTarget())
            return;

        // Don't play cast animations for self casts
        if (((action.getTarget()) instanceof Target_CreatureInPlay) && ((action.getActor()).getUIN() == ((Target_CreatureInPlay) (action.getTarget())).getUIN()))
            return;

        dm.playMapAnimation(new MapAnimation_Action(action, isSuccess), 5000, true);
    }

    /**
     * The same 8000 ms value is given both to the animation's constructor and to the DM's play
     * call. When the map view's showDamageNumeric is false, nothing is queued at all.
     */
    public static void playHPDeltas(DM dm, Map mapHPDeltaDue) {
        int duration = 8000;

        if (dm.accessMapView().showDamageNumeric())
            dm.playMapAnimation(new MapAnimation_HPDeltaDue(mapHPDeltaDue, duration), duration, true);
    }

    /**
     * Builds a one-entry map keyed by the creature UIN boxed as a Long, because
     * MapAnimation_HPDeltaDue casts every key back to Long when it paints.
     */
    public static void playHPDelta(DM dm, long ctrUIN, int delta) {
        Map due = new HashMap();
        due.put(new Long(ctrUIN), new EffectImpactHPDeltaDue(delta));
        playHPDeltas(dm, due);
    }
}
