package com.calsatro.lf.gump;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A window's content on the tabletop. Its ordering comes from compareTo in each implementation.
 */
public interface TabletopGump extends Comparable<TabletopGump> {

	public JComponent accessGumpContent();
	
	public String accessTitle();
	
	public KeyStroke accessHotKey();
	
	public Dimension defineMinimumSize();
	
	public Dimension defineMaximumSize();
	
	public Color accessTint();
	
	public Icon defineStartMenuIcon();

	public ArrayList<JMenuItem> buildContextMenu();
	
	/**
	 * Unlike the no-argument form, this takes the tabletop needed when no frame exists yet.
	 */
	public TabletopGumpFrame accessFrame(TabletopAndGumpView tabletop);
	
	/**
	 * Not all Gumps are in a frame
	 * @throws NullPointerException will be thrown if gump is not in a frame.
	 */
	@Deprecated
	public TabletopGumpFrame accessFrame();
	
	public boolean isInFrame();

	/**
	 * Empty when the gump has no frame; this is the non-throwing alternative to accessFrame().
	 */
	public Optional<TabletopGumpFrame> peekFrame();
	
	public void assignFrame(TabletopGumpFrame frame);
	
	
	public boolean isPermanent();

	public void activate();
	
	public void deactivate();

	/**
	 * Returning null is acceptable. If not null, this will help select the gump component
	 * for specific actions such as a keyboard shortcut for the gump.
	 * Gumps are encouraged, but not required to provide a primary focus.
	 */
	public JComponent declarePrimaryFocus();
}
