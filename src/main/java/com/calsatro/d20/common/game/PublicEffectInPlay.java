/*
 * Carries an effect's name, modifiers and remaining rounds, the part of an effect that may be
 * shown to players. decay counts the rounds down until isExpired is true, while an unlimited
 * effect never expires. formatHTMLTooltip builds the tooltip of any GenericEffectModel, and
 * publicize turns an effect into a plain copy of these three values.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;
import com.calsatro.lf.HTMLTooltip;

/**
 * An effect on a creature as the players see it: its name, what it modifies and the rounds it has
 * left. The game-master's EffectInPlay builds on it with who cast it and on whom.
 */
public class PublicEffectInPlay implements GenericEffectModel {
	private static final long serialVersionUID = 6470012961357386217L;

	private String _name;

	private EffectModifiers _modifiers;

	private int _roundsRemaining;

	/**
	 * @param rounds
	 *            the rounds it lasts; GenericEffectModel.UNLIMITED or less than zero for no end
	 */
	public PublicEffectInPlay(String name, EffectModifiers modifiers, int rounds) {
		_name = name;
		// Never null after construction, so the formatting code can use it directly.
		_modifiers = null == modifiers ? new EffectModifiers() : modifiers;
		// Any negative count is stored as UNLIMITED, so isUnlimited and decay see a single value
		// for no end.
		_roundsRemaining = rounds < 0 ? UNLIMITED : rounds;
	}

	/**
	 * A copy of what the players may know of the effect; the modifiers are shared.
	 */
	public PublicEffectInPlay(GenericEffectModel effect) {
		this(effect.getName(), effect.getEffectModifiers(), effect.getRoundsRemaining());
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public int getRoundsRemaining() {
		return _roundsRemaining;
	}

	public void setRoundsRemaining(int rounds) {
		_roundsRemaining = rounds < 0 ? UNLIMITED : rounds;
	}

	@Override
	public boolean isUnlimited() {
		return _roundsRemaining == UNLIMITED;
	}

	/**
	 * Takes the rounds off an effect with an end; the rounds never go below zero.
	 *
	 * @return whether the effect has run out
	 */
	public boolean decay(int rounds) {
		if (isUnlimited())
			return false;
		// A negative amount takes nothing off. With three rounds left, decay(2) leaves 1 and
		// returns false, while decay(5) leaves 0 and returns true.
		_roundsRemaining = Math.max(0, _roundsRemaining - Math.max(0, rounds));
		return isExpired();
	}

	public boolean isExpired() {
		return !isUnlimited() && _roundsRemaining <= 0;
	}

	@Override
	public EffectModifiers getEffectModifiers() {
		return _modifiers;
	}

	public void setEffectModifiers(EffectModifiers modifiers) {
		_modifiers = modifiers;
	}

	@Override
	public String formatDetail(AbstractApp app) {
		String detail = new EffectModifiersFormatter(_modifiers).formatEffectModifiers(app);
		// A null from the formatter becomes an empty string, which the tooltip then leaves out.
		return null == detail ? "" : detail;
	}

	/**
	 * The name, the rounds left, the description and the modifiers of any effect.
	 */
	public static String formatHTMLTooltip(AbstractApp app, GenericEffectModel effect) {
		final HTMLTooltip ttip = new HTMLTooltip();
		ttip.bold(effect.getName());
		ttip.br();
		ttip.append(D20LF.formatRoundsRemainingLonghand(effect.isUnlimited(), effect.getRoundsRemaining()));
		String description = effect.getEffectModifiers().getDescription();
		if (null != description && description.length() > 0)
			ttip.br().italic(description);
		String detail = effect.formatDetail(app);
		if (detail.length() > 0)
			ttip.br().append(detail);
		return ttip.conclude();
	}

	/**
	 * What the players are sent of this effect.
	 */
	public PublicEffectInPlay publicize() {
		// Built through the copy constructor, so only name, modifiers and rounds carry over, and
		// the modifiers are shared.
		return new PublicEffectInPlay(this);
	}

	@Override
	public String toString() {
		return _name + " (" + D20LF.formatRoundsRemaining(isUnlimited(), _roundsRemaining) + ")";
	}
}
