/*
 * Declares the quality "Adamantine", so it equals any other quality that declares that name.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Adamantine extends CreatureAttackQuality {
  private static final long serialVersionUID = 1068885016316043071L;

  @Override
  public String declareName() {
    return "Adamantine";
  }
}
