package com.calsatro.d20.dm;

import com.calsatro.d20.dm.options.D20PreferencesModel_DM;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * The game-master app the tests share: started as the launcher starts it once the licence check
 * has passed, on a new campaign in a temporary folder, with its player server on a free port and a session password.
 */
public final class TestJudge {
	/** The session password players give. */
	public static final String PASSWORD = "open sesame";

	private static DM dm;

	private TestJudge() {
	}

	public static synchronized DM get() throws Exception {
		if (null == dm)
			dm = start();
		return dm;
	}

	/**
	 * A game-master app of its own, started as the shared one, for a test that needs one no
	 * other test has used.
	 */
	public static DM start() throws Exception {
		File root = new File(Files.createTempDirectory("d20-tests").toFile(), "Keep");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		DM judge = new DM(root, "judge", port, null);
		judge.accessPreferences().assignObject(D20PreferencesModel_DM.KEY_SESSION_KEY, PASSWORD);
		judge.start();
		return judge;
	}
}
