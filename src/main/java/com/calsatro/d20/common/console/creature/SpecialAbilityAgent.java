/*
 * Declares the changes a creature's special abilities can undergo. Add, delete and modify are
 * keyed by the creature's uin, and delete and modify find the ability by its current name.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;

public interface SpecialAbilityAgent
{
	void addSpecialAbility(long uin, SpecialAbility ability);

	void deleteSpecialAbility(long uin, String name);

	void modifySpecialAbility(long uin, String oldName, SpecialAbility newAbility);

	void useSpecialAbility(SpecialAbilityInProgress progress);
}
