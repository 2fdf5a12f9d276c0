/*
 * Declares the quality "Healing"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Healing extends CreatureAttackQuality {
  private static final long serialVersionUID = 2458503654483144677L;

  @Override
  public String declareName() {
    return "Healing";
  }
}
