/*
 * Holds a creature's template, effects and visibility settings for the game-master's game, and
 * derives from them what the rules and the players need. Size changes go through assignSize, which
 * keeps the template's size and its square footprint together. Visibility combines the
 * game-master's flag, the mask and the fog of war from a MapAccess. publicizeForUser turns all of
 * this into the per-player copy that GameModel sends. Fast healing and damage over time add up the
 * template's value and the effects' fast-heal modifiers, and act on the template's hit points.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicEffectInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.MapAccess;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A creature in the game-master's game: its template, its initiative, the effects lying on it and
 * whether the players may see it. Each player is sent a PublicCreatureInPlay made from it.
 */
public class CreatureInPlay extends AbstractCreatureInPlay implements Serializable {
	private static final long serialVersionUID = -2360911620931318569L;

	/**
	 * The squares a side of the creature takes, by size from Fine to Colossal.
	 */
	private static final int[] FACE_BY_SIZE = { 1, 1, 1, 1, 1, 2, 3, 4, 6 };

	/**
	 * Holds the same EffectInPlay instances as GameModel's effect list, so cancelling there must
	 * also remove them here.
	 */
	private ArrayList<EffectInPlay> _effects = new ArrayList<EffectInPlay>();

	/**
	 * The creature is seen by the players unless fog of war covers it. It takes its UIN when it is
	 * added to the game.
	 */
	public CreatureInPlay(CreatureTemplate template) {
		super(template);
		// A new creature is shown and carries the fog-of-war mask.
		_visible = true;
		_visibilityMask = DM.MASK_FOW;
	}

	@Override
	public CreatureTemplate getTemplate() {
		return _template;
	}

	/**
	 * The template changes wholly, as when a player's edits are merged; the creature keeps its place,
	 * initiative and effects.
	 */
	public void setTemplate(CreatureTemplate template) {
		_template = template;
	}

	// ================================================
	// effects

	@Override
	public ArrayList<EffectInPlay> getEffects() {
		return _effects;
	}

	@Override
	public boolean hasEffects() {
		return !_effects.isEmpty();
	}

	public void addEffect(EffectInPlay effect) {
		// Duplicates are kept out; since EffectInPlay compares by identity, only the same instance
		// counts as a duplicate.
		if (!_effects.contains(effect))
			_effects.add(effect);
	}

	public boolean removeEffect(EffectInPlay effect) {
		return _effects.remove(effect);
	}

	public boolean hasEffectOfClass(Class<? extends EffectInPlay> type) {
		// isInstance also matches subclasses of the given type.
		for (EffectInPlay effect : _effects)
			if (type.isInstance(effect))
				return true;
		return false;
	}

	/**
	 * Whether the creature is neither holding a readied action nor delaying.
	 */
	public boolean initNeitherDelayNorReady() {
		return !hasEffectOfClass(CreatureEffect_Ready.class) && !hasEffectOfClass(CreatureEffect_Delay.class);
	}

	// ================================================
	// size

	/**
	 * Sets the size, one of the Rules.Size values, and the space it takes; a size outside the
	 * range is brought to the nearest end.
	 */
	public void assignSize(byte size) {
		// Clamped to the table's indexes 0 to 8: a size of 10 becomes 8 with a 6 by 6 face, and -2
		// becomes 0 with a 1 by 1 face.
		byte bounded = (byte) Math.max(0, Math.min(FACE_BY_SIZE.length - 1, size));
		_template.setSize(bounded);
		int face = FACE_BY_SIZE[bounded];
		_template.setFace(new Dimension(face, face));
	}

	public void enlarge() {
		// At the largest size nothing changes, rather than calling assignSize and clamping.
		if (_template.getSize() < FACE_BY_SIZE.length - 1)
			assignSize((byte) (_template.getSize() + 1));
	}

	public void reduce() {
		// At the smallest size nothing changes.
		if (_template.getSize() > 0)
			assignSize((byte) (_template.getSize() - 1));
	}

	// ================================================
	// the map

	/**
	 * A rotated creature swaps its width and height; with no location it stands at the origin.
	 */
	@Override
	public Rectangle getFootprint() {
		Dimension face = _template.getScaledFace();
		Point location = getLocation();
		if (location == null)
			location = new Point(0, 0);
		// A face 2 wide and 3 high, rotated, gives a footprint 3 wide and 2 high.
		return new Rectangle(location, isRotated() ? new Dimension(face.height, face.width) : face);
	}

	/**
	 * Only the game-master's app holds these: a creature with no owner is the game-master's own,
	 * so the game-master may act for it.
	 */
	@Override
	public boolean isActionable(String username) {
		String owner = getOwner();
		// Checked before the null test, since a publicly owned creature may be acted for by
		// anyone.
		if (PUBLICLY_OWNED.equals(owner))
			return true;
		if (owner == null)
			return true;
		return owner.equals(username);
	}

	/**
	 * Whether the game-master shows the creature to the players at all.
	 */
	@Override
	public void setVisible(boolean visible) {
		_visible = visible;
	}

	@Override
	public boolean isVisible() {
		return _visible;
	}

	public int getVisibilityMask() {
		return _visibilityMask;
	}

	public void setVisibilityMask(int visibilityMask) {
		_visibilityMask = visibilityMask;
	}

	/**
	 * Whether players see the creature: never when hidden or masked, always when unmasked, else
	 * unless the fog of war covers it on its map.
	 */
	public boolean determineIfCreatureIsVisible(DM dm) {
		return determineIfCreatureIsVisible(dm.buildDefaultMapAccess());
	}

	/**
	 * As determineIfCreatureIsVisible(DM), with the fog of the maps the access gives.
	 */
	public boolean determineIfCreatureIsVisible(MapAccess access) {
		// A hidden creature, or one masked from everything, is never visible, whatever the fog.
		if (!_visible || _visibilityMask == DM.MASK_ALL)
			return false;
		// Without a map there is no fog to cover it, so an unmasked or unplaced creature is
		// visible.
		if (_visibilityMask == DM.MASK_NONE || null == getMapUIN())
			return true;
		return !access.isHiddenByFogOfWar(this);
	}

	/**
	 * The copy one player receives: the same template, the effects as players see them, and
	 * whether this player sees it; owners always see their creatures.
	 */
	public PublicCreatureInPlay publicizeForUser(DM dm, String username) {
		return publicizeForUser(dm.buildDefaultMapAccess(), username);
	}

	/**
	 * As publicizeForUser(DM, String), with the fog of the maps the access gives.
	 */
	public PublicCreatureInPlay publicizeForUser(MapAccess access, String username) {
		ArrayList<PublicEffectInPlay> effects = new ArrayList<PublicEffectInPlay>(_effects.size());
		// Each effect decides what players see of it; the two init markers send themselves.
		for (EffectInPlay effect : _effects)
			effects.add(effect.publicize());

		// An owner, or anyone for a publicly owned creature, always sees it, even under fog or a
		// mask.
		boolean visible = isOwnedByOrPublic(username) || determineIfCreatureIsVisible(access);
		PublicCreatureInPlay mob = new PublicCreatureInPlay(getUIN(), _template, effects, getAppliedFeatureBehaviorList(), getOwner(),
				_visible ? _visibilityMask : DM.MASK_ALL, visible);
		// mimic copies the shared base state first; the explicit sets after it fill in placement
		// and init data for the copy.
		mob.mimic(this);
		mob.setInit(getInit());
		mob.setOffset(getOffset());
		mob.setMovement(getMovement());
		mob.setElevation(getElevation());
		mob.setTethers(getTethers());
		mob.setLights(getLights());
		mob.setMarkers(getMarkers());
		mob.setTemplates(getTemplates());
		return mob;
	}

	// ================================================
	// hit points over time

	private int sumFastHealModifiers(boolean positive) {
		int sum = 0;
		// Positive and negative modifiers are summed apart: effects of +3 and -2 give 3 when
		// positive is true and -2 when it is false.
		for (EffectInPlay effect : _effects) {
			EffectModifiers modifiers = effect.getEffectModifiers();
			// Effects without modifiers, HP modifiers or a fast-heal entry add nothing.
			if (null == modifiers || null == modifiers.getHPModifiers() || null == modifiers.getHPModifiers().getFastHeal())
				continue;
			int value = modifiers.getHPModifiers().getFastHeal().getModifier();
			if (positive ? value > 0 : value < 0)
				sum += value;
		}
		return sum;
	}

	/**
	 * The hit points fast healing gives back each round: the template's own and what effects add.
	 */
	public int resolveFastHeal() {
		// A negative template value counts as 0 here. A template value of 2 with an effect of +3
		// heals 5 a round.
		return Math.max(0, _template.getFastHeal()) + sumFastHealModifiers(true);
	}

	/**
	 * The hit points damage over time takes each round, from effects of negative fast healing.
	 */
	public int resolveDamageOverTime() {
		return -sumFastHealModifiers(false);
	}

	/**
	 * Heals for the rounds, up to the maximum; a dead creature does not heal.
	 *
	 * @return the hit points healed
	 */
	public int fastHeal(int rounds) {
		// Healing is applied in one call for all the rounds: 5 a round for 3 rounds asks for 15.
		int perRound = resolveFastHeal();
		if (rounds <= 0 || perRound <= 0 || isDead())
			return 0;
		int before = _template.getHP();
		_template.heal(perRound * rounds, false);
		// The difference in hit points is returned, so healing held back by the maximum is not
		// counted.
		return _template.getHP() - before;
	}

	/**
	 * @return the hit points lost
	 */
	public int damageOverTime(int rounds) {
		// Effects of -2 and -3 give 5 a round, and 2 rounds ask for 10.
		int perRound = resolveDamageOverTime();
		if (rounds <= 0 || perRound <= 0)
			return 0;
		// Temporary hit points are counted too, so damage they absorb still counts as lost.
		int before = _template.getHP() + _template.getHPTemp();
		_template.hurt(perRound * rounds);
		return before - (_template.getHP() + _template.getHPTemp());
	}

	/**
	 * Dead at -10 hit points.
	 */
	public boolean isDead() {
		return _template.getHP() <= -10;
	}

	@Override
	public String toString() {
		return getName() + " #" + getUIN();
	}
}
