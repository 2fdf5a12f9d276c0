/*
 * Declares the quality under the name "Slashing", which is the value equality and sorting use.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Slash extends CreatureAttackQuality {
  private static final long serialVersionUID = 7585369472369777265L;

  @Override
  public String declareName() {
    return "Slashing";
  }
}
