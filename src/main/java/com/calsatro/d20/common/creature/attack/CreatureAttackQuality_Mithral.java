/*
 * Declares the quality "Mithral"; equality, hashing and ordering all use this name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Mithral extends CreatureAttackQuality {
  private static final long serialVersionUID = 2872956355411926284L;

  @Override
  public String declareName() {
    return "Mithral";
  }
}
