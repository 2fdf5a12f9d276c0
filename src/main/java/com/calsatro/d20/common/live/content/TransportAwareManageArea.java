/*
 * Base for admin tabs that drive the server through text commands. The constructor places a
 * BlockerView over an empty area, and subclasses put their content into it with setContent.
 * Commands go through the frame's stub, cast to AdminCommandServices. A response may carry a
 * continuation, which is a question; the caller answers it with invokeAdminCommandCont, passing
 * the same continuation back. invokeAdminCommandAutoCommit repeats this on its own, choosing the
 * confirming choice each time.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.admin.AdminCommandServices;
import com.calsatro.d20server.communications.messages.CmdContinuation;
import com.calsatro.d20server.communications.messages.CmdResponse;

import java.awt.BorderLayout;

import org.apache.logging.log4j.Logger;

/**
 * An admin tab that works through the server's text commands. Its content goes into _blocker,
 * which covers it while a command runs.
 */
public abstract class TransportAwareManageArea extends AbstractManageArea {
	private static final Logger lg = LoggingManager.getLogger(TransportAwareManageArea.class);

	/**
	 * The choices that confirm a change when a command asks.
	 */
	private static final String[] CONFIRMATIONS = {"commit", "yes", "y", "ok"};

	protected final AdminManagerWRP _wrp;
	protected final BlockerView _blocker;

	protected TransportAwareManageArea(AdminManagerWRP wrp) {
		_wrp = wrp;
		_blocker = MarketLAF.Area.blocker(LAF.Area.clear());
		_blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
	}

	public BlockerView peekBlocker() {
		return _blocker;
	}

	private AdminCommandServices admin() {
		// The cast requires the frame's stub to implement AdminCommandServices; otherwise every
		// command fails with ClassCastException.
		return (AdminCommandServices) _wrp.peekStub();
	}

	protected final String describeAdminCommands() {
		return admin().getAdminCommandDescriptions();
	}

	public final CmdResponse invokeAdminCommand(String cmd) {
		lg.info("Admin command: " + cmd);
		// keepAlive is called before each new command but not before continuation answers.
		_wrp.keepAlive();
		return admin().invokeAdminCommand(cmd);
	}

	protected final CmdResponse invokeAdminCommandCont(String input, CmdContinuation continuation) {
		// The input is stored on the continuation and also passed as its own argument.
		continuation.setResponse(input);
		return admin().invokeAdminCommandCont(input, continuation);
	}

	/**
	 * Runs a command that changes data and confirms each question it asks, so the change is
	 * committed. A question with no confirming choice ends the command unconfirmed.
	 */
	public final CmdResponse invokeAdminCommandAutoCommit(String cmd) {
		CmdResponse response = invokeAdminCommand(cmd);
		while (null != response.getContinuation()) {
			final CmdContinuation continuation = response.getContinuation();
			// The choice index is 0-based, but the answer is sent 1-based: for choices ["Cancel",
			// "Commit"] the match is index 1 and "2" is sent.
			final int choice = findConfirmation(continuation.getChoices());
			// With no confirming choice the loop stops and returns the response that still holds
			// the open question.
			if (choice < 0) {
				lg.warn("No confirming choice offered: " + continuation.toString_Prompt());
				break;
			}
			response = invokeAdminCommandCont(Integer.toString(choice + 1), continuation);
		}
		lg.info("Admin response: " + response.getResponse());
		return response;
	}

	/**
	 * Trims and lower-cases each choice and checks it for a confirmation prefix, choice by choice,
	 * so the first matching choice wins: "Yes, commit" matches "yes". A choice beginning with "y"
	 * or "ok" also matches. Null choices return -1.
	 */
	private static int findConfirmation(String[] choices) {
		if (null != choices)
			for (int i = 0; i < choices.length; i++)
				for (String confirmation : CONFIRMATIONS)
					if (choices[i].trim().toLowerCase().startsWith(confirmation))
						return i;
		return -1;
	}
}
