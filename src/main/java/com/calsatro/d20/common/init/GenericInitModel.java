/*
 * Defines how an initiative model is read and navigated: whether initiative is running, the
 * active, passive and full creature lists, teams, applied feature effects, the current round and
 * creature, and the creature after or before a given UIN. The CMD_ constants are fixed strings
 * named for turn actions.
 */
package com.calsatro.d20.common.init;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface GenericInitModel {
	public static final String CMD_DONE = "Done";
	public static final String CMD_READY = "Ready";
	public static final String CMD_DELAY = "Delay";
	
	public static final String CMD_CHARGE = "Charge";

	boolean isInInit();

	ArrayList getActives();

	String accessGameSystem();
	void setGameSystem(String gameSystem);

	ArrayList getActiveCreatures();

	ArrayList getPassives();

	List<AppliedFeatureBehavior> accessAppliedFeatureEffects();
	AppliedFeatureBehavior accessAppliedFeatureByInProgressId(String inProgressId);

	ArrayList<AbstractCreatureInPlay> getAllCreatures();
	
	ArrayList<AbstractCreatureInPlay> getAllCreatures(byte filter);

	Set getAllTeams();

	GenericCreatureModel accessCurrentCreature();

	GenericCreatureModel accessCreatureByUIN(long inProgressUIN);

	short accessCurrentRound();

	GenericCreatureModel accessNextCreature(long uinInTurn);

	GenericCreatureModel accessPrevCreature(long uinInTurn);
}
