package com.calsatro.d20.common.lf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 *	Expects <code>Image</code>(s)
 *	as the contents of the cells.
 *	The <code>Image</code>(s) 
 *	will be scaled to the provided <code>Dimension</code>.
 */
public class ScaledIconCellRenderer extends D20LFTableCellRenderer {
    /**
     * Shared instance; setImageSize copies it rather than keeping it.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension( 32 , 32 );
	
    private Dimension _sizeImage;
        
    /**
     *	Constructs using the <code>DEFAULT_SIZE</code>.
     */
    public ScaledIconCellRenderer(){
        this( DEFAULT_SIZE );
    }
    
    /**
     *	Pre-sets <code>getImageSize()</code> to the given parameter.
     */
    public ScaledIconCellRenderer( Dimension size ) {
        setImageSize( size );
    }

    public final Dimension getImageSize() { return _sizeImage; }
    
    public final void setImageSize( Dimension size ) {
        // Stores a copy, so later changes to the caller's Dimension do not resize the icons.
        _sizeImage = new Dimension( size );
    }
        
    /**
     *	Can cast to <code>Image</code>.
     */
    protected Image accessImage( Object value ) {
        // Subclasses override this to turn a cell value into an Image.
        return ( Image ) value;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){    
        
    	// Sets the background for this row and selection state before the icon is replaced.
    	applyBackground( table, isSelected, row );

    	// Scales on every render call with both width and height fixed, so the aspect ratio is not
    	// preserved.
    	setIcon(
            new ImageIcon( 
                /* Image */
                accessImage( value ).getScaledInstance( 
                    _sizeImage.width , 
                    _sizeImage.height , 
                    Image.SCALE_DEFAULT 
                )
            )
        );
        setSize( _sizeImage );

        return this;
    }
}
