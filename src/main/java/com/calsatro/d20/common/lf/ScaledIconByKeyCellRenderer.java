package com.calsatro.d20.common.lf;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ScaledIconByKeyCellRenderer extends ScaledIconCellRenderer {
	
	private static final Image BLANK = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	private Map _mapImages = new HashMap();
	
	public ScaledIconByKeyCellRenderer(){super();}
	
	public ScaledIconByKeyCellRenderer(Dimension size){super(size);}
	
	/**
	 *	Adds a unique <code>key</code>, which will
	 *	be used to obtain the <code>image</code>.
	 */
	public void addImage( Object key , Image image ) {
		// Adding an existing key replaces its image.
		_mapImages.put( key , image );
	}
    
	@Override
	protected Image accessImage( Object value ) {
		// The cell value itself is the map key, so its equals and hashCode decide which image is
		// found; a value with no image registered, or an empty cell, shows a blank.
		return (Image)_mapImages.getOrDefault( value , BLANK );
	}
}
