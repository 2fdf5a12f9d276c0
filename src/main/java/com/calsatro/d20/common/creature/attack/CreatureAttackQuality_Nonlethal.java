/*
 * Declares the quality under the name "Subdual", which is the value equality and sorting compare.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Nonlethal extends CreatureAttackQuality {
  private static final long serialVersionUID = -3828579273627117179L;

  @Override
  public String declareName() {
    return "Subdual";
  }
}
