/*
 * Draws one horizontal line across the full width of its area, in the color and stroke given to
 * AbstractLineArea, through the paintLine hook it overrides.
 */
package com.calsatro.d20.laf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class HorizontalLineArea extends AbstractLineArea {
	public HorizontalLineArea( Color color, Stroke stroke ){
		super( color, stroke);
	}

	/**
	 * A gray line of the given thickness, as tall as the line.
	 */
	public static HorizontalLineArea build( int thickness ){
		HorizontalLineArea area = new HorizontalLineArea( Color.GRAY, new BasicStroke( thickness ) );
		// Both preferred dimensions are the thickness, so the requested height fits the stroke
		// exactly.
		area.setPreferredSize( new Dimension( thickness, thickness ) );
		return area;
	}

	protected void paintLine(Graphics2D g2, Dimension size) {
		// For example, an 11-pixel-tall area gives y = 5, the middle row.
		int y = size.height / 2;
		// The line sits at the vertical center. width - 1 is the last visible pixel column.
		g2.drawLine(0, y, size.width - 1, y);
	}
}
