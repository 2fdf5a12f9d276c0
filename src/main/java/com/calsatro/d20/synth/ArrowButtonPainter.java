/*
 * Paints Synth arrow buttons with an image from the style, chosen by the arrow's direction and the
 * button's state. paintArrowButtonForeground asks getArrowImage for the image. That method picks
 * one of four direction lookups. Each lookup reads the component state and fetches an ImageIcon
 * whose key joins a direction prefix and a state suffix. The image is placed from the button's own
 * size, not from the bounds passed in.
 */
package com.calsatro.d20.synth;

import static javax.swing.plaf.synth.SynthConstants.DISABLED;
import static javax.swing.plaf.synth.SynthConstants.MOUSE_OVER;
import static javax.swing.plaf.synth.SynthConstants.PRESSED;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Painter for arrow buttons.
 */
public class ArrowButtonPainter
	extends SynthPainter{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintArrowButtonForeground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_, int direction_){

		Graphics2D g = (Graphics2D) g_;
		
		// The component must be a JButton, or the cast throws ClassCastException.
		JButton btn = (JButton) context_.getComponent();
		int width = btn.getWidth();

		Image img = getArrowImage(context_, direction_);
		
		// The image sits flush against the button's right edge: a 20-pixel-wide button with a
		// 12-pixel-wide image gives x = 8.
		int newX = btn.getWidth() - img.getWidth(null);
		// Centres the image vertically, rounding down: a 17-pixel-high button with a 10-pixel
		// image gives (17 - 10) / 2 = 3.
		int newY = (btn.getHeight() - img.getHeight(null)) / 2;
		
		g.drawImage(img, newX, newY, null);
	}

	private Image getArrowImage(SynthContext context_, int direction_){


		Image img = null;
		
		switch(direction_){
			case SwingConstants.NORTH:	img = getNorthArrow(context_); break;
			case SwingConstants.EAST:	img = getEastArrow(context_); break;
			case SwingConstants.SOUTH:	img = getSouthArrow(context_); break;
			case SwingConstants.WEST:	img = getWestArrow(context_); break;
			// Any value other than the four compass constants falls back to the south images.
			default:					img = getSouthArrow(context_); 	// Default to South.
		}
		
		return img;
	}
	
	/**
	 * Get an arrow button that points south. The image depends on the state of the button.
	 * 
	 * @param context_
	 */
	private Image getSouthArrow(SynthContext context_){
		
		Image img = null;

		int state = context_.getComponentState();
		// The checks run in a fixed order, so hover wins over disabled and pressed: a state
		// holding both MOUSE_OVER and PRESSED selects the hover image. The pressed image shows
		// only while the mouse is not over the button.
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			// The style must define each of the four keys as an ImageIcon, or the cast or the
			// getImage call fails.
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "southIconHover")).getImage();
		}else if(SynthUtil.hasState(state, DISABLED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "southIconDisabled")).getImage();
		}else if(SynthUtil.hasState(state, PRESSED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "southIconPressed")).getImage();
		}else{
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "southIconNormal")).getImage();
		}
		
		return img;
	}

	/**
	 * Get an arrow button that points north. The image depends on the state of the button.
	 * 
	 * @param context_
	 */
	private Image getNorthArrow(SynthContext context_){
		
		Image img = null;

		int state = context_.getComponentState();
		// Uses the same state order and key pattern as the south lookup, with the north prefix.
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "northIconHover")).getImage();
		}else if(SynthUtil.hasState(state, DISABLED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "northIconDisabled")).getImage();
		}else if(SynthUtil.hasState(state, PRESSED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "northIconPressed")).getImage();
		}else{
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "northIconNormal")).getImage();
		}
		
		return img;
	}
	
	/**
	 * Get an arrow button that points east. The image depends on the state of the button.
	 * 
	 * @param context_
	 */
	private Image getEastArrow(SynthContext context_){
		
		Image img = null;

		int state = context_.getComponentState();
		// Uses the same state order and key pattern as the south lookup, with the east prefix.
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "eastIconHover")).getImage();
		}else if(SynthUtil.hasState(state, DISABLED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "eastIconDisabled")).getImage();
		}else if(SynthUtil.hasState(state, PRESSED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "eastIconPressed")).getImage();
		}else{
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "eastIconNormal")).getImage();
		}
		
		return img;
	}
	
	/**
	 * Get an arrow button that points west. The image depends on the state of the button.
	 * 
	 * @param context_
	 */
	private Image getWestArrow(SynthContext context_){
		
		Image img = null;

		int state = context_.getComponentState();
		// Uses the same state order and key pattern as the south lookup, with the west prefix.
		if(SynthUtil.hasState(state, MOUSE_OVER)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "westIconHover")).getImage();
		}else if(SynthUtil.hasState(state, DISABLED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "westIconDisabled")).getImage();
		}else if(SynthUtil.hasState(state, PRESSED)){
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "westIconPressed")).getImage();
		}else{
			img = ((ImageIcon)context_.getStyle().getIcon(context_, "westIconNormal")).getImage();
		}
		
		return img;
	}
}
