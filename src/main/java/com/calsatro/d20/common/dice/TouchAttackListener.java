package com.calsatro.d20.common.dice;

/** Notified of rolled touch attacks. */
public interface TouchAttackListener {

	/**
	 * Receives the touch attack whose roll is being reported.
	 */
	public void recognizeTouchAttack(TouchAttack atk);
}
