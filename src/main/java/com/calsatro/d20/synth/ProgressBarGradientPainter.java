package com.calsatro.d20.synth;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JProgressBar;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Class responsible for painting the progress bar.
 */
public class ProgressBarGradientPainter
	extends SynthPainter{

	@Override
	public void paintProgressBarBorder(final SynthContext context_, final Graphics g_, int x_, int y_, int w_, int h_, final int direction_){
		
		// Assumes the component is a JProgressBar.
		JProgressBar pBar = (JProgressBar)context_.getComponent();
		
		//If we have a border we should resolve its dimensions.
		Insets insets = pBar.getInsets();
		// Shrinks the rectangle by the bar's insets so the outline is drawn inside any border.
		// Example: x=0, w=100 with left and right insets of 2 gives x=2, w=96.
		x_ += insets.left;
		y_ += insets.top;
		w_ -= insets.left + insets.right;
		h_ -= insets.top + insets.bottom;
		
		int bottomY = y_+h_-1;
		int rightX = x_+w_-1;
		
		g_.setColor(SynthUtil.resolveColor(context_, KEY_COLOR_BORDER, "000000"));
		// Each side stops one pixel short of the corners, so the four corner pixels are left
		// unpainted.
		g_.drawLine(x_+1, y_, x_+w_-2, y_); 				//Top
		g_.drawLine(x_+1, bottomY, x_+w_-2, bottomY); 		//Bottom
		g_.drawLine(x_, y_+1, x_, bottomY-1); 				//Left
		g_.drawLine(rightX, y_+1, rightX, bottomY-1); 		//Right
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintProgressBarForeground(final SynthContext context_, final Graphics g_, final int x_, final int y_, final int w_, final int h_, final int orientation_){
		
		// Built once from the first call's bounds and reused by this instance afterwards.
		if(null==_paint){
			Color color1 = SynthUtil.resolveColor(context_, KEY_COLOR_GRADIENT1, "C0C0C0");
			Color color2 = SynthUtil.resolveColor(context_, KEY_COLOR_GRADIENT2, "404040");
			_paint = new GradientPaint(x_, y_, color1, x_, y_+h_, color2);
		}

		//Paint background
		Graphics2D g = (Graphics2D) g_;
		g.setPaint(_paint);
		// The fill stays one pixel inside the bounds on every side.
		g.fillRect(x_+1, y_+1, w_-2, h_-2);
		g.setPaint(null);
	}
	
	/**
	 * For the progress bar this will be the color we draw the border.
	 */
	private static final String KEY_COLOR_BORDER = "Gradient_Color0";

	/**
	 * For the progress bar the top gradient color to draw.
	 */
	private static final String KEY_COLOR_GRADIENT1 = "Gradient_Color1";
	
	/**
	 * For the progress bar the bottom gradient color to draw.
	 */
	private static final String KEY_COLOR_GRADIENT2 = "Gradient_Color2";
	
	/**
	 * Paints with this.
	 */
	private GradientPaint _paint;
}
