/*
 * Serializable base for objects kept in a library, holding an id within the library, encrypted,
 * enabled, editable and public flags, and a set of core properties, while subclasses supply type,
 * name, level, renaming and their own same() comparison. Equality and hashing use the id and the
 * encrypted, enabled and editable flags. Two objects of one class that differ only in the public
 * flag or in core properties therefore count as equal and hash alike.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;
import java.util.Properties;

public abstract class LibraryObject implements Serializable {
    private static final long serialVersionUID = -5439752712784554477L;
    private int idInLib;
    private boolean encrypted;

    private boolean isEnabled;
    /**
     * New objects start editable and public, while encrypted and enabled start false and the id
     * starts at 0.
     */
    private boolean isEditable = true;
    private boolean isPublic = true;

    /**
     * Kept by reference: the setter stores the given Properties object and the getter returns that
     * same object, so a caller's later changes show here.
     */
    private Properties coreProperties;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match rather than instanceof, so objects of two different subclasses
        // never compare equal, even with the same id and flags.
        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        final LibraryObject that = (LibraryObject) o;

        if (this.idInLib != that.idInLib) {
            return false;
        }
        if (this.encrypted != that.encrypted) {
            return false;
        }
        // The public flag is not among the compared fields, and hashCode leaves it out too, which
        // keeps the two methods consistent.
        if (this.isEnabled != that.isEnabled) {
            return false;
        }
        if (this.isEditable != that.isEditable) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (idInLib ^ (idInLib >>> 32));
        result = 31 * result + (encrypted ? 1 : 0);
        result = 31 * result + (isEnabled ? 1 : 0);
        result = 31 * result + (this.isEditable ? 1 : 0);
        return result;
    }

    public Properties getCoreProperties() {
        return coreProperties;
    }

    public void setCoreProperties(Properties coreProperties) {
        this.coreProperties = coreProperties;
    }

    public int getIdInLib() {
        return idInLib;
    }

    public void setIdInLib(int idInLib) {
        this.idInLib = idInLib;
    }

    public abstract String getType();

    public abstract String getName();

    public abstract int getLevel();

    public abstract void setName(String name);

    /**
     * Separate from equals, which compares only the id and flags; the rule for same() is left to
     * each subclass.
     */
    public abstract boolean same(LibraryObject other);

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
