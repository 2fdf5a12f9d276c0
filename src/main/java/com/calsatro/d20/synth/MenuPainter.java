package com.calsatro.d20.synth;

import static javax.swing.plaf.synth.SynthConstants.MOUSE_OVER;

import com.calsatro.d20.LAF;
import com.calsatro.d20.laf.HorizontalLineArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Painter for Menu's.
 */
public class MenuPainter
	extends SynthPainter{

	/**
	 * Given the component visual we are interested in see if it is a part of the currently
	 * selected menu path.
	 * 
	 * @param comp_ The actual visual element we are curious about.
	 * @return 		True if this component is in the current selection path.
	 */
	private static boolean isInSelectionPath(Component comp_){
		
		// Uses identity comparison against each element of the open menu path. A menu therefore
		// stays highlighted while its submenu is shown, even without MOUSE_OVER.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for(MenuElement elem:path){
			if(elem == comp_){
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Paints a gradient as the background.
	 * 
	 * @param context_
	 * @param g_
	 * @param x_
	 * @param y_
	 * @param w_
	 * @param h_
	 */
	private static void paintGradient(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		// _paint is rebuilt on every call from the current bounds and colours, so each popup and
		// separator background gets a gradient matching its own area.
		{
			Color gradStart = SynthUtil.resolveColor(context_, CKey.BACKGROUND_GRADIENT_START, CDefault.BACKGROUND_GRADIENT_START);
			Color gradEnd = SynthUtil.resolveColor(context_, CKey.BACKGROUND_GRADIENT_END, CDefault.BACKGROUND_GRADIENT_END);
			_paint	= new GradientPaint(x_, y_, gradStart, x_, y_+h_, gradEnd);
		}

		//Paint background
		Graphics2D g = (Graphics2D) g_;
		g.setPaint(_paint);
		g.fillRect(x_, y_, w_, h_);
		g.setPaint(null);
	}
	
	/**
	 * Simply reacts to painting what is in the image for the roll over, scaled to the given bounds.
	 * 
	 * @param context_
	 * @param g_
	 * @param x_
	 * @param y_
	 * @param w_
	 * @param h_
	 */
	private static void paintRollOver(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
			
		// The style must supply hoverImage as an ImageIcon. The image is stretched to fill the
		// whole bounds.
		ImageIcon icon = (ImageIcon) context_.getStyle().getIcon(context_, CKey.ROLLOVER_IMAGE);		
		
		Graphics2D g = (Graphics2D) g_;
		g.drawImage(icon.getImage(), x_, y_, w_, h_, null);
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.synth.SynthPainter#paintMenuItemBackground(javax.swing.plaf.synth.SynthContext, java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintMenuItemBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
		
		int state = context_.getComponentState();
		// Plain menu items also highlight while they are on the selection path. Check box and
		// radio items below highlight only on MOUSE_OVER.
		if(SynthUtil.hasState(state, MOUSE_OVER) || isInSelectionPath(context_.getComponent())){
			paintRollOver(context_, g_, x_, y_, w_, h_);			
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.synth.SynthPainter#paintMenuBorder(javax.swing.plaf.synth.SynthContext, java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintMenuBorder(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		Graphics g = g_;
		
		g.setColor(Color.BLUE);
		g.drawRect(x_, y_, w_, h_);
	}
	
	@Override
	public void paintPopupMenuBorder(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
		
		Graphics g = g_;
		
		Color color = SynthUtil.resolveColor(context_, CKey.BORDER, CDefault.BORDER);
		g.setColor(color);
		// Subtracting 1 keeps the right and bottom edges inside the bounds, because drawRect
		// covers width+1 by height+1 pixels.
		g.drawRect(x_, y_, w_-1, h_-1);
	}	
	
	@Override
	public void paintPopupMenuBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		paintGradient(context_, g_, x_, y_, w_, h_);
	}		
	
	@Override
	public void paintCheckBoxMenuItemBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
		
		int state = context_.getComponentState();
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			paintRollOver(context_, g_, x_, y_, w_, h_);
		}
	}
	
	@Override
	public void paintRadioButtonMenuItemBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){
		
		int state = context_.getComponentState();
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			paintRollOver(context_, g_, x_, y_, w_, h_);
		}		
	}	
	
	/**
	 * One HorizontalLineArea serves every separator, and its bounds are reset before each paint.
	 */
	private final HorizontalLineArea _separatorPainter = LAF.Area.horizontalDivider();

	/* (non-Javadoc)
	 * @see javax.swing.plaf.synth.SynthPainter#paintSeparatorBackground(javax.swing.plaf.synth.SynthContext, java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintSeparatorBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		// The gradient goes down first so the divider line is drawn on top of it.
		paintGradient(context_, g_, x_, y_, w_, h_);
		_separatorPainter.setBounds(x_, y_, w_, h_);
		_separatorPainter.paint(g_);
	}	
	
	/**
	 * A list of keys that can be used to resolve configuration settings for the Menu. 
	 */
	private interface CKey{

		/**
		 * A place where the context will be able to toss up the color to draw the border.
		 */
		public static final String BORDER = "border";
		
		/**
		 * A place where the context will be able to toss up the color to draw the background.
		 */
		public static final String BACKGROUND = "background";
		
		/**
		 * A place where the context will be able to toss up the background start color to use.
		 */
		public static final String BACKGROUND_GRADIENT_START = "backgroundGradientStart";
		
		/**
		 * A place where the context will be able to toss up the background end color to use.
		 */
		public static final String BACKGROUND_GRADIENT_END = "backgroundGradientEnd";

		/**
		 * This is the key for the roll over icon. 
		 */
		public static final String ROLLOVER_IMAGE = "hoverImage";
	}

	/**
	 * A set of default values that will be used if the context does not provide them 
	 * for the element in question.
	 */
	private interface CDefault{		
		
		/**
		 * Six-digit hex RGB strings, parsed by SynthUtil.resolveColor.
		 */
		public static final String BORDER = "666666";
		
		public static final String BACKGROUND = "FFFBFF";
		
		public static final String BACKGROUND_GRADIENT_START = "95C2ED";

		public static final String BACKGROUND_GRADIENT_END = "C2DFFA";
	}
	
	private static GradientPaint _paint;

}
