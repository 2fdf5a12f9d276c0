/*
 * Carries a licence file's name and text together as a serializable message; both values are set
 * once in the constructor and only read afterward.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public final class LicenseData implements Serializable {
    
    private String _filename;
    private String _contents;
    
    public LicenseData(String filename, String contents) {
        _filename=filename;
        _contents=contents;
    }
    
    public String getFilename() {
        return _filename;
    }
    
    public String getContents() {
        return _contents;
    }
    
}
