/*
 * Declares the quality "Dash"; equality and ordering use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Dash extends CreatureAttackQuality {
  private static final long serialVersionUID = 7538475096886756198L;

  @Override
  public String declareName() {
    return "Dash";
  }
}
