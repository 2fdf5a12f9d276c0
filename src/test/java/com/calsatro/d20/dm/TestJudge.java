/*
 * Holds one game-master app that every test in the run shares, and offers helpers that reach into
 * its Swing windows. The first call to get starts the app and later calls return the same
 * instance, so a test sees what earlier tests left in it. start builds a separate app by the same
 * recipe.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.common.decision.DecisionGump;
import com.calsatro.d20.common.decision.DecisionQueueVC;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.lf.gump.TabletopGump;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * The game-master app the tests share: started as the launcher starts it once the licence check
 * has passed, on a new campaign in a temporary folder, with its player server on a free port and a session password.
 */
public final class TestJudge {
	/** The session password players give. */
	public static final String PASSWORD = "open sesame";

	/**
	 * Null until the first get. It is set once and never cleared, so the app outlives each test.
	 */
	private static DM dm;

	private TestJudge() {
	}

	/**
	 * Synchronized, so tests running on parallel threads cannot start two shared apps.
	 */
	public static synchronized DM get() throws Exception {
		if (null == dm)
			dm = start();
		return dm;
	}

	/**
	 * The first component, root or under it, that passes the test: how the tests find a
	 * button, table or panel in the app's windows.
	 */
	public static Component find(Component root, Predicate<Component> test) {
		if (test.test(root))
			return root;
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				Component found = find(child, test);
				if (null != found)
					return found;
			}
		return null;
	}

	/**
	 * The decisions waiting in the app's Decision gump: how the tests find a decision to commit
	 * or cancel.
	 */
	public static DecisionQueueVC decisions(DM judge) {
		// Returns the queue of the first DecisionGump among the menu's gumps. It returns null when
		// the menu holds none.
		for (TabletopGump g : judge.accessMenu().accessAllGumps())
			if (g instanceof DecisionGump)
				return ((DecisionGump) g).accessDecisionQueue();
		return null;
	}

	/**
	 * A game-master app of its own, started as the shared one, for a test that needs one no
	 * other test has used.
	 */
	public static DM start() throws Exception {
		// The campaign folder sits under a fresh temporary directory, so each call starts on a new
		// campaign.
		File root = new File(Files.createTempDirectory("d20-tests").toFile(), "Keep");
		int port;
		// Port 0 asks the system for a free port. The probe socket closes when the try ends, so
		// the app can bind that port itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		DM judge = new DM(root, "judge", port, null);
		// Assigned before start, so the session key is already in place when the app starts.
		judge.accessPreferences().assignObject(D20PreferencesModel_DM.KEY_SESSION_KEY, PASSWORD);
		judge.start();
		return judge;
	}
}
