/*
 * Serializable snapshot of a HandoutTemplate's content, type, lookup table and dice string, taken
 * once at construction and exposed through read-only getters.
 */
package com.calsatro.d20.common.handout;

import com.calsatro.d20.dm.handout.HandoutTemplate;

import java.io.Serializable;
import java.util.HashMap;

public class HandoutData
implements Serializable {
    private static final long serialVersionUID = 4682774493314118879L;
    private final byte[] _data;
    private final String _fileExtension;
    private final HandoutTemplate.DataType _type;
    private final HashMap<String, String> _table;
    private final String _dice;

    public HandoutData(HandoutTemplate template) {
        // For URL handouts, the bytes come from accessURL and there is no file extension, so
        // getFilenameExtension returns null. Other types take raw data and the template's
        // extension.
        boolean isURL = template.getType() == HandoutTemplate.DataType.URL;
        this._data = isURL ? template.accessURL() : template.accessRawData();
        this._fileExtension = isURL ? null : template.getFilenameExtension();
        this._type = template.getType();
        this._table = template.getTable();
        this._dice = template.getDice();
    }

    public HandoutTemplate.DataType getType() {
        return this._type;
    }

    public byte[] getData() {
        return this._data;
    }

    public String getFilenameExtension() {
        return this._fileExtension;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this object.
     */
    public HashMap<String, String> getTable() {
        return this._table;
    }

    public String getDice() {
        return this._dice;
    }
}
