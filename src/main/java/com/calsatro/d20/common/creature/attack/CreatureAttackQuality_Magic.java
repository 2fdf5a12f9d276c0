/*
 * Declares the quality "Magic"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Magic extends CreatureAttackQuality {
  private static final long serialVersionUID = -2631060264627548662L;

  @Override
  public String declareName() {
    return "Magic";
  }
}
