/*
 * Renders one marketplace product as a clickable tile whose action comes from a
 * SelectProductActionProvider, showing the thumbnail alone in compact mode or the name beside the
 * thumbnail otherwise. decorate switches border and fill between the selected and unselected
 * looks, and the tooltip lists name, publisher and price in gold.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jdesktop.swingx.border.DropShadowBorder;

final class ProductSummaryArea extends JButton {	
	final ProductMetaData product;
	
	ProductSummaryArea(ProductMetaData product, Ownership owner, boolean compact, SelectProductActionProvider actionProvider){
		
		super();
		
		// The action is built before product is assigned, so the provider receives this tile while
		// its product field is still null.
		setAction(actionProvider.buildSelectProductAction(this, owner));
		
		this.product = product;
		
		setBorderPainted(true);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		setLayout(new BorderLayout());
				
		BalancedImageArea thumbnail = new BalancedImageArea(product.getThumbnailURL());
		// Preferred thumbnail size is 80 pixels wide by 100 high.
		thumbnail.setPreferredSize(new Dimension(80,100));
		
		final JComponent areaThumbnail;
			areaThumbnail = PanelFactory.newClearPanel();
			areaThumbnail.add(thumbnail);
			areaThumbnail.setBorder(BorderFactory.createCompoundBorder(D20LF.Brdr.padded(2,2,0,0),new DropShadowBorder()));
		
			if(compact){
				add(areaThumbnail, BorderLayout.CENTER);
			}else{
				add(D20LF.L.labelCommon(product.getName()), BorderLayout.CENTER);
				add(areaThumbnail, BorderLayout.WEST);
			}
		
		decorate(false);
		
		HTMLTooltip html = new HTMLTooltip();
			html.bold(product.getName());
			html.br().append(product.getPublisher());
			html.br().append(product.getPrice()).append(" Gold");
		setToolTipText(html.conclude());
	}
	
	void decorate(boolean selected) {
		// The unselected empty border is 1 pixel on each side, the same thickness as the selected
		// line border, so selecting a tile does not shift its contents.
		setBorder(selected?
			BorderFactory.createLineBorder(Color.DARK_GRAY):
			BorderFactory.createEmptyBorder(1,1,1,1)
		);
		setContentAreaFilled(selected);
		repaint();
	}
}
