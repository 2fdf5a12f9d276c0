/*
 * Declares empty nested classes named after rule concepts, such as Ability, Money, Save, Size and
 * Spell.
 */
package com.calsatro.d20.common;

public interface RulesInterface {

	public class Ability {
	}

	public class AC {
	}

	public class CreatureClass {
	}

	public class Duration {
	}

	public class Money {
	}

	public class Save {
	}

	public class Size {
	}

	public class Spell {
	}

	public class Type {
	}
}
