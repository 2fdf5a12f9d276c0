/*
 * Declares the quality "Cold"; the NAME constant holds the same string that declareName returns.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Cold
  extends CreatureAttackQuality {
  private static final long serialVersionUID = 7984812002690098113L;

  public static final String NAME = "Cold";

  @Override
  public String declareName() {
    return "Cold";
  }
}
