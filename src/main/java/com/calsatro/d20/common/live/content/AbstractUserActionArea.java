/*
 * Shows a text field for a partial username beside a Lookup button and an action button that the
 * subclass supplies through buildAction. Both buttons run UsernameAction, which requires at least
 * 3 trimmed characters and then does the search on a BlockerControl worker thread. The worker asks
 * the admin services for matching users, drops repeated usernames, and collapses the list to one
 * entry if any username equals the input ignoring case. It then passes zero, one or many results
 * to none, one or many, and the string returned becomes the blocker message.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.laf.SwingLibrary;
import com.calsatro.d20server.communications.interfaces.DLCAdminServices;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.lf.MinPause;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class implements UI components reading a user's name into a field and
 * responding to it with one or more actions.
 *
 * Extended by {@link AssociateUserArea}.
 */
abstract class AbstractUserActionArea extends JComponent {
	protected final AdminManagerWRP _wrp;
	protected final BlockerView _blocker;
	private final JTextField _textUsername;

	@SuppressWarnings({"LeakingThisInConstructor"})
	AbstractUserActionArea(final AdminManagerWRP wrp, BlockerView blocker) {
		_wrp = wrp;
		_blocker = blocker;

		_textUsername = LAF.Text.field(10);
		_textUsername.setEditable(true);

		// buildAction runs before any subclass constructor has finished, so the returned action
		// may read subclass fields only when it runs, not while it is being built.
		final JButton buttonAction = LAF.Button.common(buildAction());

		// Pressing Enter in the field clicks the subclass action button, not Lookup.
		_textUsername.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				buttonAction.doClick();
			}
		});

		JComponent areaEast = LAF.Area.clear(new BorderLayout(1, 0));
		areaEast.add(LAF.Button.common(new LookupAction()), BorderLayout.WEST);
		areaEast.add(buttonAction, BorderLayout.EAST);

		setLayout(new BorderLayout(2, 0));
		add(_textUsername, BorderLayout.CENTER);
		add(areaEast, BorderLayout.EAST);
	}

	protected abstract Action buildAction();

	protected abstract class UsernameAction extends AbstractAction {
		protected abstract String msg();

		@Override
		public final void actionPerformed(ActionEvent ae) {
			// Input shorter than 3 characters after trimming shows an error, puts focus back in
			// the field and never reaches the server.
			final String lookup = _textUsername.getText().trim();
			if (lookup.length() < 3) {
				D20LF.Dlg.showError(AbstractUserActionArea.this, "Please enter at least 3 letters of the partial username");
				_textUsername.requestFocus();
				return;
			}

			LoggingManager.debug(AbstractUserActionArea.class, "Lookup: " + lookup);

			// The constructor starts the worker thread, so creating a Logic is all that is needed
			// to run work.
			class Logic extends BlockerControl {
				Logic() {
					super(Logic.class.getName(), msg(), _blocker);
					startThread();
				}

				@Override
				protected void work() {
					try {
						// One MinPause covers the server call and is concluded before a second one
						// covers building and showing the message.
						MinPause paws = MinPause.blink();
						DLCAdminServices services = _wrp.svcAdmin();

						// Duplicates are removed before the exact-match check. For example,
						// results "bob", "bobby", "Bob" for input "BOB" stay three after
						// deduplication, because that step is case-sensitive, and then collapse to
						// just "bob".
						List<UserDetails> matches = dupelessMatches(services.matchUser(lookup));
						logMatches(matches);

						matches = isolateExactMatch(matches, lookup);

						paws.conclude();
						paws = MinPause.quick();

						int numMatches = matches.size();

						String msg;
						if (numMatches == 0)
							msg = none();
						else if (numMatches == 1) {
							final UserDetails match = matches.get(0);
							// work runs off the Swing thread, so the field text is set through
							// invokeLater.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									_textUsername.setText(match.getUsername());
								}
							});
							msg = one(match);
						} else {
							_blocker.setComponentRequestingFocus(_textUsername);
							msg = many(matches);
						}

						_blocker.updateMessage(msg);
						_blocker.setComponentRequestingFocus(_textUsername);

						paws.conclude();
					} catch (Exception e) {
						D20LF.Dlg.showError(AbstractUserActionArea.this, "Unexpected exception", e);
					}
				}
			}
			new Logic();
		}

		protected String none() {
			return "No matches.";
		}

		protected abstract String one(UserDetails match);

		protected abstract String many(List<UserDetails> matches);

		/**
		 * For example, 5 matches give "Failed because 5 partial matches; use Lookup."
		 */
		protected final String tooManyMatchesMsg(List<UserDetails> matches) {
			return "Failed because " + Integer.toString(matches.size()) + " partial matches; use Lookup.";
		}
	}

	/**
	 * Returns a one-element list holding the first entry whose username equals the lookup ignoring
	 * case. Otherwise it returns the same list unchanged, including when the list is empty.
	 */
	private static List<UserDetails> isolateExactMatch(List<UserDetails> matches, String lookup) {
		for (UserDetails match : matches) {
			String username = match.getUsername();
			if (lookup.equalsIgnoreCase(username)) {
				LoggingManager.debug(GiftProductArea.class, "Matched: " + username);
				return Collections.singletonList(match);
			}
		}
		return matches;
	}

	/**
	 * Keeps the first entry for each username in the original order. Usernames are compared
	 * exactly, so "Bob" and "bob" both survive.
	 */
	private static List<UserDetails> dupelessMatches(List<UserDetails> matches) {
		List<UserDetails> dupeless = new ArrayList<UserDetails>(matches.size());
		Set<String> present = new HashSet<String>();
		for (UserDetails match : matches) {
			String username = match.getUsername();
			if (!present.contains(username)) {
				dupeless.add(match);
				present.add(username);
			}
		}
		return dupeless;
	}

	private static void logMatches(List<UserDetails> matches) {
		StringBuffer msg = new StringBuffer("Found ");
		msg.append(matches.size());
		msg.append(" matches:\n");
		for (UserDetails match : matches) {
			msg.append("Username: ").append(match.getUsername()).append('\n');
			msg.append("Email:    ").append(match.getEmail()).append('\n');
			msg.append("ID:       ").append(match.getID()).append('\n');
		}
		LoggingManager.debug(GiftProductArea.class, msg.toString());
	}

	/**
	 * Only reports what the search found. When there is one match, the base class has already
	 * written that username into the field.
	 */
	private class LookupAction extends UsernameAction {
		private LookupAction() {
			putValue("Name", "Lookup");
		}

		@Override
		protected String msg() {
			return "Looking...";
		}

		@Override
		protected String many(List<UserDetails> matches) {
			StringBuffer msg = new StringBuffer("Multiple matches: ");
			final int numMatches = matches.size();
			// Lists at most 4 names. For example, 6 matches a to f give "Multiple matches: a, b,
			// c, d, ...".
			for (int i = 0; i < numMatches && i < 4; i++) {
				if (i != 0)
					msg.append(", ");
				msg.append(matches.get(i).getUsername());
			}
			if (numMatches > 4)
				msg.append(", ...");

			SwingLibrary.providePause(1000L);

			return msg.toString();
		}

		@Override
		protected String one(UserDetails match) {
			return "Exact match";
		}
	}

	/**
	 * Formats a user as "name <email>", for example "ann <ann@x>".
	 */
	static String formatUser(UserDetails user) {
		return user.getUsername() + " <" + user.getEmail() + '>';
	}
}
