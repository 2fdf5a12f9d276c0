package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.sengent.common.control.Named;

import java.io.Serializable;

public interface GenericEffectModel extends Named, Serializable
{
	/**
	 * Marker value for the round count of effects that do not run out.
	 */
	int UNLIMITED = Integer.MAX_VALUE;

	int getRoundsRemaining();

	boolean isUnlimited();

	EffectModifiers getEffectModifiers();

	/**
	 * Formats the detail text of this effect.
	 *
	 * @param app The application instance.
	 */
	String formatDetail(AbstractApp app);

}
