/*
 * Declares the quality "Force"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Force extends CreatureAttackQuality {
  private static final long serialVersionUID = 5604062285361484673L;

  @Override
  public String declareName() {
    return "Force";
  }
}
