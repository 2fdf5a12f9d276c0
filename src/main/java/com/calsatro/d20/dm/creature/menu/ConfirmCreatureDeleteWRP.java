/*
 * A dialog panel that asks the user to confirm deleting the given creatures. It lists each
 * creature with a 50x50 icon and its name, adds a count line at the bottom, and switches to a
 * scrolling list when there are more than six. The panel only displays this information; the
 * deletion happens elsewhere.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.ScaledIconByCreatureImageIDCellRenderer;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class ConfirmCreatureDeleteWRP extends D20OKCancelReadyPanel {

	ConfirmCreatureDeleteWRP(DM dm, AbstractCreatureInPlay[] sourceCreatures) {
		
		JComponent area = LAF.Area.clear(new GridLayout(0, 1, 0, 2));
		area.setBorder(D20LF.Brdr.padded(2));
		
		for (AbstractCreatureInPlay ctr : sourceCreatures) {
			String name = ctr.getName();

			JLabel label = LAF.Label.common(name, SwingConstants.LEFT, 20);
			label.setToolTipText(name);
			label.setIcon(
					ScaledIconByCreatureImageIDCellRenderer.buildIcon(
							ctr.getTemplate(),
							new Dimension(50, 50),
							dm.accessImageProvider(),
							label, false));
			PanelFactory.fixWidth(label, 300);
			
			area.add(label);
		}

		// The scroll pane is sized from the unscrolled width plus 20 for the scrollbar, with a
		// height of 350. The padded border is not carried over to it.
		if(sourceCreatures.length > 6) {
			int w = area.getPreferredSize().width;
			area = LAF.Area.sPaneVertical(area);
			area.setPreferredSize(new Dimension(w+20,350));
			area.setBorder(null);
		}
		
		StringBuffer msg = new StringBuffer("Delete ");
		int num = sourceCreatures.length;
		// For example, 1 gives "Delete 1 creature?", 3 gives "Delete 3 creatures?" and 0 gives
		// "Delete 0 creature?".
		msg.append(num).append(" creature");
		if(num>1)
			msg.append('s');
		msg.append("?");
		
		setLayout(new BorderLayout(0, 4));
		
		add(LAF.Label.common(msg.toString()), BorderLayout.SOUTH);
		
		add(area);
		setResizable(true);
	}

	@Override
	public String getTitle() {
		return "Confirm Creature Delete";
	}

}
