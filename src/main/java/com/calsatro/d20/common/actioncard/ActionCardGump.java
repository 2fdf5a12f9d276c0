/*
 * Tabletop gump that hosts one ActionCard. It builds an ActionCardView as its content and takes
 * its title, focus target and post-build hook from the card. It is never permanent, belongs to the
 * "Action" group, and its size is kept between 324x496 and 486x620. By default it is placed at the
 * top-right corner of the tabletop.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public final class ActionCardGump extends AbstractTabletopGump implements GroupableGump {
	private final ActionCard _card;


	public ActionCardGump(ActionCard card) {
		_card = card;
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension dim = tabletop.getSize();
		
		Dimension gumpSize = getGumpPrefSizeWithMinBound(dim, 0.1, 0.1);
		// The x origin is the tabletop width minus the gump width, so the right edges line up:
		// with a 1200-wide tabletop and a 400-wide gump, x is 800 and y is 0.
		return new TabletopGumpModel( new Rectangle( (dim.width - gumpSize.width), 0, gumpSize.width, gumpSize.height ));
	}
	
	@Override
	protected JComponent buildGumpContent() {
		// The card's onPostBuildContent hook is queued with SwingSafe.runLater instead of being
		// called here, so it is not run while the view is still being built.
		SwingSafe.runLater(new SafeRunnable("PostBuildGumpContent") {
			@Override
			protected void safeRun() {
				_card.onPostBuildContent();
			}
		});

		return new ActionCardView(_card, this);
	}

	@Override
	public String accessTitle() {
		if (null == _card) {
			// Placeholder title used when the gump was constructed with a null card.
			return "??Card??";
		} else {
			return _card.defineTitle();
		}
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		// Returns null to offer no context menu of its own.
		return null;
	}

	private static final int MIN_CARD_W = 324;
	private static final int MIN_CARD_H = 496;
	private static final int CARD_GAP = 4;
	private static final int CARD_GAP2 = 8;

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(MIN_CARD_W, MIN_CARD_H);
	}

	@Override
	public Dimension defineMaximumSize() {
		return new Dimension((int) Math.ceil(486.0), (int) Math.ceil(620.0));
	}

	@Override
	public String defineGroup() {
		return "Action";
	}

	@Override
	public void activate() {
		// Only asks for focus when the card names a component, because the default
		// declareComponentToRequestFocus returns null.
		JComponent comp = _card.declareComponentToRequestFocus();
		if(null!=comp)
			comp.requestFocus();
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return _card.declareComponentToRequestFocus();
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.DECISIONS_ICON;
	}
}
