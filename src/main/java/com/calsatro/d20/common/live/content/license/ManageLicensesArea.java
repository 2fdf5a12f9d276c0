/*
 * Admin tab for finding a user by name or email and working on that user's licenses. Lookup
 * actions read the text field and run a lookup command off the event thread, after a one-time "ro
 * false" command. They then return to the event thread to parse the response. A single match
 * replaces the detail area with that user's view; any other count opens a chooser, and the picked
 * user is looked up again by username. Detail rows call forceUsernameLookup after a change, so
 * each refresh they trigger goes through the username button and the text field.
 */
package com.calsatro.d20.common.live.content.license;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.AdminManagerWRP;
import com.calsatro.d20.common.live.content.TransportAwareManageArea;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.CmdResponse;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public final class ManageLicensesArea extends TransportAwareManageArea {
	private static final Logger log = LoggingManager.getLogger(ManageLicensesArea.class);
	public static final String TAB_NAME = "Manage Users";
	
	private final JComponent _areaDetail = PanelFactory.newClearPanel();
	private JTextField _textLookup;
	private boolean _unlocked;
	private JButton _buttonByUsername;

	public ManageLicensesArea(AdminManagerWRP wrp) {
		super(wrp);
		
		updateDetail(null);
		
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 10));
		area.add(buildContentLookup(), BorderLayout.NORTH);
		area.add(_areaDetail, BorderLayout.CENTER);
		_blocker.setContent(area);

		_unlocked = false;
	}
	
	/**
	 * unlock calls invokeAdminCommand and throws if run on the event thread; _unlocked ensures the
	 * "ro false" command is sent at most once per area.
	 */
	private void unlock() { // always protected from swing thread
		SwingSafe.throwIfEventThread();
		
		if( ! _unlocked ) {
			invokeAdminCommand("ro false");
			_unlocked = true;
		}
	}
	
	private void updateDetailWithMultilineText(String msg) {
		JTextArea text = LAF.Text.area();
		text.setText(msg);
		JComponent detail = LAF.Area.sPane(text);
		updateDetail(detail);
	}
	
	/**
	 * A null detail falls back to the "Look up a User..." prompt; validate and repaint are needed
	 * because the children change after the panel is shown.
	 */
	private void updateDetail(JComponent detail) {
		if( null == detail )
			detail = LAF.Label.common("Look up a User...");
		
		_areaDetail.removeAll();
		_areaDetail.add(detail, BorderLayout.CENTER);
		_areaDetail.validate();
		_areaDetail.repaint();
	}
	
	private abstract class LookupCmdAbstract extends AdminCmdAbstractAction<String> {
		@Override
		protected BlockerView defineBlocker() {
			return _blocker;
		}
		
		@Override
		protected String peekSwingInput() throws UserVisibleException {
			String input = _textLookup.getText();
			// Input is trimmed and inner spaces become underscores, e.g. " john smith " becomes
			// "john_smith"; an empty result refocuses the field and aborts before any command
			// runs.
			input = input.trim();
			input = input.replace(' ', '_');
			if( input.length() < 1 ) {
				_textLookup.requestFocus();
				throw new UserVisibleException("Please enter at least 1 character.");
			}
			return input;
		}
	}
	
	private abstract class ByAction extends LookupCmdAbstract {
		protected abstract String declareCommand(String input);
		
		@Override
		protected final void performLogic(String input) {
			// performLogic runs off the event thread, as unlock requires, and hands parsing and
			// display back to the event thread through invokeLater.
			unlock();
			
			CmdResponse response = invokeAdminCommand(declareCommand(input));
			final String responseStr = response.getResponse();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						List<UserRecord> records = UserRecord.extractRecords(responseStr);
						log.debug("Records:\n"+ObjectLibrary.formatCollection(records, "\n"));
						showRecords(records);
					} catch (UserRecord.NoUsersMatchException nume) {
						// When no user matches, the fallback action runs with the same text field
						// content; a username lookup falls back to email, and email has no
						// fallback, so the chain stops after one retry.
						ByAction fallback = fallback();
						if( null != fallback )
							fallback.actionPerformed(new ActionEvent(ByAction.this, 0, "fallback"));
						else
							handleException(nume);
					} catch (UserVisibleException uve) {
						handleException(uve);
					}
				}
			});
		}
		
		private void handleException(UserVisibleException uve) {
			// Errors replace the detail view with the message and return focus to the lookup
			// field.
			updateDetailWithMultilineText(uve.getMessage());
			defineBlocker().setComponentRequestingFocus(_textLookup);
		}
		
		protected ByAction fallback() {
			return null;
		}
	}
	
	private class ByUsernameAction extends ByAction {
		@Override
		protected String defineName() {
			return "By Username";
		}

		@Override
		protected String declareCommand(String input) {
			return "luu "+input;
		}
		
		@Override
		protected ByAction fallback() {
			return new ByEmailAction();
		}
	}
	
	private class ByEmailAction extends ByAction {
		@Override
		protected String defineName() {
			return "By Email";
		}

		@Override
		protected String declareCommand(String input) {
			return "lue "+input;
		}
	}
	
	private JComponent buildContentLookup() {
		_textLookup = LAF.Text.field();
		_buttonByUsername = LAF.Button.common(new ByUsernameAction());
		// Pressing Enter in the lookup field runs the username lookup.
		_textLookup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_buttonByUsername.doClick();
			}
		});
		
		JComponent areaConsole = Box.createHorizontalBox();
		areaConsole.add(_buttonByUsername);
		areaConsole.add(LAF.Button.common(new ByEmailAction()));
		
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		area.add(LAF.Label.common("Look up:"), BorderLayout.WEST);
		area.add(_textLookup, BorderLayout.CENTER);
		area.add(areaConsole, BorderLayout.EAST);
		
		return area;
	}
	
	private void showRecords(List<UserRecord> records) {
		if( records.size() == 1 ) {
			UserRecordDetailArea detailArea = new UserRecordDetailArea(this, records.get(0));
			updateDetail(detailArea);
		} else {
			MultipleMatchingRecordsWRP wrp = new MultipleMatchingRecordsWRP(records);
			wrp.showDialog(_blocker);
			if( ! wrp.isCancelled() )
				forceUsernameLookup(wrp.peekSelected());
		}
	}
	
	/**
	 * Refreshes a user by putting the username into the lookup field and clicking the username
	 * button, so the lookup goes through the normal input handling.
	 */
	void forceUsernameLookup(UserRecord user) {
		_textLookup.setText(user._username);
		_buttonByUsername.doClick();
	}

	@Override
	public void activateInitial() {
		_textLookup.requestFocus();
	}
}
