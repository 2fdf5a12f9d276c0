/*
 * Converts colors both ways between AWT's 0-255 integer channels and JavaFX's 0-1 double channels,
 * keeping alpha.
 */
package com.evrenix.jfx;

import javafx.scene.paint.Color;

/**
 * Converts colors between AWT and JavaFX, alpha included.
 */
public final class JFXColor
{
	private JFXColor()
	{
	}

	public static Color convertFromAWT(final java.awt.Color color)
	{
		// AWT alpha is scaled to JavaFX opacity, so 128 becomes about 0.502; a null color throws.
		return Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
	}

	public static java.awt.Color convertToAWT(final Color color)
	{
		// The float constructor takes 0-1 channels, so the JavaFX values pass through unscaled.
		return new java.awt.Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(), (float) color.getOpacity());
	}
}
