/*
 * A vertically stacked container whose backdrop is a translucent dark rectangle inside a thin dark
 * gray frame. The padding border insets the children and the frame by the same INSETS that
 * paintComponent uses for the fill.
 */
package com.calsatro.d20.common.lf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class PuffPane
	extends JComponent
	{
		private static Color BORDER_COLOR = Color.DARK_GRAY;
		/**
		 * An alpha of 180 out of 255 lets what lies beneath show through partly.
		 */
		private static Color BACKGROUND_COLOR = new Color(30, 30, 30, 180);
		private static final Insets INSETS = new Insets(7, 30, 10, 30);

		public PuffPane()
			{
				super();

				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setBackground(BACKGROUND_COLOR);
				this.setBorder(buildAllBorders());
			}

		public PuffPane(final JComponent content)
			{
				this();

				this.add(content);
			}

		@Override
		protected void paintComponent(final Graphics g)
			{
				super.paintComponent(g);

				g.setColor(this.getBackground());
				final Dimension size = this.getSize();
				// For a 200 by 100 pane the fill covers x 30, y 7, 140 wide and 83 high.
				g.fillRect(INSETS.left, INSETS.top, size.width - (INSETS.left + INSETS.right), size.height - (INSETS.top + INSETS.bottom));
			}

		private Border buildAllBorders()
			{
				// The padding is the outer border and the line frame the inner one, so the frame
				// encloses the filled area.
				return BorderFactory.createCompoundBorder(buildPadding(), buildFrame());
			}

		private Border buildFrame()
			{
				return BorderFactory.createLineBorder(BORDER_COLOR, 1);
			}

		private Border buildPadding()
			{
				return BorderFactory.createEmptyBorder(INSETS.top, INSETS.left, INSETS.bottom, INSETS.right);
			}
	}
