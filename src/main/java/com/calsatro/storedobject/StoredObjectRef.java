/*
 * Holds the stored properties of one object (ID, category, creation time, encrypted flag) together
 * with a transient manager and a transient cached object. The manager attaches the reference and
 * sets its ID and category. accessObject then reads the object file through the manager when no
 * object is held, and commit writes the held object and has the manager rewrite the category's
 * refs.meta. Before attach, every call that needs the store throws IllegalStateException.
 */
package com.calsatro.storedobject;

import com.calsatro.d20.common.util.XML;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;

/**
 * A light reference to an object kept in a {@link StoredObjectManager}: the reference lists
 * (ID, category, creation time, encrypted flag and whatever a subclass adds) are kept in memory,
 * while the object itself lives in its own file and is loaded when first accessed.
 * The get/set pairs are the reference's stored properties.
 */
public abstract class StoredObjectRef<T> implements Serializable {
	private static final long serialVersionUID = -1604285924472085311L;

	private short _id;
	private String _category;
	/**
	 * Set when the reference is constructed, unless a stored value replaces it through
	 * setBornOnDate.
	 */
	private long _bornOnDate = System.currentTimeMillis();
	private boolean _encrypted;

	/**
	 * Both fields are transient, so they are not part of the serialized form: the manager comes
	 * from attach and the object is loaded on demand.
	 */
	private transient StoredObjectManager _manager;
	private transient T _object;

	public short getID() {
		return _id;
	}

	public void setID(short id) {
		_id = id;
	}

	public String getCategory() {
		return _category;
	}

	public void setCategory(String category) {
		_category = category;
	}

	/**
	 * @return when the reference was created, in ms since 1970
	 */
	public long getBornOnDate() {
		return _bornOnDate;
	}

	public void setBornOnDate(long bornOnDate) {
		_bornOnDate = bornOnDate;
	}

	public boolean isEncrypted() {
		return _encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		_encrypted = encrypted;
	}

	public final short accessID() {
		return _id;
	}

	/**
	 * Boxed form of the ID, which the manager uses as its map key.
	 */
	public final Short accessIDAsShort() {
		return Short.valueOf(_id);
	}

	/**
	 * Package-private, so only the manager sets it, when loading a category or adding a reference.
	 */
	final void attach(StoredObjectManager manager) {
		_manager = manager;
	}

	final boolean isHeld() {
		return _object != null;
	}

	/**
	 * Holds obj as the referenced object; {@link #commit(boolean)} writes it to the store.
	 */
	protected final void assignObject(T obj) {
		_object = obj;
	}

	/**
	 * The referenced object, kept in memory after it is loaded, so changes to it can be committed.
	 */
	public final T accessObject() throws IOException, XMLException {
		return accessObject(true);
	}

	/**
	 * @param keepInMemory whether an object loaded from the store is kept for later calls and
	 *            {@link #commit(boolean)}
	 */
	@SuppressWarnings("unchecked")
	public final T accessObject(boolean keepInMemory) throws IOException, XMLException {
		T obj = _object;
		// A held object is returned without touching the file, including one just given by
		// assignObject.
		if (obj != null)
			return obj;
		File file = accessFile();
		if (!file.isFile())
			throw new IOException("Stored object not found: " + file.getAbsolutePath());
		obj = (T) XML.fromXML(file);
		// Without keepInMemory the loaded object is not held, so a later commit writes nothing for
		// it.
		if (keepInMemory)
			_object = obj;
		return obj;
	}

	/**
	 * Writes the object held in memory to the store, and the references of its category, so
	 * changed reference fields last; with keepInMemory false it is released afterwards and loaded
	 * again when next accessed.
	 */
	public final void commit(boolean keepInMemory) throws IOException, XMLException {
		T obj = _object;
		// With no object held, neither the object file nor refs.meta is written.
		if (obj == null)
			return;
		XML.toXML(obj, accessFile(), true);
		// Rewrites the category's whole reference map, so changes to ID-independent fields such as
		// the encrypted flag are kept as well.
		accessManager().saveCategory(_category);
		if (!keepInMemory)
			_object = null;
	}

	/**
	 * Removes the object and this reference from the store.
	 */
	public final void delete() throws IOException, XMLException {
		// The held object, if any, stays in memory; only the file and the map entry are removed.
		accessManager().batchDeleteAndRemove(_category, Collections.singletonList(this));
	}

	private StoredObjectManager accessManager() {
		// Thrown for any reference the manager has not attached yet.
		if (_manager == null)
			throw new IllegalStateException("Not added to a store: " + this);
		return _manager;
	}

	private File accessFile() {
		return accessManager().defineObjectFile(_category, _id);
	}
}
