/*
 * Declares the quality "Cold iron", with a lowercase second word that equality matches exactly.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Cold_Iron extends CreatureAttackQuality {
  private static final long serialVersionUID = -6257953196928942137L;

  @Override
  public String declareName() {
    return "Cold iron";
  }
}
