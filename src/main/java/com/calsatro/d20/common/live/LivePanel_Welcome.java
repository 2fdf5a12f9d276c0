/*
 * Builds the sign-in panel and handles its three buttons, Log On, Register... and Exit.
 * buildContent creates the username and password fields and wraps them in a
 * LivePanelOKCancelConstruct, so it must run before initialize, which reads those fields.
 * initialize fills in the remembered username, clears the password, picks the field to focus and
 * opens the announcement once. Log On checks both fields, keeps the password in the static
 * _password, and hands the username and password to a LiveTask_Login through the frame's
 * transition.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.psa.PublicServiceAnnouncementLauncher;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Sign in to the online account with a username and password, or go on to register a new account.
 * Closing here ends the program.
 */
public final class LivePanel_Welcome extends LivePanel_Abstract {

	/**
	 * The password of the last log on, held in memory only, so a later reconnection (LoginWRP)
	 * can offer it.
	 */
	private static volatile String _password = "";

	/**
	 * Returns "" until a log on has passed both checks in LogOnAction, and after that the password
	 * of the latest such attempt, whether or not it succeeded.
	 */
	public static String peekPassword() {
		return _password;
	}

	private JTextField _textUsername;
	private JPasswordField _textPassword;
	private LivePanelOKCancelConstruct _construct;
	/**
	 * Keeps the announcement to one launch per panel instance, even when initialize runs again.
	 */
	private boolean _psaLaunched = false;

	@Override
	protected JComponent buildContent() {
		_textUsername = D20LF.T.field("", FFS, 14);
		_textPassword = D20LF.T.pass("", FFS);

		final JComponent[] tints = buildContent_Tints(new String[]{"Username", "Password"}, FFS);
		final JComponent areaFields = D20LF.Pnl.labeled(tints, new JComponent[]{_textUsername, _textPassword});

		final JComponent areaRegister = PanelFactory.newClearPanel();
		areaRegister.add(LAF.Button.common(new RegisterAction()), BorderLayout.EAST);

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 8));
		area.add(areaFields, BorderLayout.CENTER);
		area.add(areaRegister, BorderLayout.SOUTH);

		_construct = new LivePanelOKCancelConstruct("Welcome to " + D20.PRODUCT_NAME, area, new LogOnAction(), new ExitAction());
		// Enter in the username field moves to the password field, and Enter there presses OK, so
		// a log on needs no mouse.
		_textUsername.addActionListener(ae -> _textPassword.requestFocus());
		_textPassword.addActionListener(_construct.buildPressOKListener());
		return _construct;
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		final LivePreferences prefs = wrp.prefRead();

		// The preferences are read on the calling thread, while the field changes go through
		// swingSafe; the password is always cleared, but the username is filled only into an empty
		// field, so text already typed is kept.
		D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".initialize") {
			@Override
			protected void safeRun() {
				_textPassword.setText("");
				if (prefs.hasUsername() && _textUsername.getText().isEmpty())
					_textUsername.setText(prefs.getUsername());
			}
		}, true);

		// With a remembered username the user only has to type the password, so focus starts
		// there.
		stashFocusComponent(prefs.hasUsername() ? _textPassword : _textUsername);

		if (!_psaLaunched && prefs.isShowPSA()) {
			_psaLaunched = true;
			PublicServiceAnnouncementLauncher.launch(accessContent());
		}
	}

	private class LogOnAction extends AbstractAction {
		private LogOnAction() {
			super("Log On");
			putValue(Action.SHORT_DESCRIPTION, "Log on to your " + D20.PRODUCT_NAME + " account");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The username is trimmed but the password below is not, so leading or trailing spaces
			// count as part of the password.
			final String username = _textUsername.getText().trim();
			if (username.isEmpty()) {
				_textUsername.requestFocus();
				D20LF.Dlg.showError(accessWRP(), "Please provide your username");
				return;
			}

			final String pass = new String(_textPassword.getPassword());
			if (pass.isEmpty()) {
				_textPassword.requestFocus();
				D20LF.Dlg.showError(accessWRP(), "Please provide your password");
				return;
			}

			// Stored only after both checks pass, and before the transition, so the task and
			// peekPassword see the same value.
			_password = pass;
			accessWRP().transition(new LiveTask_Login(username, pass));
		}
	}

	private class RegisterAction extends AbstractAction {
		private RegisterAction() {
			super("Register...");
			putValue(Action.SHORT_DESCRIPTION, "Create a new " + D20.PRODUCT_NAME + " account");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Registration replaces this panel in the frame rather than opening a new window.
			accessWRP().assignPanel(new LivePanel_Register());
		}
	}

	private class ExitAction extends AbstractAction {
		private ExitAction() {
			super("Exit");
			putValue(Action.SHORT_DESCRIPTION, "Close " + D20.PRODUCT_NAME);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			accessWRP().disposeWindow();
		}
	}
}
