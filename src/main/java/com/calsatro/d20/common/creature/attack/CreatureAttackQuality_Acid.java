/*
 * Declares the quality "Acid"; the NAME constant holds the same string that declareName returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Acid
  extends CreatureAttackQuality {
  private static final long serialVersionUID = 1608425184496881531L;

  public static final String NAME = "Acid";

  @Override
  public String declareName() {
    return "Acid";
  }
}
