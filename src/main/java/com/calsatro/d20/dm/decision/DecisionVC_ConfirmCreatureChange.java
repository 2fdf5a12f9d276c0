/*
 * Shows the DM a player's requested change to a creature: the creature's name with a 50×50 icon,
 * the change formatted against the current template under "From", and formatted on its own under
 * "To". On commit it writes an info entry to the game log and then passes the change to the DM
 * through recognizeCreatureTemplateChange. All fields are final and set in the constructor, so
 * cleanup has nothing to release.
 */
package com.calsatro.d20.dm.decision;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.change.CreatureTemplateChange;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.lf.ScaledIconByCreatureImageIDCellRenderer;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DecisionVC_ConfirmCreatureChange extends DecisionVC{
	private final DM _dm;
	private final CreatureTemplateChange<?> _change;
	private final String _playerName;
	private final GenericCreatureModel _ctr;
	
	public DecisionVC_ConfirmCreatureChange(DM dm, String playerName, CreatureTemplateChange<?> change, GenericCreatureModel ctr){
		super("Confirm Creature Change");
		this._dm = dm;
		this._playerName = playerName;
		this._change = change;
		this._ctr = ctr;
	}

	@Override
	protected JComponent buildContent_Body(){
		// The name is both the label text and its tooltip, so a long name that gets cut off can
		// still be read in full.
		String name = _ctr.getName();
		JLabel label = LAF.Label.common(name, SwingConstants.LEFT, 20);
		label.setToolTipText(name);
		CreatureTemplate template = _ctr.getTemplate();
		label.setIcon(ScaledIconByCreatureImageIDCellRenderer.buildIcon(template, new Dimension(50,50), _dm.accessImageProvider(), label, false));
		
		JComponent area = LAF.Area.clear(new VerticalFlowLayout());
		area.add(LAF.Label.common(_playerName+" wants to change:"));
		area.add(label);
		area.add(LAF.Label.common("From:"));
		// The one-argument call formats against the creature's current template for the "From"
		// line; the no-argument call on the next "To" line does not take the template.
		area.add(LAF.Label.common(_change.formatConfirmation(template)), BorderLayout.SOUTH);
		area.add(LAF.Label.common("To:"));
		area.add(LAF.Label.common(_change.formatConfirmation()), BorderLayout.SOUTH);
		return area;
	}

	@Override
	public void commit() throws UserVisibleException,UserCancelledException{
		// Builds, for example, "Player <player> changed <creature> to: <change>".
		StringBuilder msg = new StringBuilder("Player ");
		msg.append(_playerName)
		.append(" changed ").append(_ctr.getName())
		.append(" to: ").append(_change.formatConfirmation());
		// The log entry is written before the change is recognized, so it is already recorded if
		// recognizing the change throws.
		_dm.accessGameLog().addEntry( GameLogTokenFactory.buildInfoMessage(msg.toString()) );
		
		_dm.recognizeCreatureTemplateChange(_change);
	}

	@Override
	public void cleanup(){
	}
}
