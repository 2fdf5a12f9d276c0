/*
 * Declares the quality "Epic"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Epic extends CreatureAttackQuality {
  private static final long serialVersionUID = 7187127444733578533L;

  @Override
  public String declareName() {
    return "Epic";
  }
}
