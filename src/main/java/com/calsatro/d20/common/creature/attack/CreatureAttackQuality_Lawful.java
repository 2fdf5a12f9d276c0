/*
 * Declares the quality "Lawful"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Lawful extends CreatureAttackQuality {
  private static final long serialVersionUID = 3193904448010847378L;

  @Override
  public String declareName() {
    return "Lawful";
  }
}
