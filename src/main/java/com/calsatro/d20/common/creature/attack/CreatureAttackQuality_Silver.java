/*
 * Declares the quality "Silver"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Silver extends CreatureAttackQuality {
  private static final long serialVersionUID = -1085177212518591264L;

  @Override
  public String declareName() {
    return "Silver";
  }
}
