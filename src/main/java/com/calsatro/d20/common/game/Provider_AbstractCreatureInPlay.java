/*
 * Yields a creature by resolving it against the given game model.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.init.GenericInitModel;

public interface Provider_AbstractCreatureInPlay
{
	AbstractCreatureInPlay provideCreature(GenericInitModel game);
}
