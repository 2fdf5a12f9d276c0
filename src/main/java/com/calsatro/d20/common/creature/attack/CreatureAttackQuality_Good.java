/*
 * Declares the quality "Good"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Good extends CreatureAttackQuality {
  private static final long serialVersionUID = -7778354946042845365L;

  @Override
  public String declareName() {
    return "Good";
  }
}
