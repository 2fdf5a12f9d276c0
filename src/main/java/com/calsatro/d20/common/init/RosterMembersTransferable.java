/*
 * Wraps a list of creature UINs as a drag payload under one shared flavor, which drop targets
 * compare against before accepting roster members.
 */
package com.calsatro.d20.common.init;

import com.calsatro.d20.common.lf.SingleFlavorTransferable;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;

/**
 * Creatures of the roster being dragged, by UIN, as an ArrayList of Long: onto the map, or from
 * one part of the roster to the other.
 */
public class RosterMembersTransferable extends SingleFlavorTransferable {

	/**
	 * Built from ArrayList, so the flavor's MIME type is the serialized-object type and the
	 * payload arrives as that list.
	 */
	public static final DataFlavor FLAVOR = new DataFlavor(ArrayList.class, "Roster Members");

	public RosterMembersTransferable(ArrayList<Long> UINs) {
		super(FLAVOR, UINs);
	}
}
