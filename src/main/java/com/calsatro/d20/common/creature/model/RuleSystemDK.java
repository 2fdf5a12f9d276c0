package com.calsatro.d20.common.creature.model;

import com.evrenix.magehand.data.DataKey;

/**
 * DataSet of the {@link com.calsatro.d20.common.Rules} assigned to a 
 * given creature/item/etc. 
 */
public class RuleSystemDK extends DataKey<RuleSystem> {

	private static final long serialVersionUID = 2255818662409821950L;

	/**
	 * Returns a new RuleSystem on each call, so no two holders share one default.
	 */
	@Override
	public RuleSystem peekDefaultValue() {
		return new RuleSystem();
	}

}
