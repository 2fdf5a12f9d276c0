/*
 * Declares the quality "Critical"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Critical extends CreatureAttackQuality {
  private static final long serialVersionUID = 3765079785895585869L;

  @Override
  public String declareName() {
    return "Critical";
  }
}
