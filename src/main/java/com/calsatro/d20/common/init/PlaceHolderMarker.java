/*
 * An empty serializable marker type with no state or behaviour.
 */
package com.calsatro.d20.common.init;

import java.io.Serializable;

public class PlaceHolderMarker implements Serializable {
	private static final long serialVersionUID = 5128576797785065126L;
	
	public PlaceHolderMarker() { }
}
