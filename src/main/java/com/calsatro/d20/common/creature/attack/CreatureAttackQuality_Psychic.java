/*
 * Declares the all-lowercase name "psychic"; NAME matches it, and case-sensitive equality will not
 * match "Psychic".
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Psychic extends CreatureAttackQuality {
  private static final long serialVersionUID = 6128659230504120160L;

  public static final String NAME = "psychic";

  @Override
  public String declareName() {
    return "psychic";
  }
}
