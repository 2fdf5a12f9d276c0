/*
 * Renders creature templates as scaled icons and offers static helpers that paint a creature's
 * image into a fixed-size ARGB image. The convenience overloads all lead to the full buildIcon.
 * The shortest sets showBorder to true, the next allocates a new image of the requested size, and
 * the last draws into the image it is given and wraps it in an ImageIcon.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 *	Assumes that the value given is of type:<br> 
 * 	{@link com.calsatro.d20.common.creature.CreatureTemplate}.  ALso expects a {@link com.calsatro.d20.common.util.ImageProvider}.
 *  ...using the ID returned by: {@link com.calsatro.d20.common.creature.CreatureTemplate#getImageID()}
 */
public class ScaledIconByCreatureImageIDCellRenderer extends AbstractScaledIconImageIDCellRenderer<CreatureTemplate> {

	public ScaledIconByCreatureImageIDCellRenderer(ImageProvider imgProvider) {
		super(imgProvider);
	}
	
	/*
	 * Convenience method.
	 */
	public static ImageIcon buildIcon(CreatureTemplate creature, Dimension size, ImageProvider imgProvider, ImageObserver obs ) {
		return buildIcon( creature, size, imgProvider, obs, true );
	}
	
	/*
	 * Convenience method.
	 */
	public static ImageIcon buildIcon(CreatureTemplate creature, Dimension size, ImageProvider imgProvider, ImageObserver obs, boolean showBorder ) {
    	BufferedImage img = JAdvImageFactory.newImageARGB( size.width, size.height );
    	return buildIcon(creature, size, img, imgProvider, obs, showBorder);
	}
	
	public static ImageIcon buildIcon(CreatureTemplate creature, Dimension size, BufferedImage bImg, ImageProvider imgProvider, ImageObserver obs, boolean showBorder ) {
    	JAdvImageFactory.washImage(bImg);
    	
    	Graphics2D g2 = (Graphics2D)bImg.getGraphics();
    	
    	// The far pixel is one less than the size. For 32 by 32, the whole creature image is
    	// stretched onto pixels 0 through 31, and its own last pixel maps to 31.
    	int farX = size.width-1;
    	int farY = size.height-1;
    	Image creatureImage = imgProvider.getCreatureImage(creature.getImageID());
    	g2.drawImage( creatureImage, 0, 0, farX, farY, 0, 0, creatureImage.getWidth(obs)-1, creatureImage.getHeight(obs)-1, obs );
    	
    	if(showBorder){
    		// The border is the team color at alpha 170 of 255. The four rectangles step in by one
    		// pixel each, making a frame four pixels thick.
    		g2.setColor(D20LF.C.withAlpha(D20LF.Team.color(creature.getTeam()), 170));
    		g2.drawRect(0, 0, farX, farY);
    		g2.drawRect(1, 1, farX-2, farY-2);
    		g2.drawRect(2, 2, farX-4, farY-4);
    		g2.drawRect(3, 3, farX-6, farY-6);
    	}
    	
    	return new ImageIcon( bImg );
	}
	
	/**
	 * Supplies the base renderer with the creature's image, looked up by image ID the same way
	 * buildIcon does.
	 */
	@Override
	protected Image provideImage(CreatureTemplate data, ImageProvider provider) {
		return provider.getCreatureImage(data.getImageID());
	}
}
