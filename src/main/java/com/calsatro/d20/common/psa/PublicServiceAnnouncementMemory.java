/*
 * Keeps the set of MD5 hashes of announcements the user chose not to see again, persisted as XML
 * in NewsMemory.dat under the user directory. load and save never throw. A missing or unreadable
 * file yields an empty memory, and a failed write is only logged.
 */
package com.calsatro.d20.common.psa;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.util.XML;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class PublicServiceAnnouncementMemory {
    private Set<String> _suppressed;

    @Deprecated
    public PublicServiceAnnouncementMemory() {
        _suppressed = new HashSet<>();
    }

    @Deprecated
    public void setSuppressed(Set<String> suppressed) {
        _suppressed = suppressed;
    }

    @Deprecated
    public Set<String> getSuppressed() {
        return _suppressed;
    }

    boolean isSuppressed(String md5) {
        // Exact, case-sensitive string match. Because the backing set is a HashSet, adding the
        // same hash twice stores it once.
        if (_suppressed.contains(md5)) {
            return true;
        }

        return false;
    }

    void suppress(String md5) {
        _suppressed.add(md5);
    }

    private static File defineFile() {
        return new File(D20.getUserDir(), "NewsMemory.dat");
    }

    public static PublicServiceAnnouncementMemory load() {
        File file = defineFile();
        // No file yet, as on a first run, so it starts empty instead of reporting an error.
        if (!file.exists())
            return new PublicServiceAnnouncementMemory();

        try {
            return (PublicServiceAnnouncementMemory) XML.fromXML(file);
        } catch (Exception e) {
            LoggingManager.warn(PublicServiceAnnouncementMemory.class, "Failed to load", e);
            return new PublicServiceAnnouncementMemory();
        }
    }

    public void save() {
        File file = defineFile();
        try {
            XML.toXML(this, file);
        } catch (Exception e) {
            LoggingManager.warn(PublicServiceAnnouncementMemory.class, "Failed to save", e);
        }
    }
}
