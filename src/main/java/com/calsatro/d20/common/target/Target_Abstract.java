/*
 * Serializable base for things an action can target; each supplies a display name, an image,
 * visibility and a map footprint. initializeTransient and verify do nothing by default, and
 * subclasses override them to restore transient state or reject a missing target.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.Serializable;

public abstract class Target_Abstract implements Serializable {
	private static final long serialVersionUID = -1086995359267951019L;
	
	public abstract String declareName();
	public abstract Image declareImage(ImageProvider imgProvider);
	public void initializeTransient(AbstractApp app) {}
	public abstract boolean isVisible();
	public abstract Rectangle accessFootprint();
	public void verify(AbstractApp app) throws UserVisibleException {}
}
