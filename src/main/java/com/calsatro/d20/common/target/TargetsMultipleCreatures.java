/*
 * Implemented by anything that can be handed a Target_MultipleCreatureInPlay through assignTarget.
 */
package com.calsatro.d20.common.target;

public interface TargetsMultipleCreatures
{
	public void assignTarget(Target_MultipleCreatureInPlay target);
}
