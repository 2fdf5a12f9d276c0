/*
 * Shows a modal dialog in which a creator lists usernames to receive a product as a gift. On OK
 * the text is split into names, OK is disabled, and a MassGiftLogic worker sends the names to
 * DLCCreatorServices.giftToExactUsernames behind the blocker view. If every name succeeds the
 * dialog closes. Otherwise the rejected names replace the text for correction and OK is enabled
 * again.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

public final class CreatorMassGiftWRP extends D20OKCancelReadyPanel {

	private final JTextComponent _textUsernames;

	private final BlockerView _blocker;

	private final String _fileSpecifier;
	private final DLCCreatorServices _creator;

	public CreatorMassGiftWRP(String fileSpecifier, DLCCreatorServices creator) {
		_fileSpecifier = fileSpecifier;
		_creator = creator;

		_textUsernames = D20LF.T.info("", 14);
		_textUsernames.setOpaque(true);

		JComponent areaExplo = LAF.Area.clear(new GridLayout(0, 1));
		areaExplo.add(LAF.Label.dialogLeft("Enter the Usernames to receive this product"));
		areaExplo.add(LAF.Label.dialogLeft("separated by tab, comma, semi-colon, or newline."));

		JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(areaExplo, BorderLayout.NORTH);
		area.add(LAF.Area.sPane(_textUsernames, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));

		_blocker = D20LF.Spcl.blocker(area);

		setLayout(new BorderLayout());
		add(_blocker);
		setModal(true);
		setResizable(true);
		setPreferredSize(new Dimension(290, 250));
		setInitialFocusComponent(_textUsernames);
	}

	protected void recognizePressedOK() throws UserVisibleException {
		String input = _textUsernames.getText().trim();
		// The empty check runs on trimmed text; a second check follows because text made only of
		// delimiters, such as ",;,", yields no tokens.
		if (input.isEmpty()) {
			_textUsernames.requestFocus();
			throw new UserVisibleException("Please enter at least 1 username.");
		}

		List<String> usernames = parseUsernames(input);
		if (usernames.isEmpty()) {
			_textUsernames.requestFocus();
			throw new UserVisibleException("Please enter at least 1 username.");
		}

		// OK stays disabled while the gift runs; MassGiftLogic re-enables it on partial failure or
		// error, and disposes the window only when no name fails.
		setEnabled_OK(false);
		new MassGiftLogic(usernames);
		haltOKRecognition();
	}

	private List<String> parseUsernames(String input) {
		// Splits on comma, semicolon, newline and tab, trimming each token; spaces are not
		// delimiters, so "amy, bob;\ncarl" gives [amy, bob, carl] but "amy bob" stays one name.
		StringTokenizer sToke = new StringTokenizer(input, ",;\n\t");
		LinkedList<String> usernames = new LinkedList<String>();
		while (sToke.hasMoreTokens())
			usernames.add(sToke.nextToken().trim());
		return usernames;
	}

	private class MassGiftLogic extends BlockerControl {
		private final List<String> _usernames;

		MassGiftLogic(List<String> usernames) {
			super(MassGiftLogic.class, "Gifting...", _blocker);

			_usernames = usernames;

			startThread();
		}

		@Override
		protected void work() {
			try {
				List<String> failedUsernames = _creator.giftToExactUsernames(_fileSpecifier, _usernames);

				StringBuffer msg = new StringBuffer("Successfully gifted this Product to ");
				// The success count is submitted minus failed: 5 names with 2 rejected reports "3
				// User(s)".
				msg.append(_usernames.size() - failedUsernames.size()).append(" User(s).");

				if (failedUsernames.isEmpty()) {
					D20LF.Dlg.showInfo(CreatorMassGiftWRP.this, msg.toString());
					disposeWindow();
				} else {
					String formattedFailedUsernames = ObjectLibrary.formatList(failedUsernames, ", ");

					msg.append("\n\nThe following invalid Usernames were ignored:\n").append(formattedFailedUsernames);
					D20LF.Dlg.showError(CreatorMassGiftWRP.this, msg.toString());

					// Only the rejected names are put back in the box, so pressing OK again
					// resends just those.
					_textUsernames.setText(formattedFailedUsernames);
					setEnabled_OK(true);
				}
			} catch (Exception e) {
				D20LF.Dlg.showError(CreatorMassGiftWRP.this, "Unexpected error while gifting", e);
				setEnabled_OK(true);
			}
		}
	}

	@Override
	public String getTitle() {
		return "Mass Product Gifter";
	}

	@Override
	protected Component buildEnhancedWindowContent() {
		return D20OKReadyPanel.buildEnhancedWindowContent(this, buildContentOKCancel());
	}

}
