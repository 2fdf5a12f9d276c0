/*
 * Declares the quality under the name "Bludgeoning", which is the value equality and sorting use.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Bash extends CreatureAttackQuality {
  private static final long serialVersionUID = 4647010998032255877L;

  @Override
  public String declareName() {
    return "Bludgeoning";
  }
}
