/*
 * Base for rule libraries of LibraryObject entries: subclasses supply storage, the match rule
 * findSame and the refresh from common data, and this class builds add, replace, enable and
 * disable workflows on top of them. Each workflow looks up the entries that match the given ones
 * and deletes or disables those matches. It then marks the given entries enabled and adds or
 * updates them. XML import and export go through one CommonXMLExporter per library.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class CommonRulesLibrary<T extends LibraryObject> {

	protected AbstractApp app;

	protected CommonXMLExporter<T> saver;

	public CommonRulesLibrary(AbstractApp app) {
		this.app = app;

		this.saver = new CommonXMLExporter<>();
	}

	public AbstractApp getApp() {
		return app;
	}

	public void setApp(AbstractApp app) {
		this.app = app;
	}

	/**
	 * Creature sync always runs first and syncLibWithCommonData always runs last; the flags switch
	 * only the middle steps, e.g. updateLib=true, updateMap=false runs creatures, dependent
	 * libraries, then common data.
	 */
	public void performSyncSequence(T t, Set<GenericCreatureModel> creatureModels, boolean updateLib,
			boolean updateMap) {
		forceSyncWithCreatures(t, creatureModels);

		if (updateMap) {
			forceSyncItemsOnMap(t);
		}
		if (updateLib) {
			forceSyncWithDependentLibraries(t);
		}

		syncLibWithCommonData();
	}

	public abstract void broadcastChanges();

	/*
	 * Refresh library from Common Data
	 */
	public abstract void syncLibWithCommonData();

	/*
	 * Sync model changes with creatures
	 */
	protected void forceSyncWithCreatures(T t, Set<GenericCreatureModel> creatureModels) {
		// override on implementing models
	}

	/*
	 * Sync model changes with dependent libraries
	 */
	protected void forceSyncWithDependentLibraries(T t) {
		// override on implementing models
	}

	/*
	 * Sync model changes with dependent items on the map
	 */
	protected void forceSyncItemsOnMap(T t) {
		// override on implementing models
	}

	/*
	 * Sync all objects with dependencies
	 */
	public void forceSyncAll() {
		// override on implementing models
	}

	public abstract List<T> findSame(T t);

	/**
	 * True when findSame returns at least one entry, so the subclass's findSame decides what
	 * counts as the same.
	 */
	public boolean containsSame(T t) {
		return !findSame(t).isEmpty();
	}

	/**
	 * The matches are deleted before t is added, so afterwards t alone stands for them in storage,
	 * and t is stored enabled whatever its earlier state.
	 */
	public void addDeleteSame(T t) throws IOException, XMLException, UserVisibleException {

		List<T> same = findSame(t);
		if (!same.isEmpty()) {
			deleteFromStorage(same);
		}
		t.setEnabled(true);
		addToStorage(t);
	}

	/**
	 * Matches of all entries are collected first and deleted in one batch call, then the whole
	 * list is added in one call; a match shared by two entries appears twice in the delete list.
	 */
	public void addDeleteSame(List<T> ts) throws IOException, XMLException, UserVisibleException {

		List<T> same = new ArrayList<>();
		ts.forEach(t -> {
			List<T> sames = findSame(t);
			if (!sames.isEmpty()) {

				same.addAll(sames);
			}
			t.setEnabled(true);
		});

		if (!same.isEmpty()) {
			deleteFromStorage(same);
		}
		addToStorage(ts);

	}

	/**
	 * Older matches stay in storage marked disabled, where addDeleteSame removes them.
	 */
	public void addAndDisableSame(T t) throws IOException, XMLException, UserVisibleException {

		disableSame(t);

		t.setEnabled(true);
		addToStorage(t);
	}

	public void addAndDisableSame(List<T> ts) throws IOException, XMLException, UserVisibleException {

		disableSame(ts);

		ts.forEach(t -> t.setEnabled(true));

		addToStorage(ts);

	}

	/**
	 * For an entry already stored, this updates rather than adds it; if t is among its own
	 * matches, disableSame first stores it disabled and the final update re-enables it.
	 */
	public void enableAndDisableSame(T t) throws IOException, XMLException {
		disableSame(t);
		t.setEnabled(true);

		updateInStorage(t);
	}

	public void enableAndDisableSame(List<T> ts) throws IOException, XMLException {

		disableSame(ts);

		ts.forEach(t -> {
			t.setEnabled(true);
		});

		updateInStorage(ts);
	}

	/**
	 * With no matches, no storage call is made at all.
	 */
	public void disableSame(T t) throws IOException, XMLException {

		List<T> same = findSame(t);
		if (!same.isEmpty()) {
			same.forEach(sameT -> {
				sameT.setEnabled(false);
			});

			updateInStorage(same);
		}
	}

	/**
	 * Matches of every entry go out in one batch update, and an empty result skips the update.
	 */
	public void disableSame(List<T> t) throws IOException, XMLException {

		List<T> same = new ArrayList<>();
		t.forEach(entry -> {
			List<T> sames = findSame(entry);
			if (!sames.isEmpty()) {
				sames.forEach(sameT -> {
					sameT.setEnabled(false);
				});
				same.addAll(sames);
			}
		});

		if (!same.isEmpty()) {
			same.forEach(sameT -> {
				sameT.setEnabled(false);
			});
			updateInStorage(same);

		}
	}

	/**
	 * Only t itself is disabled; its matches are not looked up.
	 */
	public void disable(T t) throws IOException, XMLException {
		t.setEnabled(false);
		updateInStorage(t);
	}

	public void disable(List<T> t) throws IOException, XMLException {
		t.forEach(entry -> {
			entry.setEnabled(false);
		});
		updateInStorage(t);
	}

	/**
	 * Each storage operation has a single and a list form; the batch workflows above call the list
	 * forms.
	 */
	public abstract T createInStorage() throws UserVisibleException;

	public abstract void addToStorage(T object) throws UserVisibleException;

	public abstract void updateInStorage(T object) throws IOException, XMLException;

	public abstract T copyInStorage(T object) throws UserVisibleException;

	public abstract void deleteFromStorage(T object) throws IOException, XMLException;

	public abstract void addToStorage(List<T> objects) throws UserVisibleException;

	public abstract void updateInStorage(List<T> objects) throws IOException, XMLException;

	public abstract List<T> copyInStorage(List<T> objects) throws UserVisibleException;

	public abstract void deleteFromStorage(List<T> objects) throws IOException, XMLException;

	public abstract void refreshAfterStorageChanged();

	public abstract List<T> reloadFromStorage();

	/**
	 *
	 * @param t the object to be saved
	 * @param location the File where t should be stored
	 * @throws UserVisibleException
	 */
	public void exportToXML(T t, File location) throws UserVisibleException {
		saver.exportToXML(t, location);
	}

	/**
	 *
	 * @param t the object to be saved
	 * @param location the directory in which the file for t is created
	 * @throws UserVisibleException
	 */
	public abstract void exportToDirectory(T t, File location) throws UserVisibleException;

	/**
	 * Only reads the entry through the exporter; nothing here stores it or looks for matches.
	 */
	public T importFromXML(File importFile) throws UserVisibleException {
		return saver.importFromXML(importFile);
	}

}
