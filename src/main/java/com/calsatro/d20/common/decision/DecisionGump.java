/*
 * Permanent tabletop gump that hosts the decision queue view. The queue's view is built once in
 * the constructor and returned as the gump content, and accessDecisionQueue hands callers that
 * same queue controller.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class DecisionGump extends AbstractTabletopGump {

	private final DecisionQueueVC _vcDecisions;
	
	public DecisionGump(AbstractApp app) {
		_vcDecisions = new DecisionQueueVC(app);
		_vcDecisions.buildView();
	}
	
	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		// Centered horizontally and docked to the bottom of the tabletop, at least 410 pixels
		// tall. If the sizing helper returned 400x320 on a 1000x800 tabletop, the height becomes
		// 410 and the bounds are x 300, y 390, 400 by 410.
		Dimension size = tabletop.getSize();
		final Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.4, 0.4);
		gumpSize.height = Math.max(gumpSize.height, 410);
		return new TabletopGumpModel(new Rectangle(size.width/2-gumpSize.width/2, size.height-gumpSize.height, gumpSize.width, gumpSize.height));
	}
	public final DecisionQueueVC accessDecisionQueue() { return _vcDecisions; }

	@Override
	protected JComponent buildGumpContent() {
		return _vcDecisions.getView();
	}

	@Override
	public String accessTitle() {
		return "Decision";
	}

	/**
	 * No context menu is offered; declarePrimaryFocus likewise returns null.
	 */
	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(100, 100);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public Color accessTint() {
		return D20LF.C.Tint.overlayBG();
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.DECISIONS_ICON;
	}
}
