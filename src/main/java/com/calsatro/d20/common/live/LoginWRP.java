/*
 * Abstract modal dialog that asks for a password under a given message, optionally pre-filled from
 * the welcome panel's stored password. Pressing OK rejects an empty password and then applies the
 * registration panel's minimum-length rule. extractPassword is meant to be called after the dialog
 * closes: it returns the entered text, or throws if the user cancelled.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JPasswordField;

public abstract class LoginWRP extends MGOKCancelReadyPanel {
	private final JPasswordField _pass = D20LF.T.pass("", 14);

	public LoginWRP(String msg) {
		this(msg, true);
	}

	public LoginWRP(String msg, boolean allowFill) {
		// With allowFill false the field starts empty and the welcome panel's password is not
		// used.
		if (allowFill)
			this._pass.setText(LivePanel_Welcome.peekPassword());
		PanelFactory.fixWidth(this._pass, 128);

		setLayout(new BorderLayout());
		setBorder(D20LF.Brdr.padded(8));
		add(D20LF.Pnl.labeled(msg, this._pass));

		setModal(true);
		setHovering(true);
		setInitialFocusComponent(this._pass);
	}

	@Override
	final protected void recognizePressedOK() throws UserVisibleException {
		final String pw = new String(this._pass.getPassword());
		// An empty password puts focus back on the field and throws before the length rule is
		// checked.
		if (pw.length() == 0) {
			this._pass.requestFocus();
			throw new UserVisibleException("Please provide your password");
		}

		LivePanel_Register.ensureMinPasswordLength(pw, this._pass);
	}

	/**
	 * Throws UserCancelledException when the dialog was cancelled; otherwise it builds a new
	 * String from the field's characters.
	 */
	public final String extractPassword() throws UserCancelledException {
		if (isCancelled())
			throw new UserCancelledException("user canceled");

		return new String(this._pass.getPassword());
	}
}
