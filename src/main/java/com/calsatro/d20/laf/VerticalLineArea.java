/*
 * Paints a vertical line centered horizontally that spans the full height, with the color and
 * stroke handed to AbstractLineArea.
 */
package com.calsatro.d20.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class VerticalLineArea extends AbstractLineArea {
	public VerticalLineArea( Color color, Stroke stroke ){
		super( color, stroke);
	}

	protected void paintLine(Graphics2D g2, Dimension size) {
		int x = size.width / 2;
		g2.drawLine(x, 0, x, size.height - 1);
	}
}
