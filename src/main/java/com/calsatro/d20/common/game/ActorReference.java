/*
 * Supplies an actor's display name, an image via an ImageProvider, a color and an app-specific
 * tooltip.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Color;
import java.awt.Image;

public interface ActorReference {
    String defineName();

    Image defineImage(ImageProvider imgProvider);

    Color defineColor();

    String defineTooltip(AbstractApp app);
}
