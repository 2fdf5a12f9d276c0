/*
 * Declares the quality "Fire"; the NAME constant holds the same string that declareName returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Fire
  extends CreatureAttackQuality {
  private static final long serialVersionUID = -4531870106622074681L;

  public static final String NAME = "Fire";

  @Override
  public String declareName() {
    return "Fire";
  }
}
