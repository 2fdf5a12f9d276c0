/*
 * Creates and removes scratch directories under the relative path judge/temp, which resolves
 * against the process working directory. cleanTempDirs deletes that whole tree and only logs a
 * failure. The two creators name and lock differently. createUniqueTempDir must run off the Swing
 * event thread and draws names from a shared counter under a lock. createTempDir scans a fixed
 * list of names.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class JudgeTempDir {

	private JudgeTempDir() {
	}

	private static File defineTempDir() {
		return new File("judge", "temp");
	}

	public static void cleanTempDirs() {
		File tempDir = defineTempDir();

		if (tempDir.exists()) {
			LoggingManager.info(JudgeTempDir.class, "Deleting temp parent dir");
			try {
				FileLibrary.deleteEntireTreeOrThrow(tempDir);
			} catch (IOException ioe) {
				LoggingManager.warn(JudgeTempDir.class, "Failed to delete temp parent dir", ioe);
			}
		}
	}

	private static AtomicInteger _tempFileCounter = new AtomicInteger(0);
	public static File createUniqueTempDir() throws UserVisibleException {
		SwingSafe.throwIfEventThread();

		{
			try {
				File baseTempDir = defineTempDir();

				// Ensuring a child path exists is meant to make the base directory present, since
				// File.mkdir below fails when the parent is missing.
				FileLibrary.ensurePathExists(new File(baseTempDir, "touch"));

				synchronized (_tempFileCounter) {
					// Each call starts one name further on. The first call gets 1000 and tries
					// tizz2270 to tizz2369, and the second starts at tizz2271. mkdir returns false
					// for a name that already exists, so taken names are skipped.
					int counterRemainder = 999 + _tempFileCounter.incrementAndGet();

					// Sequentially pick predetermined temp dir names until an available one is found
					for (int x = counterRemainder, max = x + 100; x < max; x++) {
						File potentialTempDir = new File(baseTempDir, "tizz" + (1270 + x));
						if (potentialTempDir.mkdir())
							return potentialTempDir;
					}
				}
			} catch (Exception e) {
				throw new UserVisibleException("Failed to create temp dir", e);
			}
			throw new UserVisibleException("Gave up creating temp dir");
		}
	}

	public static File createTempDir() throws IOException {
		final String key = "tiz";
		final int maxAttempts = 100;

		// Tries tiz0 to tiz99 in order and skips names that exist. A name whose creation throws is
		// logged and the scan moves on, and an IOException is thrown once all 100 are used up.
		for (int x = 0; x < maxAttempts; x++) {
			File tempDir = new File(defineTempDir(), key + x);
			if (!tempDir.exists()) {
				File tempFile = new File(tempDir, "touch");
				try {
					FileLibrary.ensurePathExists(tempFile);
					return tempDir;
				} catch (Exception ioe) {
					LoggingManager.warn(JudgeTempDir.class, "Failed to create temp dir: " + tempDir, ioe);
				}
			}
		}

		throw new IOException("Failed to create temp dir");
	}

}
