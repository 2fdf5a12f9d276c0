/*
 * Takes its name at construction, which only this package can call; NAME is a public mutable field
 * that equality, hashing and ordering read.
 */
package com.calsatro.d20.common.creature.attack;

@Deprecated
public class CreatureAttackQuality_Generic extends CreatureAttackQuality {
  private static final long serialVersionUID = 1521267283940220441L;

  public String NAME;

  CreatureAttackQuality_Generic(String name) {
    this.NAME = name;
  }

  @Override
  public String declareName() {
    return this.NAME;
  }
}
