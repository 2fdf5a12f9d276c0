/*
 * Base for components that draw one shape: the final paintComponent applies the color and stroke
 * given at construction to the Graphics2D, then passes it with the component's current size to the
 * subclass's paintLine.
 */
package com.calsatro.d20.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;

public abstract class AbstractLineArea extends JComponent {
	private final Color _color;
	private final Stroke _stroke;

	public AbstractLineArea(Color color, Stroke stroke) {
		_color = color;
		_stroke = stroke;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(_color);
		g2.setStroke(_stroke);

		paintLine(g2, this.getSize());
	}

	protected abstract void paintLine(Graphics2D g2, Dimension size);
}
