/*
 * Receives notice of skill rolls, with passive skill rolls reported through their own method.
 */
package com.calsatro.d20.common.dice;

import com.calsatro.d20.common.game.skill.GenericSkill;

public interface SkillRollListener {

	public void recognizeSkillRoll(GenericSkill skill);
	
	public void recognizePassiveSkillRoll(GenericSkill skill);
}
