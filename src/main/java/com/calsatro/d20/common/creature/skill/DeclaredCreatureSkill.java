/*
 * Declared skill use that turns its options memory into skill bonuses. formatSkill clears the
 * skill's bonuses and either reuses the stored dice results or rolls anew. It writes the results
 * back to the options, adds "options" and "dice" bonuses, and returns a detail string or an empty
 * one.
 */
package com.calsatro.d20.common.creature.skill;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;

import java.io.Serializable;

public class DeclaredCreatureSkill extends DeclaredCreatureAction implements Serializable {
	
	private GenericSkill _skill;
	
	private final int _index;
	
	private AbstractCreatureInPlay _actor;
	
	private SkillOptionsMemory _options;
	/**
	 * Static, so each construction overwrites it for every instance; if the rules lookup throws,
	 * the trace is printed and the previous value stays.
	 */
	private static byte NONE = -127;
		
	public DeclaredCreatureSkill(GenericSkill skill, int index, AbstractCreatureInPlay actor, SkillOptionsMemory options) {
		super(skill, index, actor);
		_actor = actor;
		_index = index;
		_skill = skill;
		_options = options;

		try {
			NONE = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.NONE");
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public String getType() {
		return "Skill";
	}

	public void setOptions(SkillOptionsMemory options) {
		_options = options;
	}

	public SkillOptionsMemory getOptions() {
		return _options;
	}

	public GenericSkill getSkill() {
		return _skill;
	}

	
	public String formatSkill(boolean showDetails) {
		_skill.clearBonus();
		int bonusFromOptions = _options.getBonus();
			
			// Quick add for results if not caught
			Dice.RollResult rollResult;
			// Stored results are reused only for dice with no sides; any dice with sides is rolled
			// again on each call.
			if(_options.getDice().getSides() <= 0 && _options.getResults() != null) {
				rollResult = _options.getResults();
			}
			else {
				rollResult = _options.getDice().roll();
			}
			_options.setResults(rollResult);	
			
			int bonusFromDice = _options.getResults().total();
			
			int mod = _options.getBonus();
			StringBuffer buf = new StringBuffer("");
			if( showDetails ) {
				buf = new StringBuffer("");
				// With details, a bonus of 2 and dice rolling 4 give "+2", then "+", the dice text
				// and "(4)"; a zero bonus leaves out the "+2" part.
				if (mod != 0) {
					if (mod >= 0 && buf.length() >= 0)
						buf.append("+");
					buf.append(mod + "");
				}
				if(_options.getDice().getNum() > 0 && _options.getDice().getSides() > 0) {
					if(_options.getResults() != null) {
						buf.append("+");
					}
					buf.append(_options.getDice().toString()).append("(");
				buf.append(bonusFromDice).append(")");
				}
				_skill.addBonus("options", bonusFromOptions);
				_skill.addBonus("dice", bonusFromDice);
				
				return buf.toString();
			}else {
				_skill.addBonus("options", bonusFromOptions);
				_skill.addBonus("dice", bonusFromDice);
				
				return "";
			}

	}
}
