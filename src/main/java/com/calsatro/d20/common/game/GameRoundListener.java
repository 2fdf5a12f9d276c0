/*
 * Called by AbstractGameModel.notifyGameRoundChanged, once per registered listener.
 */
package com.calsatro.d20.common.game;

public interface GameRoundListener
{
	void gameRoundAdvanced();
}
