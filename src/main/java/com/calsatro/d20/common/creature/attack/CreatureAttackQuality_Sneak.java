/*
 * Declares the quality "Sneak attack" and is the only subclass shown whose multipliesOnCrit
 * returns false.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Sneak extends CreatureAttackQuality {
  private static final long serialVersionUID = 6047365942306187027L;

  @Override
  public String declareName() {
    return "Sneak attack";
  }

  @Override
  public boolean multipliesOnCrit() {
    return false;
  }
}
