/*
 * Marks a type as a pass-through; it declares no methods.
 */
package com.calsatro.d20.common.map;

public interface IsPassThru {
}
