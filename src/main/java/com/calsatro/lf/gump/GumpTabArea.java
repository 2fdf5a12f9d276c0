/*
 * Strip that lays out child tabs left to right with no gaps and paints a repeated empty-tab image
 * behind them across its whole width.
 */
package com.calsatro.lf.gump;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

final class GumpTabArea extends JComponent {
	private static final Image _emptyImage;
	
	static {
		_emptyImage = LAF.GumpFrame.loadIcon("GumpTabEmpty").getImage();
	}
	
	GumpTabArea() {
		super();
		
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		setBorder(D20LF.Brdr.padded(1, 1, 0, 1));
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Dimension size = this.getSize();
		
		int w = _emptyImage.getWidth(this);
		// Tiles from x=0 in steps of the image width: a 100-pixel area with a 30-pixel image draws
		// at 0, 30, 60 and 90, the last tile clipped.
		for(int x=0; x < size.width; x+=w) {
			g.drawImage(_emptyImage, x, 0, this);
		}
	}
}
