/*
 * Declares an empty tableau type with no fields or methods.
 */
package com.calsatro.d20.common.game.cards;

public class GenericTableau {
}
