/*
 * Declares an actor's display name and its image, fetched through an ImageProvider.
 */
package com.calsatro.d20.common.actor;

import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;

public abstract class D20Actor
{
	public abstract String declareName();

	public abstract Image declareImage(ImageProvider imgProvider);
}
