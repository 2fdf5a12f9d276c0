package com.calsatro.d20.synth;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

public class LeftCenterRightPainter extends SynthPainter{
	
	@Override
	public void paintPanelBackground(SynthContext context, Graphics g, int x, int y, int w, int h){
		
		JComponent component = context.getComponent();
		
		// Centre tiling starts at 0 plus the left icon's width, not at x.
		int atX = 0;
		int maxX = x+w-1;
		
		//Left
		Icon iconLeft = context.getStyle().getIcon(context, KEY_LEFT_IMAGE);
		if(null != iconLeft){
			Dimension sizeLeftIcon = new Dimension(iconLeft.getIconWidth(), iconLeft.getIconHeight());
			// Each end icon is centred vertically in h.
			iconLeft.paintIcon(component, g, x, y + (h - sizeLeftIcon.height)/2);
			atX += sizeLeftIcon.width;
		}

		//Right
		Icon iconRight = context.getStyle().getIcon(context, KEY_RIGHT_IMAGE);
		if(null != iconRight){
			Dimension sizeRightIcon = new Dimension(iconRight.getIconWidth(), iconRight.getIconHeight());
			// The right icon sits flush at maxX, and maxX then marks where the centre tiles stop.
			maxX -= sizeRightIcon.width;
			iconRight.paintIcon(component, g, maxX, y + (h - sizeRightIcon.height)/2);
		}
		
		//Center
		Icon iconCenter = context.getStyle().getIcon(context, KEY_CENTER_IMAGE);
		if(null != iconCenter){
			Dimension sizeCenterIcon = new Dimension(iconCenter.getIconWidth(), iconCenter.getIconHeight());
			int atY = y + (h - sizeCenterIcon.height)/2;
			// The clip keeps centre tiles from covering the right icon. The loop runs while atX <=
			// maxX, so the last tile may start at maxX and be cut off.
			g.setClip(x, y, maxX-x, h);
			while(atX <= maxX){
				iconCenter.paintIcon(component, g, atX, atY);
				atX += sizeCenterIcon.width;
			}
		}
	}

	/**
	 * This is the painter name to use for the left header.
	 */
	public static final String NAME_LEFT = "HeaderLeft";
	
	/**
	 * This is the painter name to use for the right header.
	 */
	public static final String NAME_RIGHT = "HeaderRight";
	
	/**
	 * IconKey for header left image.
	 */
	private static final String KEY_LEFT_IMAGE = NAME_LEFT + ".icon";
	
	/**
	 * IconKey for header center image.
	 */
	private static final String KEY_CENTER_IMAGE = "HeaderCenter.icon";

	/**
	 * IconKey for header right image.
	 */
	private static final String KEY_RIGHT_IMAGE = NAME_RIGHT + ".icon";
}
