/*
 * Plain stand-in for TUIOFX (a touch-table device toolkit that no registry serves): the members this program calls.
 * No TUIO device is attached here, so no touch or tangible events ever arrive.
 */
package org.tuiofx.internal.base;

public class CoordinatesMapping {
}
