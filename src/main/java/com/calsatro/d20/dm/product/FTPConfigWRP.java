/*
 * Dialog panel that collects an FTP user and password and stores them in the model only after a
 * connection test succeeds. Editing either field clears _tested. The Test button, or OK pressed
 * while untested, runs ProductPublisherFTPUtil.test on a BlockerControl thread. A successful test
 * sets _tested and re-enables OK, and when the test was started from OK it clicks OK again so the
 * values are committed.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * User must provide FTP credentials.
 * <p/>
 * These will be used for an automated FTP test.
 */
final class FTPConfigWRP extends D20OKCancelReadyPanel {

	private final ProductPublisherModel _model;

	private final JTextField _textFTPUser;

	private final JPasswordField _textFTPPass;

	private final BlockerView _blocker;

	/**
	 * True only after a test of the current field contents succeeded. The document listener clears
	 * it on any edit.
	 */
	private boolean _tested;

	FTPConfigWRP(ProductPublisherModel model) {
		this._model = model;

		this._textFTPUser = LAF.Text.field(10);
		// Only the user is pre-filled from the model. The password field always starts empty.
		if (model.hasFtpUser())
			_textFTPUser.setText(model.getFtpUser());
		this._textFTPPass = D20LF.T.pass("", 12);

		ContentChangedAdapter dirtyAdapter = new ContentChangedAdapter() {
			@Override
			protected void recognizeChange() {
				_tested = false;
			}
		};
		_textFTPUser.getDocument().addDocumentListener(dirtyAdapter);
		_textFTPPass.getDocument().addDocumentListener(dirtyAdapter);

		JComponent areaUserPass = D20LF.Pnl.labeled(new String[]{"FTP User", "FTP Pass"},
				new JComponent[]{_textFTPUser, _textFTPPass});

		HTMLTooltip helpMsg = new HTMLTooltip();
		helpMsg.append("Please enter the FTP credentials<br>provided by your D20PRO representative.");

		JComponent area = LAF.Area.clear(0, 4);
		area.setBorder(D20LF.Brdr.padded(8));

		area.add(LAF.Label.common(helpMsg.conclude()), BorderLayout.NORTH);
		area.add(areaUserPass, BorderLayout.CENTER);
		area.add(LAF.Area.Floating.horizontal(LAF.Button.common(new TestFTPAction())), BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		this._blocker = LAF.Area.blocker(area);
		add(_blocker);
		setInitialFocusComponent(_textFTPUser);

		this._tested = false;
	}

	@Override
	public String getTitle() {
		return "FTP Config";
	}

	@Override
	protected void recognizePressedOK() throws UserVisibleException {
		String user = peekFTPUser();
		String pass = peekFTPPass();

		// While untested, OK is disabled, a committing test starts, and this press is halted. If
		// the test succeeds, doClick_OK comes back here with _tested true.
		if (_tested) {
			_model.setFtpUser(user);
			_model.pokeFtpPass(pass);
		} else {
			setEnabled_OK(false);
			new TestFTPLogic(user, pass, true);
			haltOKRecognition();
		}
	}

	/**
	 * The text is trimmed before the check, so whitespace-only input counts as empty. Focus moves
	 * to the field before the error is thrown.
	 */
	private String peekFTPUser() throws UserVisibleException {
		String user = _textFTPUser.getText().trim();
		if (user.isEmpty()) {
			_textFTPUser.requestFocus();
			throw new UserVisibleException("Please provide the FTP user");
		} else
			return user;
	}

	private String peekFTPPass() throws UserVisibleException {
		String pass = new String(_textFTPPass.getPassword()).trim();
		if (pass.isEmpty()) {
			_textFTPPass.requestFocus();
			throw new UserVisibleException("Please provide the FTP password");
		} else
			return pass;
	}

	private class TestFTPAction extends AbstractAction {

		TestFTPAction() {
			super("Test");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				String user = peekFTPUser();
				String pass = peekFTPPass();

				// OK stays disabled until the test thread finishes, whether the test succeeds or
				// fails.
				setEnabled_OK(false);
				new TestFTPLogic(user, pass, false);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
			}
		}
	}

	private class TestFTPLogic extends BlockerControl {

		private final String _user, _pass;

		private final boolean _commit;

		TestFTPLogic(String user, String pass, boolean commit) {
			// startThread is the last step of the constructor, so creating the object launches the
			// test. The fields must be assigned before startThread is called.
			super(TestFTPLogic.class, "Testing...", _blocker);
			this._user = user;
			this._pass = pass;
			this._commit = commit;
			startThread();
		}

		@Override
		protected void work() {
			try {
				ProductPublisherFTPUtil.test(_user, _pass, _blocker);
				_tested = true;
				// After a success, the OK changes are posted to the Swing event thread, because
				// work runs on the thread started by startThread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setEnabled_OK(true);
						if (_commit)
							doClick_OK();
					}
				});
			} catch (UserVisibleException uve) {
				// On failure _tested stays false, the error is shown over the blocker, and OK is
				// enabled again for another try.
				D20LF.Dlg.showError(_blocker, uve);
				setEnabled_OK(true);
			}
		}
	}
}
