package com.calsatro.d20.synth;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Cleans up the visual look of a tooltip by giving it a plain black line border with padding.
 */
public class ToolTipPainter
	extends SynthPainter{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintToolTipBorder(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		JComponent comp = context_.getComponent();

		// Replaces the tooltip's own border on every border paint, then defers to the default
		// painter. The empty border pads 2 pixels on the top, left and right, and 3 pixels on the
		// bottom.
		comp.setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createLineBorder(Color.BLACK),
							BorderFactory.createEmptyBorder(2,2,3,2)
					)
				);
		
		super.paintToolTipBorder(context_, g_, x_, y_, w_, h_);
	}
	
}
