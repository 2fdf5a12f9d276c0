package com.calsatro.d20.common.map;

import java.io.Serializable;

/**
 * Meant for those handlers that wish to recognize the movement of mobs.
 */
public interface Tethered extends Serializable {

    /**
     * Called after a mob moves, while attached to a model.
     */
    void recognizeMobMoved(GenericMapObject mob);

    void attach(GenericMapModel model);

    void detach(GenericMapModel model);
}
