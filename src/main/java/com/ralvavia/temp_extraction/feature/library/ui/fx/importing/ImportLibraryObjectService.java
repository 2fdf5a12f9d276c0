/*
 * extractLibraryObjectsFromBall unpacks the matching files of a glavball and parses each one
 * through XML into library objects. importObjects writes a chosen list into a CommonRulesLibrary
 * by one of the ImportTypes rules, then has the library refresh and broadcast its changes.
 * getRelevantKeys lists the keys of one category. Read errors are logged per file, while storage
 * errors from importing go to the caller.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.common.util.UserVisibleException;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Reads library objects out of a content file (a glavball) and merges chosen objects into their
 * library the way the import type says.
 */
public class ImportLibraryObjectService {

	private static final Logger lg = LoggingManager.getLogger(ImportLibraryObjectService.class);

	/**
	 * No instances are made; every member is static.
	 */
	private ImportLibraryObjectService() {
	}

	/**
	 * The keys of the ball's files that start with the category prefix, in ball order.
	 */
	public static List<String> getRelevantKeys(String prefix, GlavBall glavBall) {
		List<String> keys = new ArrayList<>();
		for (String key : glavBall.getFileKeys()) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Unpacks every file of the category ("feature", "trigger"...) with the given extension and
	 * reads it as a library object. Files that don't read are logged and skipped.
	 *
	 * @throws UserVisibleException when the ball holds no files at all
	 */
	public static List<LibraryObject> extractLibraryObjectsFromBall(GlavBall glavBall, boolean encrypted, String prefix, String extension)
			throws UserVisibleException {
		List<String> fileKeys = glavBall.getFileKeys();
		// Only a ball with no files at all is rejected; a ball with files but none of this
		// category yields an empty list.
		if (fileKeys.isEmpty()) {
			throw new UserVisibleException("This file does not appear to be a valid content file.");
		}

		List<LibraryObject> objects = new ArrayList<>();
		for (String key : fileKeys) {
			// Example: with prefix feature and extension xml, featureA.xml is read while
			// featureA.txt and triggerB.xml are skipped.
			if (!(key.startsWith(prefix) && key.endsWith("." + extension))) {
				continue;
			}
			// Runtime failures are caught as well, so one bad file does not stop the rest; objects
			// that parse but are not library objects are dropped without a log entry.
			try {
				Object read = XML.fromXML(glavBall.unpackToMemory(key));
				if (read instanceof LibraryObject) {
					LibraryObject object = (LibraryObject) read;
					object.setEncrypted(encrypted);
					objects.add(object);
				}
			} catch (IOException | XMLException | RuntimeException e) {
				lg.error("Failed to read " + key, e);
			}
		}
		return objects;
	}

	/**
	 * Merges the objects into the library:
	 * MergeAll replaces every entry that is the same; MergeEnabled replaces only the enabled ones
	 * and keeps disabled older versions; PreserveEnabled keeps the existing entries as they are
	 * and adds the new ones disabled where an entry is the same; PreserveDisabled keeps the
	 * existing entries but disables them. A null type imports nothing.
	 */
	public static void importObjects(CommonRulesLibrary library, List<LibraryObject> objects, ImportTypes type)
			throws IOException, XMLException, com.sengent.common.control.exception.UserVisibleException {
		// An empty call returns before the library is refreshed or broadcast.
		if (type == null || objects == null || objects.isEmpty()) {
			return;
		}
		switch (type) {
			case MergeAll:
				library.addDeleteSame(objects);
				break;
			case MergeEnabled: {
				// Matches are gathered for all imports before a single delete; a library entry
				// matched by two imports appears twice in this list.
				List<LibraryObject> doomed = new ArrayList<>();
				for (LibraryObject object : objects) {
					for (Object same : library.findSame(object)) {
						if (((LibraryObject) same).isEnabled()) {
							doomed.add((LibraryObject) same);
						}
					}
				}
				if (!doomed.isEmpty()) {
					library.deleteFromStorage(doomed);
				}
				library.addAndDisableSame(objects);
				break;
			}
			case PreserveEnabled:
				for (LibraryObject object : objects) {
					// Example: an import that already has a match in the library is stored
					// disabled, one without a match is stored enabled, and existing entries are
					// left as they are.
					object.setEnabled(!library.containsSame(object));
				}
				library.addToStorage(objects);
				break;
			case PreserveDisabled:
				library.addAndDisableSame(objects);
				break;
			default:
				break;
		}
		// Runs for every import type once there were objects, after the storage has changed.
		library.refreshAfterStorageChanged();
		library.broadcastChanges();
	}
}
