/*
 * Keeps objects by category in subfolders below a root folder, with each category's reference map
 * cached in memory after its refs.meta is first read. Every public call goes through
 * accessCategory, which loads and attaches a category's references once and reuses them
 * afterwards. StoredObjectRef calls back into defineObjectFile to find its object file and into
 * saveCategory after each commit. Public methods and saveCategory synchronize on the manager, so
 * the cache and the refs.meta files are changed one call at a time.
 */
package com.calsatro.storedobject;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps objects by category below one folder: each category is a subfolder holding the map of
 * its references by ID, "refs.meta", and each object in "&lt;ID&gt;.obj", both as zipped XML.
 * The objects are loaded through their {@link StoredObjectRef}s.
 */
public class StoredObjectManager {
	private static final String REFS_FILE = "refs.meta";

	private final File _root;
	/**
	 * Categories already loaded, keyed by folder name; each map is a TreeMap, so its values
	 * iterate in ascending ID order.
	 */
	private final Map<String, Map<Short, StoredObjectRef<?>>> _categories = new HashMap<String, Map<Short, StoredObjectRef<?>>>();

	/**
	 * @param root the folder holding the category folders
	 */
	public StoredObjectManager(File root) {
		_root = root;
	}

	/**
	 * Package-private so StoredObjectRef can find its file; for example category "npc" and ID 7
	 * give root/npc/7.obj.
	 */
	File defineObjectFile(String category, short id) {
		return new File(new File(_root, category), id + ".obj");
	}

	private File defineRefsFile(String category) {
		return new File(new File(_root, category), REFS_FILE);
	}

	/**
	 * The references of category by ID, read from its refs.meta the first time.
	 */
	@SuppressWarnings("unchecked")
	private Map<Short, StoredObjectRef<?>> accessCategory(String category) throws IOException, XMLException {
		Map<Short, StoredObjectRef<?>> refs = _categories.get(category);
		if (refs == null) {
			refs = new TreeMap<Short, StoredObjectRef<?>>();
			File file = defineRefsFile(category);
			// A category with no refs.meta yet starts out as an empty map rather than failing.
			if (file.isFile())
				refs.putAll((Map<Short, StoredObjectRef<?>>) XML.fromXML(file));
			// Each reference read from the file gets its category and this manager set, so that
			// accessObject, commit and delete can reach the store.
			for (StoredObjectRef<?> ref : refs.values()) {
				ref.setCategory(category);
				ref.attach(this);
			}
			_categories.put(category, refs);
		}
		return refs;
	}

	/**
	 * Writes the cached map of the category, so the category must have been loaded through
	 * accessCategory first, or the lookup yields null; the map is copied into a HashMap before it
	 * is written.
	 */
	synchronized void saveCategory(String category) throws IOException, XMLException {
		File file = defineRefsFile(category);
		FileLibrary.ensurePathExists(file);
		XML.toXML(new HashMap<Short, StoredObjectRef<?>>(_categories.get(category)), file, true);
	}

	/**
	 * @return the references of category, ordered by ID
	 */
	@SuppressWarnings("unchecked")
	public synchronized <R extends StoredObjectRef<?>> ArrayList<R> getReferencesForCategory(String category) throws IOException, XMLException {
		ArrayList<R> list = new ArrayList<R>();
		for (StoredObjectRef<?> ref : accessCategory(category).values())
			list.add((R) ref);
		return list;
	}

	/**
	 * Stores a new reference under the lowest free ID of category and writes its object, which
	 * the reference must hold.
	 */
	public synchronized void addReference(String category, StoredObjectRef<?> ref) throws IOException, XMLException {
		if (!ref.isHeld())
			throw new IllegalArgumentException("The reference holds no object to store");
		Map<Short, StoredObjectRef<?>> refs = accessCategory(category);
		// Takes the lowest unused ID: if IDs 0, 1 and 3 are taken, the loop stops at 2, and it
		// throws once even Short.MAX_VALUE is in use.
		short id = 0;
		while (refs.containsKey(id)) {
			if (id == Short.MAX_VALUE)
				throw new IOException("No free ID left in category: " + category);
			id++;
		}
		ref.setID(id);
		ref.setCategory(category);
		ref.attach(this);
		// The folder must exist before commit writes the object file.
		FileLibrary.ensurePathExists(defineObjectFile(category, id));
		// commit also saves refs.meta, but the new reference is not in the map yet, so the map is
		// saved again once the reference has been put.
		ref.commit(true);
		refs.put(id, ref);
		saveCategory(category);
	}

	/**
	 * Deletes the objects of refs and drops the references from category.
	 */
	public synchronized void batchDeleteAndRemove(String category, List<? extends StoredObjectRef<?>> refs) throws IOException, XMLException {
		Map<Short, StoredObjectRef<?>> stored = accessCategory(category);
		for (StoredObjectRef<?> ref : refs) {
			// The map is keyed by Short, so the boxed ID is used for the removal, while the
			// primitive ID names the file.
			stored.remove(ref.accessIDAsShort());
			File file = defineObjectFile(category, ref.accessID());
			// An object file that is already gone is skipped; refs.meta is written once, after the
			// whole batch.
			if (file.exists())
				FileLibrary.deleteOrThrow(file);
		}
		saveCategory(category);
	}
}
