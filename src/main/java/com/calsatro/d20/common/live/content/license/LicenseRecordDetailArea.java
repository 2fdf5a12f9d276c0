/*
 * One row in the user detail view, showing a single license: a title built from the license type
 * and a button for each action that applies to it. Each action reuses the owning
 * ManageLicensesArea's blocker, asks for confirmation, builds a server command string and sends it
 * through the parent's auto-commit command call. When perform reports a change, the parent repeats
 * the username lookup so the whole user view is rebuilt from fresh data.
 */
package com.calsatro.d20.common.live.content.license;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.live.content.product.AddGuestSeatsProduct;
import com.calsatro.d20.common.live.content.product.LiveProductCommandException;
import com.calsatro.d20.common.live.content.product.UpgradePlayerLicenseProduct;
import com.calsatro.d20.laf.BlockerView;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.logging.log4j.Logger;

final class LicenseRecordDetailArea extends AbstractDetailArea {
	private static final Logger lg = LoggingManager.getLogger(LicenseRecordDetailArea.class);
	
	private final UserRecord _userRecord;
	private final LicenseRecord _licenseRecord;
	private final ManageLicensesArea _parent;

	LicenseRecordDetailArea(ManageLicensesArea parent, UserRecord userRecord, LicenseRecord record) {
		_parent = parent;
		_userRecord = userRecord;
		_licenseRecord = record;
		
		String title;
		// Trial takes precedence: a trial row shows its expiry; otherwise a guest count of 0 shows
		// Player and any other count shows Full +N, e.g. Full +4.
		if( record.isTrial() )
			title = "Trial - "+_licenseRecord.getExpires();
		else
			title = record.isPlayer() ? "Player" : "Full +"+record._numGuests;
		
		// The license ID joins the visible title only when info logging is on; the tooltip always
		// carries it.
		if( lg.isInfoEnabled() )
			title += " licenseID["+_licenseRecord._licenseID+']';
		
		Action[] actions = {
				new ModifyGuestSeatsAction(),
				new PlayerUpgradeAction(),
				new ExtendTrialAction(),
				new DeleteAction()
			};
		
		JComponent areaActions = Box.createHorizontalBox();
		// Only enabled actions get a button, with a 2-pixel strut between neighbours; Delete never
		// disables itself, so it always appears.
		for(Action action: actions)
			if( action.isEnabled() ) {
				if( areaActions.getComponentCount() > 0 )
					areaActions.add(Box.createHorizontalStrut(2));
				areaActions.add(LAF.Button.common(action));
			}

		JLabel labelTitle = LAF.Label.left(title);
		labelTitle.setToolTipText("licenseID["+_licenseRecord._licenseID+']');
		add(labelTitle, BorderLayout.WEST);
		add(D20LF.Pnl.adjustable(LAF.Area.Hugging.right(areaActions)), BorderLayout.CENTER);
	}
	
	/**
	 * Binds every detail action to this row: the parent's blocker, this row's user wrapped as a
	 * one-element list, and a refresh of that user after a successful perform.
	 */
	private abstract class DetailCmdAbstractAction extends AdminCmdAbstractAction<List<UserRecord>> {
		@Override
		protected BlockerView defineBlocker() {
			return _parent.peekBlocker();
		}
		
		@Override
		protected List<UserRecord> peekSwingInput() {
			return Collections.singletonList(_userRecord);
		}
		
		@Override
		protected void performLogic(List<UserRecord> input) {
			// The list holds only _userRecord, so get(0) is that user.
			if( perform(input.get(0)) )
				_parent.forceUsernameLookup(_userRecord);
		}
		
		/**
		 * Returns true if a refresh is needed.
		 */
		protected abstract boolean perform(UserRecord record);
		
		protected final void processCommand(String cmdStr) {
			_parent.invokeAdminCommandAutoCommit(cmdStr);
		}
	}
	
	private class ModifyGuestSeatsAction extends DetailCmdAbstractAction {
		ModifyGuestSeatsAction() {
			// Guest seats can be changed only on a full, non-trial license.
			setEnabled(!_licenseRecord.isPlayer() && !_licenseRecord.isTrial());
		}
		
		@Override
		protected boolean perform(UserRecord record) {
			class ModifyGuestSeatsWRP extends D20OKCancelReadyPanel {
				private final JComboBox _comboSeats = D20LF.Spcl.combo(CreateLicenseWRP.guestSeatChoices());
				
				ModifyGuestSeatsWRP() {
					// The current guest count is preselected in the same 2-to-32 choice list used
					// when creating a license.
					_comboSeats.setSelectedItem(_licenseRecord.getNumGuests());
					
					setBorder(D20LF.Brdr.padded(4));
					setLayout(new BorderLayout());
					add(LAF.Label.common("Guest Seats "), BorderLayout.WEST);
					add(_comboSeats, BorderLayout.EAST);
				}

				@Override
				public String getTitle() {
					return "Modify Guest Seats";
				}
			}
			final ModifyGuestSeatsWRP wrp = new ModifyGuestSeatsWRP();
			wrp.showDialog(_parent);
			if( ! wrp.isCancelled() ) {
				// Nothing is sent if the dialog is cancelled or the confirmation is declined; both
				// paths return false, so no refresh happens.
				int guestSeats = CreateLicenseWRP.extractGuestSeats(wrp._comboSeats);
				if( D20LF.Dlg.showConfirmation(_parent, "Really give this License "+guestSeats+" Guest Seats?") ) {
					String cmdStr = AddGuestSeatsProduct.updateCommand(_userRecord, _licenseRecord, guestSeats);
					_parent.invokeAdminCommandAutoCommit(cmdStr);
					return true;
				}
			}
			return false;
		}

		@Override
		protected String defineName() {
			return "Modify Guest Seats...";
		}
	}
	
	private class PlayerUpgradeAction extends DetailCmdAbstractAction {
		PlayerUpgradeAction() {
			setEnabled(_licenseRecord.isPlayer());
		}
		
		@Override
		protected boolean perform(UserRecord record) {
			if( D20LF.Dlg.showConfirmation(_parent, "Really upgrade this License?") ) {
				try {
					String cmdStr = new UpgradePlayerLicenseProduct().declareCommand(record);
					processCommand(cmdStr);
					return true;
				} catch (LiveProductCommandException lpce) {
					D20LF.Dlg.showError(_parent, lpce);
				}
			}
			return false;
		}

		@Override
		protected String defineName() {
			return "Upgrade";
		}
	}
	
	private class DeleteAction extends DetailCmdAbstractAction {
		@Override
		protected String defineName() {
			return "Delete";
		}

		@Override
		protected boolean perform(UserRecord record) {
			if( D20LF.Dlg.showConfirmation(_parent, "Really delete this License?") ) {
				// Delete command format is "dl <userID> <licenseID>".
				String cmdStr = "dl "+record._userID+' '+_licenseRecord._licenseID;
				processCommand(cmdStr);
				return true;
			}
			return false;
		}
	}
	
	private class ExtendTrialAction extends DetailCmdAbstractAction {
		ExtendTrialAction() {
			setEnabled(_licenseRecord.isTrial());
		}
		
		@Override
		protected String defineName() {
			return "Extend Trial";
		}

		@Override
		protected boolean perform(UserRecord record) {
			// The new expiry is two months from now, formatted as yyyy-MM-dd for both the command
			// and the confirmation text.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.MONTH, 2);
			Date time = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String format = sdf.format(time);
			
			if( D20LF.Dlg.showConfirmation(_parent, "Extend the Trial License of "+record._username+" until "+format+"?") ) {
				// The button is enabled only for trials, but the type is checked again before
				// sending "st <userID> <licenseID> <date>".
				if( _licenseRecord.isTrial() ) {
					String cmdStr = "st "+record._userID+' '+_licenseRecord._licenseID+' '+format;
					processCommand(cmdStr);
					return true;
				} else
					lg.warn("Ignoring non trial license");
			}
			return false;
		}
		
	}
}
