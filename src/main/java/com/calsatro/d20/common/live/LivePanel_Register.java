/*
 * Registers a new online account from a username, an email, a password and its confirmation.
 * RegisterAction checks the fields on the event thread, focuses the first bad field and shows why.
 * It then starts RegisterTask, which sends the registration, saves the username to preferences and
 * goes back to the welcome panel. Any failure keeps this panel and its fields so the user can try
 * again.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.transport2.common.handshake.Credentials;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Creates a new online account, then returns to the welcome panel to log on with it.
 */
public final class LivePanel_Register extends LivePanel_Abstract {

	/**
	 * Focuses the field and refuses a password shorter than the server accepts.
	 */
	public static void ensureMinPasswordLength(String pw, JPasswordField field) throws UserVisibleException {
		// Length is counted in characters of the string; a password exactly MIN_PASSWORD_LENGTH
		// long passes.
		if (pw.length() < Credentials.MIN_PASSWORD_LENGTH) {
			field.requestFocus();
			throw new UserVisibleException("Your password must have at least " + Credentials.MIN_PASSWORD_LENGTH + " characters");
		}
	}

	private JTextField _textUsername;
	private JTextField _textEmail;
	private JPasswordField _textPassword;
	private JPasswordField _textConfirm;

	@Override
	protected JComponent buildContent() {
		_textUsername = D20LF.T.field("", FFS, 14);
		_textEmail = D20LF.T.field("", FFS, 14);
		_textPassword = D20LF.T.pass("", FFS);
		_textConfirm = D20LF.T.pass("", FFS);

		final JComponent[] tints = buildContent_Tints(new String[]{"Username", "Email", "Password", "Confirm"}, FFS);
		final JComponent area = D20LF.Pnl.labeled(tints, new JComponent[]{_textUsername, _textEmail, _textPassword, _textConfirm});

		return new LivePanelOKCancelConstruct("Register", area, new RegisterAction(), new CancelAction());
	}

	@Override
	protected void initialize() {
		// Stashes the username field so it gets the focus when this panel is shown.
		stashFocusComponent(_textUsername);
	}

	/**
	 * Text is trimmed first, so a field of spaces counts as empty and gets the focus.
	 */
	private static String require(JTextField field, String what) throws UserVisibleException {
		final String text = field.getText().trim();
		if (text.isEmpty()) {
			field.requestFocus();
			throw new UserVisibleException("Please provide your " + what);
		}
		return text;
	}

	private class RegisterAction extends AbstractAction {
		private RegisterAction() {
			super("Register");
			putValue(Action.SHORT_DESCRIPTION, "Create the account");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				final String username = require(_textUsername, "username");
				final String email = require(_textEmail, "email address");
				// indexOf('@') < 1 rejects both a missing '@' (-1) and a leading '@' (0): "a@b"
				// passes, "@b" and "ab" fail. This is the only format check.
				if (email.indexOf('@') < 1) {
					_textEmail.requestFocus();
					throw new UserVisibleException("Please provide a valid email address");
				}

				// getPassword gives a char array, which is copied into a String so it can be
				// compared and sent.
				final String pw = new String(_textPassword.getPassword());
				ensureMinPasswordLength(pw, _textPassword);
				// The length check runs first, so a password that is too short is reported before
				// any mismatch.
				if (!pw.equals(new String(_textConfirm.getPassword()))) {
					_textConfirm.requestFocus();
					throw new UserVisibleException("The passwords do not match");
				}

				// The task starts its own thread; this method returns at once.
				new RegisterTask(username, pw, email);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessWRP(), uve);
			}
		}
	}

	private class RegisterTask extends AbstractPanelTask {
		private final String _username, _pass, _email;

		private RegisterTask(String username, String pass, String email) {
			super(RegisterTask.class);
			_username = username;
			_pass = pass;
			_email = email;
			startThread();
		}

		@Override
		protected void logic() {
			final LiveFrameWRP wrp = accessWRP();
			try {
				wrp.accessLive().register(_username, _pass, _email, wrp.accessBlockable());

				// The new username is set and the preferences are written, so the name stays saved
				// for the welcome panel.
				wrp.prefRead().setUsername(_username);
				wrp.prefWrite();

				D20LF.Dlg.showInfo(wrp, "Your account " + _username + " was created. You may now log on.");
				wrp.assignPanel(wrp.panelWelcome());
			} catch (UserVisibleException uve) {
				// Both failure paths leave this panel showing with the fields as typed.
				D20LF.Dlg.showError(wrp, uve);
			} catch (LiveConnectionException lce) {
				new ServerUnavailableWRP(lce).showDialog(wrp);
			}
		}
	}

	private class CancelAction extends AbstractAction {
		private CancelAction() {
			putValue(Action.SHORT_DESCRIPTION, "Return without creating an account");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final LiveFrameWRP wrp = accessWRP();
			wrp.assignPanel(wrp.panelWelcome());
		}
	}
}
