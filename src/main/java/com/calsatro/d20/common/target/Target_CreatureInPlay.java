/*
 * Targets a creature by UIN. Only the UIN is serialized, and the creature reference is transient,
 * so it must be restored through initializeTransient after deserialization. accessTarget, and
 * every method built on it, throws IllegalStateException until that reference is set. The hash
 * code uses only the UIN.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.awt.Rectangle;

public class Target_CreatureInPlay extends Target_Abstract {
	private long _targetUIN;

	private transient AbstractCreatureInPlay _ctr;

	public Target_CreatureInPlay(long creatureUIN, GenericInitModel game) {
		_targetUIN = creatureUIN;
		// May leave _ctr null if the game has no creature with this UIN.
		_ctr = (AbstractCreatureInPlay) game.accessCreatureByUIN(_targetUIN);
	}

	public String declareName() {
		return accessTarget().getName();
	}

	public Image declareImage(ImageProvider imgProvider) {
		return imgProvider.getCreatureImage(accessTarget().getImageID());
	}

	public void initializeTransient(AbstractApp app) {
		_ctr = app.accessCreature(_targetUIN);
	}

	public final long getUIN() {
		return _targetUIN;
	}

	public final AbstractCreatureInPlay accessTarget() {
		if (_ctr == null)
			throw new IllegalStateException("must call initializeTransient");

		return _ctr;
	}

	public final CreatureTemplate getTemplate() {
		return accessTarget().getTemplate();
	}

	public boolean matches(AbstractCreatureInPlay target) {
		return getUIN() == target.getUIN();
	}

	public String toString() {
		return "Target is Creature UIN: " + getUIN();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Target_CreatureInPlay) {
			// Resolves both targets, so this throws IllegalStateException if either one is not
			// initialized.
			return accessTarget().matches(((Target_CreatureInPlay) o).accessTarget());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return new Long(_targetUIN).hashCode();
	}

	@Override
	public boolean isVisible() {
		// Returns false rather than throwing when the creature is not resolved; a creature in
		// limbo is also reported invisible.
		if (_ctr == null)
			return false;
		else
			return !_ctr.inLimbo();
	}

	@Override
	public Rectangle accessFootprint() {
		return _ctr.getFootprint();
	}

	@Override
	public void verify(AbstractApp app) throws UserVisibleException {
		// Looks the UIN up through the app rather than the cached reference, so this works before
		// initializeTransient.
		if (null == app.accessCreature(_targetUIN))
			throw new UserVisibleException("Target creature " + _targetUIN + " does not exist");
	}
}
