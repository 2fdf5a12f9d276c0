/*
 * Asks the DM to allow a player's move and hands the answer to whatever thread waits on the bridge
 * object. commit and discard each set _isMoveAllowed and then notify on the bridge.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.dm.transport.BridgeFromPC;
import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComponent;

public class DecisionVC_ConfirmMove extends DecisionVC {

	private BridgeFromPC _bridge;
	
	private boolean _isMoveAllowed;
	
	public DecisionVC_ConfirmMove(BridgeFromPC bridge) {
		super("Confirm Move");
		_bridge = bridge;
	}

	@Override
	protected JComponent buildContent_Body() {
		return D20LF.Pnl.Decision.expanderSmall(
				D20LF.L.labelDecision("Allow this move?"));
	}

	@Override
	public void commit() throws UserVisibleException {
		// The flag is set before notify, so a thread woken on the bridge reads the decision just
		// made.
		_isMoveAllowed = true;
		synchronized (_bridge) {
			_bridge.notify();
		}
	}
	
	@Override
	public void discard() {
		_isMoveAllowed = false;
		synchronized (_bridge) {
			_bridge.notify();
		}
	}
	
	/**
	 * False until commit runs, and set back to false by discard.
	 */
	public boolean isMoveAllowed() {
		return _isMoveAllowed;
	}

	@Override
	public void cleanup() {
		_bridge = null;
	}

}
