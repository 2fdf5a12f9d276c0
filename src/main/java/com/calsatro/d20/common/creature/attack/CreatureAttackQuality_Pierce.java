/*
 * Declares the quality under the name "Piercing", which is the value equality and sorting use.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Pierce extends CreatureAttackQuality {
  private static final long serialVersionUID = 5829593677184042471L;

  @Override
  public String declareName() {
    return "Piercing";
  }
}
