/*
 * Receives AbstractGameModel's population, actives and init-mode change notices.
 */
package com.calsatro.d20.common.game;

public interface GameModelListener {
    void populationChanged(AbstractGameModel model);

    void activesChanged(AbstractGameModel model);

    void initModeChanged(AbstractGameModel model);
}
