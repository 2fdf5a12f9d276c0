/*
 * Declares the quality "Burst"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Burst extends CreatureAttackQuality {
  private static final long serialVersionUID = -2757881845922827406L;

  @Override
  public String declareName() {
    return "Burst";
  }
}
