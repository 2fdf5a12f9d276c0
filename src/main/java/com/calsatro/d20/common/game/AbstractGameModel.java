/*
 * Gives game models shared creature queries built on getAllCreatures, getActives and getPassives,
 * plus listener plumbing. The queries filter by team, collect teams, find a creature by UIN
 * (actives before passives), and step to the next or previous creature in ascending UIN order with
 * wrap-around. Model and round listeners sit in two lists; each notify method calls them in
 * registration order on the caller's thread, and suppressAlert_PopulationChanged gates only
 * population notices.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.init.GenericInitModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractGameModel implements GenericInitModel {

    // Created in the constructor, so round notification needs no null check, unlike _listeners,
    // which is created on first add.
    private final transient ArrayList _listenersRound;
    private transient ArrayList _listeners;

    // While true, notifyPopulationChanged does nothing, and skipped notices are not queued for
    // later.
    private transient boolean _suppressPopulationChanged = false;

    protected AbstractGameModel() {
        _listenersRound = new ArrayList();
    }

    @Override
    public ArrayList<AbstractCreatureInPlay> getAllCreatures(final byte ofTeam) {
        // Team is compared with ==, so only an exact byte match counts. No match yields an empty
        // list.
        var matches = new ArrayList<AbstractCreatureInPlay>();

        for (var creature : getAllCreatures())
            if (creature.getTemplate().getTeam() == ofTeam)
                matches.add(creature);

        return matches;
    }

    @Override
    public abstract List<AppliedFeatureBehavior> accessAppliedFeatureEffects();

    /**
     * The applied feature whose feature in progress has the id; null when none has.
     */
    @Override
    public AppliedFeatureBehavior accessAppliedFeatureByInProgressId(String inProgressId) {
        // inProgressId must be non-null once any effect has a feature in progress, since equals is
        // called on it. The first match in list order wins.
        for (AppliedFeatureBehavior effect : accessAppliedFeatureEffects())
            if (null != effect.getFeatureBehaviorInProgress() && inProgressId.equals(effect.getFeatureBehaviorInProgress().getId()))
                return effect;
        return null;
    }

    @Override
    public Set<Byte> getAllTeams() {
        // Insertion order keeps each team once, in the order first met among the creatures.
        var teams = new LinkedHashSet<Byte>();

        for (var creature : getAllCreatures())
            teams.add(new Byte(creature.getTemplate().getTeam()));

        return teams;
    }

    @Override
    public AbstractCreatureInPlay accessCreatureByUIN(final long uin) {
        // Actives are searched before passives and the first match is returned. Entries that are
        // not creatures are skipped.
        for (Object item : getActives()) {
            AbstractCreatureInPlay pmob;
            if ((item instanceof AbstractCreatureInPlay)) {
                pmob = (AbstractCreatureInPlay) item;
            } else if ((item instanceof PublicCreatureInPlay)) {
                pmob = (AbstractCreatureInPlay) item;
            } else {
                continue;
            }
            if (pmob.getUIN() == uin) {
                return pmob;
            }
        }

        for (Object o : getPassives()) {
            AbstractCreatureInPlay pmob;
            if ((o instanceof AbstractCreatureInPlay)) {
                AbstractCreatureInPlay mob = (AbstractCreatureInPlay) o;
                pmob = mob;
                if (pmob.getUIN() == uin) {
                    return pmob;
                }
            }
        }
        return null;
    }

    public ArrayList<AbstractCreatureInPlay> buildAllCreaturesInAscendingUINOrder() {
        // Copied before sorting so the collection from getAllCreatures keeps its own order.
        var all = new ArrayList<>(getAllCreatures());
        Collections.sort(all, new CreatureByUINComparator());
        return all;
    }

    @Override
    public final GenericCreatureModel accessNextCreature(final long fromUIN) {
        var all = buildAllCreaturesInAscendingUINOrder();

        var wrap = false;

        // With exactly one creature, that creature is returned whatever fromUIN is.
        if (all.size() == 1) {
            wrap = true;
        } else {
            // Example with UINs 3, 7, 9: from 7 the iterator's next gives 9; from 9 nothing
            // follows, so wrap returns 3. An unknown UIN, or no creatures, ends at the exception.
            for (Iterator i = all.iterator(); i.hasNext(); ) {
                GenericCreatureModel mob = (GenericCreatureModel) i.next();
                if (fromUIN != mob.getUIN()) {
                    continue;
                }
                if (i.hasNext()) {
                    return (GenericCreatureModel) i.next();
                }
                wrap = true;
                break;
            }
        }

        if (wrap) {
            return (GenericCreatureModel) all.get(0);
        }

        throw new IllegalArgumentException("Mob does not exist by UIN: " + fromUIN);
    }

    @Override
    public final GenericCreatureModel accessPrevCreature(final long fromUIN) {
        var all = buildAllCreaturesInAscendingUINOrder();

        var wrap = false;

        var count = all.size();
        if (count == 1) {
            wrap = true;
        } else {
            // Scans from the end. With UINs 3, 7, 9, from 7 it returns 3, and from 3 index 0 wraps
            // to the last, 9.
            for (var i = count - 1; i >= 0; i--) {
                var mob = (GenericCreatureModel) all.get(i);
                if (fromUIN == mob.getUIN()) {
                    if (i > 0) {
                        return (GenericCreatureModel) all.get(i - 1);
                    }
                    wrap = true;
                    break;
                }
            }
        }

        if (wrap) {
            return (GenericCreatureModel) all.get(count - 1);
        }

        throw new IllegalArgumentException("Mob does not exist by UIN: " + fromUIN);
    }

    // Synchronized on the model; returns a new list of the creatures whose inLimbo is true.
    public synchronized Collection getCreaturesInLimbo() {
        var inLimbo = new ArrayList();

        for (var mob : getAllCreatures()) {
            if (mob.inLimbo())
                inLimbo.add(mob);
        }

        return inLimbo;
    }

    public void addGameModelListener(GameModelListener listener) {
        if (_listeners == null)
            _listeners = new ArrayList();

        // Duplicates are not checked, so a listener added twice is notified twice.
        _listeners.add(listener);
    }

    public void addGameRoundListener(GameRoundListener listener) {
        _listenersRound.add(listener);
    }

    public void suppressAlert_PopulationChanged(boolean suppress) {
        _suppressPopulationChanged = suppress;
    }

    public void notifyPopulationChanged() {
        // Iterates the live list, so a listener that adds or removes listeners during notification
        // triggers ConcurrentModificationException.
        if ((!_suppressPopulationChanged) && (_listeners != null))
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                GameModelListener listener = (GameModelListener) i.next();
                listener.populationChanged(this);
            }
    }

    public void notifyActivesChanged() {
        if (_listeners != null)
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                GameModelListener listener = (GameModelListener) i.next();
                listener.activesChanged(this);
            }
    }

    public void notifyInitModeChanged() {
        if (_listeners != null)
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                GameModelListener listener = (GameModelListener) i.next();
                listener.initModeChanged(this);
            }
    }

    public void notifyGameRoundChanged() {
        // Each registered GameRoundListener is called once per call, in registration order.
        for (Iterator iter = _listenersRound.iterator(); iter.hasNext(); ) {
            GameRoundListener round = (GameRoundListener) iter.next();
            round.gameRoundAdvanced();
        }
    }
}
