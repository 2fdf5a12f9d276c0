/*
 * Declares the quality "Chaotic"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Chaotic extends CreatureAttackQuality {
  private static final long serialVersionUID = -8935616978907224874L;

  @Override
  public String declareName() {
    return "Chaotic";
  }
}
