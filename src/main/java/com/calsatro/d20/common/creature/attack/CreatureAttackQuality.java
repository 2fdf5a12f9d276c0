/*
 * An abstract named quality whose identity is its declared name: toString, equals, hashCode and
 * compareTo all read declareName, so two subclasses that declare the same name are equal and sort
 * together. multipliesOnCrit defaults to true unless a subclass overrides it.
 */
package com.calsatro.d20.common.creature.attack;

import java.io.Serializable;

@Deprecated
public abstract class CreatureAttackQuality implements Comparable<CreatureAttackQuality>, Serializable {
  private static final long serialVersionUID = -7116356178435342707L;

  public abstract String declareName();

  @Override
  public String toString() {
    return declareName();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CreatureAttackQuality) {
      return declareName().equals(((CreatureAttackQuality)o).declareName());
    }

    return false;
  }

  @Override
  public int hashCode() {
    return declareName().hashCode();
  }
  
  public boolean multipliesOnCrit() {
    return true;
  }

	@Override
	public final int compareTo(CreatureAttackQuality o) {
		return declareName().compareTo(o.declareName());
	}
}
