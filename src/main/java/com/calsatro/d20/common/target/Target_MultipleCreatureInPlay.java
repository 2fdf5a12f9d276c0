/*
 * Holds a multi-creature target as a set of creature UINs and turns them back into live creatures
 * on request. The constructors, addTarget and removeTarget store or drop UINs only, so the target
 * keeps no creature references. accessTargets resolves each UIN through the app and then falls
 * back to the creatures on the map view. It logs and drops any UIN it cannot resolve. Because the
 * UINs live in a HashSet, duplicates collapse and resolved creatures come back in the set's
 * iteration order rather than in insertion order.
 */
package com.calsatro.d20.common.target;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Target_MultipleCreatureInPlay extends Target_Abstract
{
	private Set<Long> _creatureUINs = new HashSet<>();

	/**
	 * Copies only each creature's UIN and does not keep the list, so later changes to the list do
	 * not affect this target; a null list throws on isEmpty.
	 */
	public Target_MultipleCreatureInPlay(List<AbstractCreatureInPlay> creatures)
	{
		if (!creatures.isEmpty())
		{
			for (AbstractCreatureInPlay creatureInPlay : creatures)
			{
				_creatureUINs.add(creatureInPlay.getUIN());
			}
		}
	}

	public Target_MultipleCreatureInPlay(AbstractCreatureInPlay[] creatures)
	{
		if (creatures.length > 0)
		{
			for (AbstractCreatureInPlay creatureInPlay : creatures)
			{
				_creatureUINs.add(creatureInPlay.getUIN());
			}
		}
	}

	public boolean containsTarget(AbstractCreatureInPlay creatureInPlay)
	{
		return _creatureUINs.contains(creatureInPlay.getUIN());
	}

	public boolean removeTarget(AbstractCreatureInPlay creatureInPlay)
	{
		// Returns true only if the UIN was in the set.
		return _creatureUINs.remove(creatureInPlay.getUIN());
	}

	public void addTarget(AbstractCreatureInPlay creatureInPlay)
	{
		_creatureUINs.add(creatureInPlay.getUIN());
	}

	public AbstractCreatureInPlay[] accessTargets(final AbstractApp app)
	{
		final List<AbstractCreatureInPlay> targets = new ArrayList<>();

		for (Long uin : _creatureUINs)
		{
			AbstractCreatureInPlay target = app.accessCreature(uin);

			// fall back to the creatures on the current map
			if (target == null)
			{
				for (AbstractCreatureInPlay ctr : (ArrayList<AbstractCreatureInPlay>) app.accessMapView().accessCreatures())
				{
					// The loop keeps scanning after a match, so if several map creatures report
					// this UIN the last one found is the one kept.
					if (ctr.getUIN() == uin)
						target = ctr;
				}
			}

			if (null != target)
				targets.add(target);
			else
				LoggingManager.info(Target_MultipleCreatureInPlay.class, "Target dropped becuase not found: " + uin);
		}

		return targets.toArray(new AbstractCreatureInPlay[targets.size()]);
	}

	@Override
	public String declareName()
	{
		return "Multiple";
	}

	@Override
	public Image declareImage(final ImageProvider imgProvider)
	{
		return imgProvider.getCreatureImage((short) 0);
	}

	public void assignProviders(final GenericInitModel game)
	{
		//No providers needed
	}

	@Override
	public boolean isVisible()
	{
		throw new UnsupportedOperationException("todo");
	}

	@Override
	public Rectangle accessFootprint()
	{
		throw new UnsupportedOperationException("todo");
	}

}
