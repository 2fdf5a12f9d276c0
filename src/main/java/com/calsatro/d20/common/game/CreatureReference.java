/*
 * Points at a creature by UIN within a game model and looks it up again on every call, so it
 * follows the model's current state instead of holding the creature. Every constructor ends in the
 * (UIN, GenericInitModel) one, taking the game from the app where an app is given. When the UIN no
 * longer resolves, template returns a fresh default template, which then feeds image and color,
 * while name and tooltip fall back to the app's username.
 */
package com.calsatro.d20.common.game;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Color;
import java.awt.Image;

public final class CreatureReference implements ActorReference
{
	private final long _uin;

	private final GenericInitModel _game;

	public CreatureReference(long ctrUIN, GenericInitModel game)
	{
		this._uin = ctrUIN;
		this._game = game;
	}

	public CreatureReference(long ctrUIN, AbstractApp app)
	{
		this(ctrUIN, app.accessGame());
	}

	public CreatureReference(AbstractCreatureInPlay ctr, GenericInitModel game)
	{
		this(ctr.getUIN(), game);
	}

	public CreatureReference(AbstractCreatureInPlay ctr, AbstractApp app)
	{
		this(ctr, app.accessGame());
	}

	public long getUIN()
	{
		return _uin;
	}

	public boolean existsInGame()
	{
		// Resolves the creature afresh on each call, so a later removal from the game turns this
		// false.
		return null != _game.accessCreatureByUIN(_uin);
	}

	public AbstractCreatureInPlay ctr()
	{
		return (AbstractCreatureInPlay) _game.accessCreatureByUIN(_uin);
	}

	public CreatureTemplate template()
	{
		AbstractCreatureInPlay ctr = ctr();
		if (null == ctr)
		{
			LoggingManager.warn(CreatureReference.class, "Creature not available, using default template");
			return new CreatureTemplate();
		}
		return ctr().getTemplate();
	}

	public Image img(ImageProvider imgProvider)
	{
		return img(imgProvider, template());
	}

	/**
	 * The static forms let callers derive an image or color from a template without a reference.
	 */
	public static Image img(ImageProvider imgProvider, CreatureTemplate template)
	{
		return imgProvider.getCreatureImage(template.getImageID());
	}

	@Override
	public Color defineColor()
	{
		return defineColor(template());
	}

	public static Color defineColor(CreatureTemplate template)
	{
		return D20LF.Team.color(template.getTeam());
	}

	@Override
	public Image defineImage(ImageProvider imgProvider)
	{
		return img(imgProvider);
	}

	@Override
	public String defineName()
	{
		// Takes the username from the app held by Rules, whereas defineTooltip uses the app passed
		// in.
		if (ctr() == null)
		{
			return Rules.getInstance().getAbstractApp().accessUsername();
		}
		return ctr().getName();
	}

	@Override
	public String defineTooltip(AbstractApp app)
	{
		if (ctr() == null)
		{
			return app.accessUsername();
		}
		return ctr().declareTooltip(app);
	}
}
