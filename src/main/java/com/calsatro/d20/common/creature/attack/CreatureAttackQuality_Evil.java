/*
 * Declares the quality "Evil"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Evil extends CreatureAttackQuality {
  private static final long serialVersionUID = 8658852749974828753L;

  @Override
  public String declareName() {
    return "Evil";
  }
}
