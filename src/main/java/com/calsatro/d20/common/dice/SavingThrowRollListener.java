package com.calsatro.d20.common.dice;

/** Notified of rolled saving throws. */
public interface SavingThrowRollListener {

	/**
	 * Receives the saving throw whose roll is being reported.
	 */
	public void recognizeSavingThrow(SavingThrow save);
}
