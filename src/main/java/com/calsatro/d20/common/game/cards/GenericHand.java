/*
 * Declares an empty hand type with no fields or methods.
 */
package com.calsatro.d20.common.game.cards;

public class GenericHand {
}
