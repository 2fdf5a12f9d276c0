/*
 * Empty abstract base for capability templates; it declares no members.
 */
package com.calsatro.d20.common.creature.capability;

public abstract class CreatureCapabilityTemplate {

}
