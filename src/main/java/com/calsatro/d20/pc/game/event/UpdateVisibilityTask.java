/*
 * Hides every creature in the map view's list that is in neither the given active list nor the
 * passive list, as a BlockerControl task whose constructor ends by calling startThread.
 */
package com.calsatro.d20.pc.game.event;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;

import java.util.ArrayList;

public class UpdateVisibilityTask extends BlockerControl {

    private PC _pc;
    private final ArrayList<AbstractCreatureInPlay> _passives;
    private final ArrayList<AbstractCreatureInPlay> _actives;

    public UpdateVisibilityTask(PC pc, ArrayList<AbstractCreatureInPlay> actives, ArrayList<AbstractCreatureInPlay> passives) {

        super("UpdateVisibilityTask", "Updating creature visibility..", pc.accessAppBlockerView(), false);
        this._pc = pc;

        this._actives = actives;
        this._passives = passives;


        // Both lists are assigned before startThread, since work reads them.
        startThread();
    }

    @Override
    protected void work() {
        try {

            // creatures on the map that are neither active nor passive get hidden
            ArrayList<AbstractCreatureInPlay> all = new ArrayList<>(_pc.accessMapView().accessCreatures());
            // Works on a copy so that removeAll, which matches by equals, does not change the map
            // view's own list.
            all.removeAll(_actives);
            all.removeAll(_passives);

            if (all.isEmpty()) {
                return;
            }

            for (AbstractCreatureInPlay mob : all) {
                int idx = _pc.accessMapView().accessCreatures().indexOf(mob);
                // Each remaining entry is cast to PublicCreatureInPlay; any exception is caught
                // below and only printed, and creatures hidden before it stay hidden.
                if (idx >= 0) {
                    ((PublicCreatureInPlay) _pc.accessMapView().accessCreatures().get(idx)).setVisible(false);
                }
            }

        } catch (Exception e) {
            System.out.println("UpdateVisibilityTask: " + e.getMessage());
        }
    }

}
