package com.calsatro.d20.synth;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;

import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Draws a gradient.
 */
public class GradientPainter
	extends SynthPainter{

	/**
	 * Painter paints with this.
	 */
   private GradientPaint _paint;

	
   protected final void paint(final SynthContext context_, final Graphics g_, final int x_, final int y_, final int w_, final int h_) {
	   
	    // The gradient is rebuilt whenever this call's bounds or colours differ from the cached one.
		Color color1 = SynthUtil.resolveColor(context_, KEY_GRADIENT_COLOR_1, DEFAULT_GRADIENT_COLOR_1);
		Color color2 = SynthUtil.resolveColor(context_, KEY_GRADIENT_COLOR_2, DEFAULT_GRADIENT_COLOR_2);
	    if (null == _paint || _paint.getPoint1().getX() != x_ || _paint.getPoint1().getY() != y_
	    		|| _paint.getPoint2().getY() != y_ + h_
	    		|| !Objects.equals(_paint.getColor1(), color1) || !Objects.equals(_paint.getColor2(), color2)) {
			// Vertical gradient from color1 at the top to color2 at y_ + h_.
			_paint = new GradientPaint(x_, y_, color1, x_, y_ + h_, color2);
	   }
	
		// Paints on a copy so the caller's Graphics keeps its paint. The copy is disposed after
		// the fill.
		Graphics2D g = (Graphics2D) g_.create();
		g.setPaint(_paint);
		g.fillRect(x_, y_, w_, h_);
		g.setPaint(null);
		g.dispose();
	}
   
   @Override
   public void paintPanelBackground(final SynthContext context_, final Graphics g_, final int x_, final int y_, final int w_, final int h_){
		paint(context_, g_, x_, y_, w_, h_);
   }
   
	@Override
	public void paintTableHeaderBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
		paint(context_, g_, x_, y_, w_, h_);
	}

	/**
	 * Look and feel customization key for gradient color 1.
	 */
	private static final String KEY_GRADIENT_COLOR_1 = "Gradient_Color1";
	
	/**
	 * Look and feel customization key for gradient color 2.
	 */
	private static final String KEY_GRADIENT_COLOR_2 = "Gradient_Color2";
	
	/**
	 * Default color 1.
	 */
	private static final String DEFAULT_GRADIENT_COLOR_1 = "FF0000";
	
	/**
	 * Default color 2.
	 */
	private static final String DEFAULT_GRADIENT_COLOR_2 = "0000FF";
}
