/*
 * Declares the quality "Electricity"; the NAME constant holds the same string that declareName
 * returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Electricity
  extends CreatureAttackQuality {
  private static final long serialVersionUID = -1439503978356596961L;

  public static final String NAME = "Electricity";

  @Override
  public String declareName() {
    return "Electricity";
  }
}
