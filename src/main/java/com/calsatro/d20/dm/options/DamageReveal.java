package com.calsatro.d20.dm.options;

/**
 * Used to communicate what damage should be revealed to the players.
 */
public interface DamageReveal {
	public static final String
		ALL = "All",
		DEAD_OR_DYING = "Team + dead or dying",
		PLAYER_AND_TEAM = "Player owned and team",
		PLAYER = "Player owned",
		PLAYER_DEAD_OR_DYING = "Player owned + dead or dying",
		JUDGE = "GM only",
		NONE = "None";

	/**
	 * This is the whitelist accessDamageReveal checks. A mode left out here always reads back as
	 * ALL.
	 */
	public static final String[] CHOICES = {ALL, DEAD_OR_DYING, PLAYER_AND_TEAM, PLAYER_DEAD_OR_DYING, PLAYER, JUDGE, NONE};
}
