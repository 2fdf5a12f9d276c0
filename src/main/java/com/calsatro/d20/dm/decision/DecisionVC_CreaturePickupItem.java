/*
 * Shows a creature's banner, a table of picked items built from a map of Long keys to Integer
 * counts, and a "Leave on map" checkbox. On commit it passes the creature, the counts read back
 * from the table and the checkbox state to the DM's takeItem. _construct and _checkConsume are
 * created only in buildContent_Body, so commit depends on the body having been built first.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.item.ItemInPlayTableConstruct;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class DecisionVC_CreaturePickupItem extends DecisionVC {

	private final CreatureInPlay _creature;
	
	private DM _dm;

	private Map<Long, Integer> _picked;
	
    private ItemInPlayTableConstruct _construct;
    
    private JCheckBox _checkConsume;
    
	public DecisionVC_CreaturePickupItem(DM dm, CreatureInPlay creature, Map<Long, Integer> picked) {
		super("Pickup Items");
		this._dm = dm;
		this._creature = creature;
		this._picked = picked;
	}

	@Override
	protected JComponent buildContent_Body() {
		// Builds a new table from _picked each time the body is built, replacing any earlier one.
		_construct = new ItemInPlayTableConstruct( _dm, _picked );
		_checkConsume = D20LF.Bttn.check( "Leave on map" );
		if(_dm.showTooltips())
			_checkConsume.setToolTipText("Leave items on map and do not change it's quantity");
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0,2));
		areaNorth.add(new ActorBannerView(_dm,_creature.getUIN()), "North");
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0,6));
		area.setBorder( D20LF.Brdr.padded(2) );
		area.add(areaNorth, "North");
		area.add(_construct.buildView(), "Center");
		area.add(_checkConsume, "South");
		return area;
	}

	@Override
	public void commit() {
		// Uses the counts as edited in the table, which may differ from those first passed in
		// _picked.
		_dm.takeItem(_creature, _construct.getItemPickUpCounts(), _checkConsume.isSelected());
	}
	
	@Override
	public void cleanup() {
		// _creature is final and stays set after cleanup.
		_dm = null;
		_picked = null;
	}

}
