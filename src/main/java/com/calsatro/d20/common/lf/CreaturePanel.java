/*
 * Paints a creature's image stretched to fill the component. If the creature has effects, an
 * effect marker goes on top in the top-left corner, and then status indicators that the creature
 * draws itself. The creature is looked up through its reference on every paint. The static helpers
 * let other painters draw the same overlays onto their own graphics within their own bounds.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureStatusBinder;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Notice, does not render labels/name. That is left up to another component
 */
public class CreaturePanel extends JComponent {

	private final AbstractApp _app;
	private final CreatureReference _ctr;

	public CreaturePanel(CreatureReference ctr, AbstractApp app) {
		_app = app;
		_ctr = ctr;
	}

	private static int sizer(int full) {
		// Returns half the width, capped at 128: a width of 100 gives 50 and a width of 400 gives
		// 128.
		return Math.min((int) ((double) full * 0.50), 128);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Resolving the reference on each paint makes the panel follow whichever creature the
		// reference currently points to.
		AbstractCreatureInPlay ctr = _ctr.ctr();

		Dimension size = getSize();
		Image img = _app.accessImageProvider().getCreatureImage(ctr.getImageID());

		// The whole source image is stretched to the panel size, so the aspect ratio is not kept.
		g.drawImage(img, 0, 0, size.width, size.height, 0, 0, img.getWidth(this), img.getHeight(this), this);

		paintUnderEffect(g, ctr, size, this);

		Rectangle bounds = getBounds();
		// Passes the bounds height as the page width with 8 items per page; getBounds includes the
		// panel's position within its parent, unlike the size used above.
		paintStatus(g, _ctr.ctr(), _app.accessBinder_Status(), bounds, bounds.height, 8, this);
	}

	public static void paintStatus(Graphics g, AbstractCreatureInPlay ctr, CreatureStatusBinder binder, Rectangle bounds, int pageW, int numPerPage, ImageObserver observer) {
		ctr.paintStatus((Graphics2D) g, binder, bounds, pageW, numPerPage, observer);
	}

	/**
	 * The marker is a square whose side comes from sizer applied to the bounds width, drawn at the
	 * top-left corner of the bounds.
	 */
	public static void paintUnderEffect(Graphics g, AbstractCreatureInPlay ctr, Rectangle bounds, ImageObserver observer) {
		if (ctr.hasEffects()) {
			ImageIcon icon = LAF.Icons.UNDER_EFFECT;

			int size = sizer(bounds.width);
			g.drawImage(icon.getImage(), bounds.x, bounds.y, bounds.x + size, bounds.y + size, 0, 0, icon.getIconWidth(), icon.getIconHeight(), observer);
		}
	}

	/**
	 * Wraps the size in a rectangle at the origin, so the marker lands at 0,0.
	 */
	public static void paintUnderEffect(Graphics g, AbstractCreatureInPlay ctr, Dimension size, ImageObserver observer) {
		paintUnderEffect(g, ctr, new Rectangle(0, 0, size.width, size.height), observer);
	}

}
