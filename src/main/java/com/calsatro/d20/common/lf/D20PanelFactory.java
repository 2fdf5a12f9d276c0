/*
 * Static builders for common Swing layouts. They pair content with a label below, beside or above
 * it, and put shaded box labels beside content that can also act as buttons. Other builders add
 * gray separator lines, fixed-width pairs, width snapping, and a form with aligned headers. Most
 * results are clear panels from PanelFactory, with parts placed in BorderLayout regions.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class D20PanelFactory {

	/**
	 * The private constructor blocks instances; every member is static.
	 */
	private D20PanelFactory() {
	}

	/**
	 * NORTH and SOUTH keep preferred heights, so any extra height stays empty between top and bot.
	 */
	public static JPanel stack(final JComponent top, final JComponent bot) {
		final JPanel area = PanelFactory.newClearPanel();
		area.add(top, BorderLayout.NORTH);
		area.add(bot, BorderLayout.SOUTH);

		return area;
	}

	public static JPanel labeledBeneath(final JComponent content, final String describingLabel) {
		return labeledBeneath(content, describingLabel, false);
	}

	/**
	 * With stretch, content sits in CENTER and fills the spare width and height. Without it, stack
	 * keeps the content at its preferred height.
	 */
	public static JPanel labeledBeneath(final JComponent content, final String describingLabel, final boolean desireHorizontalStretch) {
		final JComponent label = D20LF.L.labelCommon(describingLabel, SwingConstants.LEFT, 8);
		if (desireHorizontalStretch) {
			final JPanel area = PanelFactory.newClearPanel();
			area.add(content, BorderLayout.CENTER);
			area.add(label, BorderLayout.SOUTH);

			return area;
		}
		else {
			return stack(content, label);
		}
	}
	
	/**
	 * With stretch, the label goes WEST and content EAST, leaving CENTER empty so the two sit at
	 * opposite edges. Without stretch, stack puts the label under the content, as labeledBeneath
	 * does.
	 */
	public static JPanel labeledLeft(final JComponent content, final String describingLabel, final boolean desireHorizontalStretch) {
		final JComponent label = D20LF.L.labelCommon(describingLabel, SwingConstants.LEFT, 8);
		if (desireHorizontalStretch) {
			final JPanel area = PanelFactory.newClearPanel();
			area.add(label, BorderLayout.WEST);
			area.add(content, BorderLayout.EAST);

			return area;
		}
		else {
			return stack(content, label);
		}
	}
	
	public static JPanel labeledAbove(final JComponent content, final String describingLabel) {
		return labeledAbove(content, describingLabel, false);
	}

	/**
	 * Same layout as labeledBeneath, but the label goes on top; the stretching case gives all
	 * extra space to the content in CENTER.
	 */
	public static JPanel labeledAbove(final JComponent content, final String describingLabel, final boolean desireHorizontalStretch) {
		final JComponent label = D20LF.L.labelCommon(describingLabel, SwingConstants.LEFT, 10);
		if (desireHorizontalStretch) {
			final JPanel area = PanelFactory.newClearPanel();
			area.add(label, BorderLayout.NORTH);
			area.add(content, BorderLayout.CENTER);

			return area;
		}
		else {
			return stack(label, content);
		}
	}
	
	/**
	 * A non-null action makes the label clickable through ButtonMimicAdapter and shows a hand
	 * cursor. A null content lets the label fill the whole panel. The BorderLayout leaves a
	 * 1-pixel horizontal gap.
	 */
	public static JPanel labeledLeftBlackBox(final JComponent content, final String describingLabel, final ActionListener action, final String tooltip) {
        
        JLabel label = D20LF.L.shadedBox_Default( describingLabel );
        
        if( action != null ) {
        	new ButtonMimicAdapter( label, action );
        	label.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        }
        
        if( tooltip != null )
        	label.setToolTipText( tooltip );
        
        JPanel area = PanelFactory.newClearPanel(new BorderLayout(1, 0));
        if( content != null ) {
        	area.add(label, BorderLayout.WEST);
        	area.add(content, BorderLayout.CENTER);
        }
        else area.add(label, BorderLayout.CENTER);
		return area;
	}
	
	public static JPanel labeledLeftColorBox(final JComponent content, final String describingLabel, final ActionListener action, final String tooltip, final Color foreground, final Color background) {
	    
	    JLabel label = D20LF.L.shadedBox( describingLabel, foreground, background );
	    
	    if( action != null ) {
	    	new ButtonMimicAdapter( label, action );
	    	label.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
	    }
	    
	    if( tooltip != null )
	    	label.setToolTipText( tooltip );
	    
	    JPanel area = PanelFactory.newClearPanel( new BorderLayout( 1, 0 ) );
	    if( content != null ) {
	    	area.add(label, BorderLayout.WEST);
	    	area.add(content, BorderLayout.CENTER);
	    }
	    else area.add(label, BorderLayout.CENTER);
		return area;
	}
	
	/**
	 * Like labeledLeftColorBox, but the area is filled white and named "WhiteTextField", so code
	 * that looks components up by name can find it.
	 */
	public static JPanel labeledLeftColorBox_WhiteBackground(final JComponent content, final String describingLabel, final ActionListener action, final String tooltip, final Color foreground, final Color background) {
	    
	    JLabel label = D20LF.L.shadedBox( describingLabel, foreground, background );
	    
	    if( action != null ) {
	    	new ButtonMimicAdapter( label, action );
	    	label.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
	    }
	    
	    if( tooltip != null )
	    	label.setToolTipText( tooltip );
	    
	    JPanel area = LAF.Area.color(Color.WHITE, new BorderLayout(1, 0));
	    area.setName("WhiteTextField");
	    if( content != null ) {
	    	area.add(label, BorderLayout.WEST);
	    	area.add(content, BorderLayout.CENTER);
	    }
	    else area.add(label, BorderLayout.CENTER);
		return area;
	}
	
	public static final Color LINE_COLOR = Color.GRAY;
	/**
	 * The 1-pixel gray line sits above the content; buildContent_NorthWithLine mirrors this
	 * layout.
	 */
	public static JComponent buildContent_SouthWithLine( JComponent content ) {

        JPanel line = LAF.Area.color(LINE_COLOR);
        PanelFactory.fixHeight(line, 1);

        JPanel area = PanelFactory.newClearPanel();
        area.add(line, BorderLayout.NORTH );
        area.add(content, BorderLayout.SOUTH );
        
        return area;
	}
	

	public static JComponent buildContent_NorthWithLine( JComponent content ) {

        JPanel line = LAF.Area.color(LINE_COLOR);
        PanelFactory.fixHeight(line, 1);

        JPanel area = PanelFactory.newClearPanel();
        area.add(content, BorderLayout.NORTH );
        area.add(line, BorderLayout.SOUTH );
        
        return area;
	}
	
	/**
	 * Fixes the width of west, so center receives all remaining horizontal space.
	 */
	public static JComponent fixedPair( JComponent west, int fixedWidth, JComponent center ) {

		PanelFactory.fixWidth( west, fixedWidth );
        
        JPanel area = PanelFactory.newClearPanel();
        area.add(west, BorderLayout.WEST );
        area.add(center, BorderLayout.CENTER );
        
        return area;
	}
	
	/**
	 * Rounds the preferred width up to the next multiple of snap. For example, width 45 with snap
	 * 10 gives delta 5 and a width of 50. A width already at 50 gains a full step and becomes 60.
	 * A snap of zero throws ArithmeticException from the modulo.
	 */
	public static void snapW( JComponent component, int snap ) {
		Dimension prefSize = component.getPreferredSize();
		int delta = prefSize.width % snap;
		prefSize.width += snap - delta;
		component.setPreferredSize(prefSize);
	}

	/**
	 * Pairs headers and contents by index into rows and throws IllegalArgumentException if the two
	 * arrays differ in length.
	 */
	public static JComponent labeled( String[] headers, Component[] contents ) {
		final int count = headers.length;
		if( contents.length != count )
			throw new IllegalArgumentException( "headers and contents must be of identical length" );

		JLabel[] labels = new JLabel[ count ];
		for( int i=0; i < count; i++ ) {
			String s = headers[ i ];
			final String sPadded;
			// For example, "Name" becomes "Name : ". A null header gives an empty label, so its
			// row still lines up.
			if( s != null )
				sPadded = s + " : ";
			else
				sPadded = "";
			labels[ i ] = D20LF.L.labelCommonRight( sPadded );
		}
		// Sizing every label alike makes the content column start at the same x in every row.
		PanelFactory.matchSize( labels );

		JComponent area = Box.createVerticalBox();
		for( int i=0; i < count; i++ ) {
			// A 2-pixel strut goes between rows, never before the first one.
			if( i != 0 )
				area.add( Box.createVerticalStrut(2) );
			
			JComponent row = PanelFactory.newClearPanel();
			row.add( labels[i], BorderLayout.WEST );
			row.add( contents[i], BorderLayout.CENTER );
			
			area.add( row );
		}
		
		return area;
	}
}
