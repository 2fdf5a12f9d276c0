/*
 * Lays the product tiles out in one centred row inside a scroll pane that scrolls only
 * horizontally, and shows a text notice instead of tiles when the list is empty. compact returns
 * true, so tiles built for this view show only their thumbnail.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class MasterViewVisualizer_HorizontalGallery implements MasterViewVisualizer 
{

	/**
	 * Returns {@link JScrollPane} which wraps thumbnails
	 * into a horizontal scrollable view.
	 * 
	 * @param productAreas {@link java.util.List} of thumbnails
	 * @return {@link JScrollPane} containing thumbnails
	 */
	@Override
	public JComponent buildVisualizer(List<ProductSummaryArea> productAreas) 
	{
		// FlowLayout puts 4 pixel horizontal and 2 pixel vertical gaps between tiles.
		JComponent area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER,4,2));
		if (!productAreas.isEmpty())
			for (ProductSummaryArea productArea : productAreas)
				area.add(productArea);
		else
			area.add(D20LF.L.labelCommon("The Marketplace is currently empty, please try back later."));
			
		JScrollPane sPane = LAF.Area.sPane(area,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Each arrow click scrolls 50 pixels.
		sPane.getHorizontalScrollBar().setUnitIncrement(50);
		return sPane;
	}

	@Override
	public ImageIcon buildIcon(String state) 
	{
		// The state is compared case-insensitively, and anything other than 'active' gets the
		// passive icon.
		if("active".equals(state.toLowerCase())) // active
			return new ImageIcon("res/img/icon/list-bottom-active.png");
		else // inactive
			return new ImageIcon("res/img/icon/list-bottom-passive.png");
	}

	@Override
	public boolean compact()
		{ return true; }
	
}
