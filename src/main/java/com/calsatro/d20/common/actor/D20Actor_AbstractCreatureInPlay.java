/*
 * Adapts a creature in play as an actor, taking its name and image ID from the creature. A null
 * creature stands for the game master: its name is "GM" and its image is creature image 0.
 */
package com.calsatro.d20.common.actor;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;

public class D20Actor_AbstractCreatureInPlay extends D20Actor
{
	private AbstractCreatureInPlay _creature;

	public D20Actor_AbstractCreatureInPlay(AbstractCreatureInPlay creature)
	{
		_creature = creature;
	}

	public AbstractCreatureInPlay accessCreature()
	{
		return _creature;
	}

	@Override
	public String declareName()
	{
		if (null==_creature)
		{
			return "GM";
		}
		else return _creature.getName();
	}

	@Override
	public Image declareImage(ImageProvider imgProvider)
	{
		if (null==_creature)
		{
			return imgProvider.getCreatureImage((short)0);
		}
		else return imgProvider.getCreatureImage(_creature.getImageID());
	}
}
