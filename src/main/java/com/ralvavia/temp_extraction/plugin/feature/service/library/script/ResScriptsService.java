/*
 * Holds the scripts found under res/scripts in the working directory, keyed by file name without
 * its extension, and joins them into the resource part of the script context. A script is kept
 * only if the shared validator finds no name clash, and its top-level names are then added to the
 * validator's resource scope. A background thread watches the folder and repeats this for files
 * that are created or changed. It also removes the map entry and its names when a file is deleted.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.util.file.DirectoryChangesMonitor;
import com.evrenix.util.LoggingManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;

public class ResScriptsService {
	private static final Logger lg = LoggingManager.getLogger(ResScriptsService.class);

	private final ScriptCodeValidator validator;
	private String resPath = "";
	/**
	 * A concurrent map because the watcher thread changes it while other threads read it to build
	 * the context.
	 */
	private Map<String, String> resScripts = new ConcurrentHashMap<>();


	public ResScriptsService(ScriptCodeValidator validator) {
		try {
			// If the canonical path cannot be resolved, resPath stays empty and the error is only
			// logged.
			this.resPath = new File(".").getCanonicalPath() + File.separator + "res" + File.separator + "scripts";
		} catch (IOException e) {
			lg.error("Unable to load local scripts folder");
		}
		this.validator = validator;
		this.loadResScripts();
		this.initDirectoryMonitor();
	}

	public String buildContext() {
		// Entries are joined in the map's iteration order, separated by a space and a newline.
		return this.resScripts.values().stream().collect(Collectors.joining(" \n"));
	}

	private void initDirectoryMonitor() {
		Path pathToWatch = FileSystems.getDefault().getPath(this.resPath);
		DirectoryChangesMonitor dirWatcher = new DirectoryChangesMonitor(pathToWatch);

		Function<Path, ?> functionCreateOrUpdate = path -> {
			try {
				// The watcher reports paths relative to the watched folder, so they are joined
				// onto resPath here.
				String code = ScriptUtils.loadScript(Paths.get(this.resPath + File.separator + path.toString()));
				String name = FilenameUtils.removeExtension(path.getFileName().toString());
				// Code that fails validation leaves any earlier entry with the same name in place.
				if (this.validator.validate(name, code).isEmpty()) {
					this.resScripts.put(name, code);
					this.validator.addToResScope(code);
				}
			} catch (IOException e) {
				lg.error(e);
			}
			return null;
		};

		Function<Path, ?> removeFunction = path -> {
			String name = FilenameUtils.removeExtension(path.getFileName().toString());
			// The names that are taken out of scope come from the stored code, not from the file,
			// which no longer exists.
			String removed = this.resScripts.remove(name);
			if (removed != null) {
				this.validator.removeFromScope(removed);
			}
			return null;
		};
		dirWatcher.setOnCreate(functionCreateOrUpdate);
		dirWatcher.setOnUpdate(functionCreateOrUpdate);
		dirWatcher.setOnDelete(removeFunction);
		Thread dirWatcherThread = new Thread(dirWatcher);
		dirWatcherThread.start();
	}

	public void loadResScripts() {
		try {
			// Only the map is cleared here; the validator's scope is not reset. In
			// revalidateLibrary the clear has already happened inside revalidateScripts.
			this.resScripts.clear();
			ScriptUtils.loadScriptsFromFolder(this.resPath).entrySet().stream()
				.filter(entry -> this.validator.validate(entry.getKey(), entry.getValue()).isEmpty())
				.forEach(entry -> {
					this.resScripts.put(entry.getKey(), entry.getValue());
					this.validator.addToResScope(entry.getValue());
				});
		}
		catch (IOException e) {
			lg.error("Unable to load Scripts folder");
		}
	}

}
