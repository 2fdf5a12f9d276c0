/*
 * Mutable holder for live-service preferences: the stored username plus flags for update notices,
 * automatic download and install of updates, public-service announcements and same-version. The
 * defaults are an empty username, notices and announcements on, and automatic install and
 * same-version off. Setters store values as given, with no checks.
 */
package com.calsatro.d20.common.live;

public final class LivePreferences {

    private String _username = "";
    private boolean _showUpdateNotification = true;
    private boolean _showPSA;
    private boolean _downloadAndInstallUpdates = false;
    private boolean _sameVersion;

    public LivePreferences() {
        this._showPSA = true;
        this._sameVersion = false;
    }

    public boolean hasUsername() {
        // Checks for null before emptiness, because setUsername accepts null; only a non-empty
        // name counts.
        return null != this._username && !this._username.isEmpty();
    }

    public String getUsername() {
        return this._username;
    }

    public void setUsername(String username) {
        this._username = username;
    }

    public boolean isShowUpdateNotification() {
        return this._showUpdateNotification;
    }

    public void setShowUpdateNotification(boolean showUpdateNotification) {
        this._showUpdateNotification = showUpdateNotification;
    }
    
    public void setDownloadAndInstallUpdates(boolean downloadAndInstallUpdates) {
        this._downloadAndInstallUpdates = downloadAndInstallUpdates;
    }

    public boolean isDownloadAndInstallUpdates() {
        return this._downloadAndInstallUpdates;
    }
    
    public boolean isShowPSA() {
        return this._showPSA;
    }

    public void setShowPSA(boolean showPSA) {
        this._showPSA = showPSA;
    }
    
    public void setSameVersion(boolean sameVersion) {
        this._sameVersion = sameVersion;
    }
    
    public boolean isSameVersion() {
        return this._sameVersion;
    }

}
