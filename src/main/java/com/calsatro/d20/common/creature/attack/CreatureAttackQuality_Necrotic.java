/*
 * Declares the quality "Necrotic"; the NAME constant holds the same string that declareName
 * returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Necrotic extends CreatureAttackQuality {
  private static final long serialVersionUID = 8652638069135334456L;

  public static final String NAME = "Necrotic";

  @Override
  public String declareName() {
    return "Necrotic";
  }
}
