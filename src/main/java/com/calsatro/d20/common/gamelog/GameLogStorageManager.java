/*
 * Writes the log to two files in one folder and reads the serialized one back. save serializes the
 * entries as a list and writes each entry's log-file string as an HTML paragraph. load
 * deserializes that list. restore hands it to the app's log, which puts it ahead of the entries
 * already there.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stores the app's game log in a folder: the entries themselves, serialized, so a later session
 * can show them again, and a readable HTML copy of the same entries.
 */
public class GameLogStorageManager {

	public static final String ENTRIES_FILE = "gamelog.dat";
	public static final String HTML_FILE = "Game.html";

	private final AbstractApp<?> _app;

	public GameLogStorageManager(AbstractApp<?> app) {
		_app = app;
	}

	/**
	 * Writes every entry of the app's game log into the folder, which is made if missing.
	 */
	public void save(File folder) {
		save(folder, _app.accessGameLog().accessEntries());
	}

	public static void save(File folder, List<GameLogEntry> entries) {
		// When the folder can't be made, neither file is written.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			LoggingManager.warn(GameLogStorageManager.class, "Cannot make the game log folder " + folder);
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, ENTRIES_FILE)))) {
			// The entries are copied into an ArrayList, so the stored object is always of that
			// type, whatever list was passed.
			out.writeObject(new ArrayList<GameLogEntry>(entries));
		} catch (IOException ioe) {
			LoggingManager.warn(GameLogStorageManager.class, "Failed to store the game log entries", ioe);
		}

		// The HTML copy is written even when the serialized file failed. Each file has its own
		// try, so one failure doesn't stop the other.
		try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(folder, HTML_FILE)), StandardCharsets.UTF_8))) {
			w.write("<html><head><meta charset=\"UTF-8\"><title>Game Log</title></head><body>\n");
			w.write("<p><i>Saved " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</i></p>\n");
			for (GameLogEntry entry : entries) {
				w.write("<p>");
				w.write(entry.toLogfileString());
				w.write("</p>\n");
			}
			w.write("</body></html>\n");
		} catch (IOException ioe) {
			LoggingManager.warn(GameLogStorageManager.class, "Failed to write the game log file", ioe);
		}
	}

	/**
	 * The entries stored in the folder; none when nothing was stored or the file is unreadable.
	 */
	@SuppressWarnings("unchecked")
	public static List<GameLogEntry> load(File folder) {
		File file = new File(folder, ENTRIES_FILE);
		if (!file.isFile())
			return Collections.emptyList();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<GameLogEntry>) in.readObject();
		} catch (Exception e) {
			LoggingManager.warn(GameLogStorageManager.class, "Failed to read the stored game log " + file, e);
			return Collections.emptyList();
		}
	}

	/**
	 * Puts the entries stored in the folder back into the app's game log.
	 */
	public void restore(File folder) {
		List<GameLogEntry> entries = load(folder);
		// An empty load leaves the log untouched, so observers aren't told of a change.
		if (!entries.isEmpty())
			_app.accessGameLog().restoreEntries(entries);
	}
}
