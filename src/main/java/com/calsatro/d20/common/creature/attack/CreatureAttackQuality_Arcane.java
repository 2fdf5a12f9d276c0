/*
 * Declares the quality "Arcane"; the NAME constant holds the same string that declareName returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Arcane
  extends CreatureAttackQuality {
  private static final long serialVersionUID = -7697434922384599694L;

  public static final String NAME = "Arcane";

  @Override
  public String declareName() {
    return "Arcane";
  }
}
