/*
 * Index constants into a template's six-slot armor class array.
 */
package com.calsatro.d20.common.rules;

/**
 * Slots of a creature template's armor class array, shared by accessAC and the AC modifiers of
 * the template.
 */
public interface Constants_ArmorClass {
	public static final byte AC_NATURAL = 0;
	public static final byte AC_ARMOR = 1;
	public static final byte AC_SHIELD = 2;
	public static final byte AC_DEFLECTION = 3;
	public static final byte AC_UNNAMED = 4;
	public static final byte AC_DODGE = 5;
	/**
	 * Array length, one past the highest index, AC_DODGE.
	 */
	public static final int AC_SLOTS = 6;
}
