/*
 * A target strategy named "Manual" that picks nothing by itself.
 */
package com.calsatro.d20.common.decision.game.target;

import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.target.Target_Abstract;

import java.util.Collections;
import java.util.List;

public class SelectTarget_Manual extends SelectTarget_Abstract {

    @Override
    public String getName() {
        return "Manual";
    }

    /**
     * Returns the shared empty list, so the caller gets no preselected targets and cannot add to
     * this list.
     */
    @Override
    public List<? extends Target_Abstract> selectTargets(GenericInitModel game) {
        return Collections.emptyList();
    }
}
