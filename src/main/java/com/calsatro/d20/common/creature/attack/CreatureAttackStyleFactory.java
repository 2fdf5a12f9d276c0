/*
 * Turns a style name into a new instance of the matching attack style; NAMES lists the nine keys
 * it accepts.
 */
package com.calsatro.d20.common.creature.attack;

public class CreatureAttackStyleFactory {

	public static final String[] NAMES = { "1-hand", "2-hand", "off-hand", "thrown", "bow", "bullet", "crossbow", "touch", "ray" };

	public static CreatureAttackStyle get(String style) {
		// Matching is exact and case-sensitive. A null argument throws NullPointerException from
		// the string switch, and any other name falls through to null.
		switch (style) {
			case "1-hand": return new CreatureAttackStyle_1Hand();
			case "2-hand": return new CreatureAttackStyle_2Hand();
			case "off-hand": return new CreatureAttackStyle_OffHand();
			case "thrown": return new CreatureAttackStyle_Thrown();
			case "crossbow": return new CreatureAttackStyle_Crossbow();
			case "bow": return new CreatureAttackStyle_Bow();
			case "bullet": return new CreatureAttackStyle_Bullet();
			case "touch": return new CreatureAttackStyle_Touch();
			case "ray": return new CreatureAttackStyle_Ray();
		}
		return null;
	}
}
