/*
 * Declares "Adamantine", so it compares equal to CreatureAttackQuality_Adamantine under the base
 * class rules.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Admantine extends CreatureAttackQuality {
  private static final long serialVersionUID = -713962249546892238L;

  @Override
  public String declareName() {
    return "Adamantine";
  }
}
