/*
 * Stacks the product tiles in one column with 8 pixel gaps inside a scroll pane; compact returns
 * false, so tiles show their name beside the thumbnail.
 */
package com.calsatro.d20.common.live.market;

import com.calsatro.d20.LAF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

final class MasterViewVisualizer_Tabular implements MasterViewVisualizer {
	
	@Override
	public JComponent buildVisualizer(List<ProductSummaryArea> productAreas){ 
		JComponent area = PanelFactory.newClearPanel(new GridLayout(0,1, 0, 8));
		for(ProductSummaryArea productArea: productAreas)
			area.add(productArea);
		return LAF.Area.sPane(PanelFactory.newHuggingPanelN(area));
	}
	
	@Override
	public ImageIcon buildIcon(String state) {
		// Any state other than 'active', in any case, gets the passive icon.
		if("active".equals(state.toLowerCase())) // active
			return new ImageIcon("res/img/icon/list-left-active.png");
		else // inactive
			return new ImageIcon("res/img/icon/list-left-passive.png");
	}

	@Override
	public boolean compact() { 
		return false; 
	}

}
