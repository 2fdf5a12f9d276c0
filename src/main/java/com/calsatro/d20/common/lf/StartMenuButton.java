/*
 * Builds a start-menu button that paints a horizontal dark-to-light gradient behind its icon and
 * text, plus a stretched rollover image while the mouse is over it. The constructors pass the
 * action to JButton and hand init either the given icon or the gump's start-menu icon. init styles
 * the button and attaches the mouse listener that sets the rollover flag paintComponent reads.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.mainmenu.MainMenu;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class StartMenuButton extends JButton {

	private boolean _isRolledOver = false;
	
	public StartMenuButton( AbstractAction  action, Icon icon){
		super(action);
		init(icon);
	}
	
	/**
	 * Construct from a {@link MainMenu.DemandGumpAction}.
	 */
	public StartMenuButton( MainMenu.DemandGumpAction  action, TabletopGump gump ) {
		super(action);
		init(gump.defineStartMenuIcon());
	}	
	
	/**
	 *	Call this to trigger post-construct initialization
	 */
	public void init(Icon icon) {
		//Icon may be null...
		if ( null == icon )
			//Create transparent image instead...
			icon = 
				new ImageIcon( JAdvImageFactory.newImageARGB( 32 , 32 ) );
		
		setIcon( icon );
		setFont( D20LF.F.common( 16 ) );
		setForeground( LAF.Menu.START_MN_TEXT );
		setIconTextGap( 7 );
		setHorizontalAlignment( JButton.LEADING );
		setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 4 ) );
		setFocusPainted( false );

		addMouseListener(new Mouser());
		
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
	@Override
	public void paintComponent(Graphics g) {
		// Turning off content-area filling keeps JButton's own painting from covering the gradient
		// drawn here; super.paintComponent then adds only the icon and text.
		setContentAreaFilled(false);

		int w = getWidth();
		int h = getHeight();

		// Drawing on a copy of the graphics, disposed before the super call, keeps the gradient
		// paint from carrying into the button's own painting.
		Graphics2D g2d = (Graphics2D)g.create();
		GradientPaint gp = new GradientPaint(0.0f, 0.0f,
		    LAF.Menu.START_MN_BG_DARK, w, 0f, LAF.Menu.START_MN_BG_LIGHT);
		g2d.setPaint(gp);
		
		g2d.fillRect(0, 0, w, h);

		if(this._isRolledOver)
			g2d.drawImage(LAF.StartMenu.START_MN_ROLLOVER.getImage(), 0, 0, w, h, this);
		
		g2d.dispose();

		super.paintComponent(g);
	}
	
	private class Mouser extends MouseAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			_isRolledOver = true;
			StartMenuButton.this.repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			_isRolledOver = false;
			StartMenuButton.this.repaint();
		}
	}
}
