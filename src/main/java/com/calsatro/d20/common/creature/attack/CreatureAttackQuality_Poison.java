/*
 * Declares the quality "Poison"; the NAME constant holds the same string that declareName returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Poison extends CreatureAttackQuality {
  private static final long serialVersionUID = 944080126968391077L;

  public static final String NAME = "Poison";

  @Override
  public String declareName() {
    return "Poison";
  }
}
