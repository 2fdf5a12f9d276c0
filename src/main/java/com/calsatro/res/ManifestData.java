/*
 * Serializable holder for three payloads, each optional on its own: manifest text, a
 * short-ID-to-string ownership map and encrypted-entity credentials. Each payload is stored with
 * the MD5 string given beside it. Each has method reports whether its payload is non-null, and
 * each setter assigns the payload and its digest together so the two stay paired.
 */
package com.calsatro.res;

import java.io.Serializable;
import java.util.Map;

public class ManifestData implements Serializable
{
    private static final long serialVersionUID = -6430258454674779573L;

    private String _manifest;
    private String _manifestMD5;

    private Map<Short, String> _ownership;
    private String _ownershipMD5;

    private EncryptedEntityKeyCredentials _credentials;
    private String _credentialsMD5;

    public boolean hasManifest() {
        return _manifest != null;
    }

    public boolean hasCredentials() {
        return _credentials != null;
    }

    public boolean hasOwnership() { return _ownership != null; }

    public String getManifest()
    {
        return _manifest;
    }

    public String getManifestMD5()
    {
        return _manifestMD5;
    }

    /**
     * Returns the stored map itself, so changes made by a caller show up here.
     */
    public Map<Short, String> getOwnership() { return _ownership; }

    public String getOwnershipMD5() { return _ownershipMD5; }

    public EncryptedEntityKeyCredentials getCredentials()
    {
        return _credentials;
    }

    public String getCredentialsMD5() { return _credentialsMD5; }

    /**
     * The digest is kept exactly as passed; nothing here computes it or checks it against the
     * manifest.
     */
    public void setManifest(String manifest, String md5)
    {
        _manifest = manifest;
        _manifestMD5 = md5;
    }

    public void setOwnership(Map<Short, String> ownership, String md5) {
        _ownership = ownership;
        _ownershipMD5 = md5;
    }

    public void setCredentials(EncryptedEntityKeyCredentials credentials, String md5)
    {
        _credentials = credentials;
        _credentialsMD5 = md5;
    }
}
