/*
 * Declares the quality "Radiant"; the NAME constant holds the same string that declareName
 * returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Radiant extends CreatureAttackQuality {
  private static final long serialVersionUID = 4242283122519448801L;

  public static final String NAME = "Radiant";

  @Override
  public String declareName() {
    return "Radiant";
  }
}
