/*
 * Stores only a UIN and resolves it in whichever model is passed, returning that model's
 * accessCreatureByUIN result cast to AbstractCreatureInPlay.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.init.GenericInitModel;

public class Provider_CreatureByUIN implements Provider_AbstractCreatureInPlay
{
	private long _UIN;

	public Provider_CreatureByUIN(AbstractCreatureInPlay creature)
	{
		this(creature.getUIN());
	}

	public Provider_CreatureByUIN(long UIN)
	{
		_UIN = UIN;
	}

	@Override
	public AbstractCreatureInPlay provideCreature(GenericInitModel game)
	{
		return (AbstractCreatureInPlay) game.accessCreatureByUIN(_UIN);
	}
}
