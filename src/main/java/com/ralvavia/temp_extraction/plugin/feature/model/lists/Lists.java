/*
 * A named library entry that records its type and module as plain strings; its level is always 0,
 * it matches no other object through same, and StoredListsReference wraps it for storage.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.lists;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.util.HashMap;

public class Lists extends LibraryObject implements Serializable, CryptUtil.Encryptable {

    private HashMap<Object, Object> _list = new HashMap<>();
    private String _name, _type, _module;

    public Lists()
    {

    }
    @Override
    public String getType() {
        return _type;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public String getModule() {
        return _module;
    }

    @Override
    public void setName(String t) {

        _name = t;

    }

    public void setModule(String t) {

        _module = t;

    }

    public void setType(String t) {

        _type = t;

    }

    /**
     * Returns false for any argument, itself included, so no two Lists count as the same object.
     */
    @Override
    public boolean same(LibraryObject object) {
        return false;
    }
}
