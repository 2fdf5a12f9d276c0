/*
 * Shows a targeted creature as a 32x32 image label that acts as a button, using the provider's
 * press action, and carries the creature's tooltip. Only the creature's uin is kept after
 * construction. Each paint overlays that number on the image when the app has creature IDs
 * showing.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public final class TargetedCreature extends JLabel
{
	private final long _UIN;
	private final Provider _provider;

	public TargetedCreature(final AbstractCreatureInPlay ctr, final Provider provider)
	{
		super(IconFactory.newImageIcon(provider.peekApp().accessImageProvider().getCreatureImage(ctr.getImageID()), new Dimension(32, 32), D20LF.OBS));
		_provider = provider;
		_UIN = ctr.getUIN();

		setToolTipText(ctr.declareTooltip(provider.peekApp()));
		setFocusable(false);
		new ButtonMimicAdapter(this, provider.buildPressAction());
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);

		final Dimension size = getSize();
		final Graphics2D g2 = (Graphics2D) g;
		// The setting is checked on every paint, so toggling it takes effect at the next repaint
		// without rebuilding the label.
		if (_provider.peekApp().isCreatureIDShowing())
		{
			D20LF.FX.paintMessageOverAlpha(g2, Long.toString(_UIN), new Rectangle(0, 0, size.width, size.height), size.height / 2);
		}
	}

	public static interface Provider
	{
		public AbstractApp peekApp();

		public ActionListener buildPressAction();
	}
}
