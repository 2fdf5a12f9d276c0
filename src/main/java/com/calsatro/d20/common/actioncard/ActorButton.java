/*
 * Borderless 50x50 button that paints an actor image inside a rounded clip and can draw a coloured
 * outline on that clip. All content comes from a RenderControl: the image, the outline colour, the
 * tooltip text and the click handling. Clicks go only to the control's recognizeClick, because the
 * button registers itself as its own listener. The tooltip is set at construction and again on
 * refreshTooltip, and only when the app has tooltips turned on.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.GenericMapObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;

public final class ActorButton extends JButton implements ActionListener {
	private final AbstractApp _app;

	private final RenderControl _control;

	public static interface RenderControl {
		public Image defineImage();

		public Color defineColor();

		public String defineTooltip(AbstractApp app);

		public void recognizeClick();
	}

	public ActorButton(AbstractApp app, RenderControl control) {
		_app = app;
		_control = control;

		setBorder(null);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addActionListener(this);

		setPreferredSize(new Dimension(50,50));
		
		refreshTooltip();
	}

	public void refreshTooltip() {
		// When tooltips are off the existing text is left as it is, not cleared.
		if(_app.showTooltips()){
			setToolTipText(_control.defineTooltip(_app));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Image img = _control.defineImage();
		if(null==img)
			return;
		
		Dimension dim = getSize();
		Graphics2D g2d = (Graphics2D) g.create();
		// The image square is sized by the height, so in a component wider than it is tall the
		// extra width is left unpainted.
		int availDim = dim.height;

		// The rounded clip is one pixel smaller than the square and is also limited to the
		// component bounds; for a 50x50 button it covers 0..49 on each axis.
		Area clip = new Area(GenericMapObject.clip_RoundedRectangle(new Rectangle(0,0,availDim-1,availDim-1),10));
		clip.intersect(new Area(new Rectangle2D.Double(0, 0, dim.width, dim.height)));
		g2d.setClip(clip);

		// The source height is set to the width, so only a square from the top-left of the image
		// is scaled into the button; a 64x96 image uses its top 63x63 region.
		int widthSrc = (img.getWidth(this) - 1);
		int heightSrc = widthSrc;
		g2d.drawImage(img, 0, 0, availDim, availDim - 1, 0, 0, widthSrc, heightSrc, this);

		// The image is drawn on a copy, so the clip is dropped here and the outline below is drawn
		// on the original graphics.
		g2d.dispose();

		g2d = (Graphics2D) g;
		Color color = _control.defineColor();
		if(null!=color){
			g2d.setColor(color);
			g2d.setStroke(new BasicStroke(2.0f));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The outline traces the same clip shape with a 2-pixel antialiased stroke, and is
			// drawn only when the control gives a colour.
			g2d.draw(clip);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		_control.recognizeClick();
	}
}
