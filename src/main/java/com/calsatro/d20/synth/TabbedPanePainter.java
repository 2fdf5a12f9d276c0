package com.calsatro.d20.synth;

import static javax.swing.SwingConstants.BOTTOM;
import static javax.swing.plaf.synth.SynthConstants.DISABLED;
import static javax.swing.plaf.synth.SynthConstants.SELECTED;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

import sun.swing.plaf.synth.Paint9Painter;

public class TabbedPanePainter extends SynthPainter {

	/**
	 * One nine-slice painter is shared by every tab this instance paints.
	 */
	private final Paint9Painter _imageCache = new Paint9Painter(30);
	
	@Override
	public void paintTabbedPaneBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_){

		JTabbedPane component = (JTabbedPane)context_.getComponent();
		// The innards exclude the tab strip, so the fill and the side lines stop short of the
		// tabs.
		Rectangle innards = resolveInnardBounds(x_, y_, w_, h_, component);
		
		//Background
		g_.setColor(component.getBackground());
		g_.fillRect(innards.x, innards.y, innards.width, innards.height);
		
		//Border
		g_.setColor(component.getForeground());
		
		// Side and bottom lines only. The edge next to the tabs is drawn by
		// paintTabbedPaneTabAreaBackground.
		int x2 = x_ + w_-1;
		int y2 = innards.y + innards.height-1;
		
		g_.drawLine(x_, innards.y, x_, y2);		//Left
		g_.drawLine(x2, innards.y, x2, y2);		//Right
		g_.drawLine(x_, y2, x2, y2);			//Bottom
	}
	
	/**
	 * Resolve what we consider innards of the tabbed pane. This is the area where components are placed.
	 * 
	 * @param x_ This should be the left edge of the painting region.
	 * @param y_ This should be the top edge of the painting region.
	 * @param w_ This should be the entire width of the component drawing region, including innards and border.
	 * @param h_ This should be the entire height of the component drawing region.
	 * @param component_ The tabbed pane instance that will allow us to calculate the placement of the innards.
	 * @return The bounds of the innards.
	 */
	private static Rectangle resolveInnardBounds(int x_, int y_, int w_, int h_, JTabbedPane component_){
		
		//TODO: this should be resolved from the tab heights, maybe a property in the style entry? Can't find a api entry that supports this though...
		int tabHeight = 22;
		
		// Assumes a fixed 22-pixel tab strip. Example: w=300, h=200 at (0,0) gives (1,22,297,175)
		// for top tabs and (1,1,297,175) for bottom tabs.
		Rectangle innards = null;
		if(component_.getTabPlacement() == BOTTOM){
			innards = new Rectangle(x_+1, y_+1, w_-3, h_-tabHeight-3);
		}else{
			// Every placement other than BOTTOM, including LEFT and RIGHT, is laid out as if the
			// tabs were on top.
			innards = new Rectangle(x_+1, y_+tabHeight, w_-3, h_-tabHeight-3);
		}
		return innards;
	}
	
	@Override
	public void paintTabbedPaneTabAreaBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_, int orientation_){

		g_.setColor(context_.getComponent().getForeground());
		
		int y2 = y_;
		// The line goes on the tab area's edge that faces the content: the top edge for bottom
		// tabs, otherwise the bottom edge.
		if(orientation_ == BOTTOM){
			y2 = y_;
		}else{
			y2 = y_ + h_-1;
		}
		
		// The line extends past the tab area by one pixel on the left and two on the right.
		g_.drawLine(x_-1, y2, x_+w_+1, y2);
	}
	
	@Override
	public void paintTabbedPaneTabBackground(SynthContext context_, Graphics g_, int x_, int y_, int w_, int h_, int tabIndex_, int orientation_){
		
		int state = context_.getComponentState();
		
		String uiBase = null; 

		// SELECTED outranks DISABLED. Bottom placement adds a "Bottom" suffix to the key, and the
		// style must define all six keys as ImageIcons.
		if(orientation_ == BOTTOM){
			if(SynthUtil.hasState(state, SELECTED)){
				uiBase = "tabActiveBottom";
			}else if(SynthUtil.hasState(state, DISABLED)){
				uiBase = "tabDisabledBottom";
			}else{
				uiBase = "tabInactiveBottom";
			}
		}else{
			if(SynthUtil.hasState(state, SELECTED)){
				uiBase = "tabActive";
			}else if(SynthUtil.hasState(state, DISABLED)){
				uiBase = "tabDisabled";
			}else{
				uiBase = "tabInactive";
			}
		}
		ImageIcon image = (ImageIcon)context_.getStyle().getIcon(context_, uiBase);
		
		// The same insets are used for source and destination, so 6-pixel sides and 4-pixel top
		// and bottom stay unscaled while the middle stretches.
		Insets insets = new Insets(4,6,4,6);
		
		_imageCache.paint(context_.getComponent(), g_, x_, y_, w_, h_, image.getImage(),
								insets,insets,Paint9Painter.PaintType.PAINT9_STRETCH,Paint9Painter.PAINT_ALL);
	}
}
