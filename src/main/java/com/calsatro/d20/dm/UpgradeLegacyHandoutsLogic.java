/*
 * Upgrades a campaign's stored handout index from the legacy format to the template-based format.
 * The public process method reads refs.meta from the stored "handout" directory and continues only
 * when its first value is a HandoutReference. Each entry is then converted one at a time: a
 * HandoutTemplate is written to "<id>.obj" and a StoredHandoutReference is collected under the
 * same key. Once every entry has been converted, the collected map overwrites refs.meta. Non-URL
 * handouts have their bytes copied from the legacy location path when that file can be read.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.console.handout.Console_HandoutLibrary;
import com.calsatro.d20.dm.handout.HandoutReference;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class UpgradeLegacyHandoutsLogic {
    /**
     * Only static methods are used, so no instance is ever created.
     */
    private UpgradeLegacyHandoutsLogic() {
    }

    /**
     * The same file is both read as the legacy index and overwritten with the upgraded index.
     */
    private static File getRefsFile(final File dir) {
        return new File(dir, "refs.meta");
    }

    /**
     * Returns null, meaning there is nothing to upgrade, when the file is missing, the map is
     * empty or the first value is not a HandoutReference. Only that first value is inspected, so
     * the whole map is judged by a single entry.
     */
    private static Map<Short, HandoutReference> loadLegacyMap(final File dir) throws Exception {
        final File fileRefs = getRefsFile(dir);

        if (!fileRefs.isFile())
            return null;

        @SuppressWarnings("unchecked")
        Map<Short, HandoutReference> map = (Map<Short, HandoutReference>) XML.fromXML(fileRefs);

        // This check must come first, because iterator().next() on an empty map would throw
        // NoSuchElementException.
        if (map.isEmpty())
            return null;

        // Confirm it is legacy
        Object first = map.values().iterator().next();
        if (!(first instanceof HandoutReference))
            return null;

        return map;
    }

    /**
     * Any exception from a single handout propagates before refs.meta is rewritten. A later run
     * would then see the legacy index again and redo every entry, overwriting the .obj files it
     * had already written.
     */
    static void process(final CampaignBootstrap_DM campaign) throws Exception {
        final File dir = new File(campaign.getStored(), "handout");

        if (!dir.isDirectory()) {
            LoggingManager.info(UpgradeLegacyHandoutsLogic.class, "stored/handouts does not exist");
            return;
        }

        final Map<Short, HandoutReference> legacyMap = loadLegacyMap(dir);
        if (null == legacyMap)
            return;

        LoggingManager.info(UpgradeLegacyHandoutsLogic.class, "Upgrading legacy handouts...");

        // The keys are the same Short ids as the legacy map, so references held elsewhere by id
        // stay valid.
        Map<Short, StoredHandoutReference> map = new HashMap<>();
        for (Map.Entry<Short, HandoutReference> entry : legacyMap.entrySet()) {
            process(map, entry.getKey(), entry.getValue(), dir);
        }

        // This is written last, after every per-handout file exists, so the index never names a
        // template that has not been written yet.
        XML.toXML(map, getRefsFile(dir), true);
    }

    /**
     * The map key decides the file name, so id 7 is written to "7.obj". The ID stored inside the
     * new reference is copied from the legacy reference itself. The new reference wraps the
     * template, whose name and module come from the legacy entry.
     */
    private static void process(final Map<Short, StoredHandoutReference> map, final Short id, final HandoutReference legacyRef, final File dir) throws Exception {
        final File file = new File(dir, id.toString() + ".obj");

        final HandoutTemplate template = new HandoutTemplate();
        template.setName(legacyRef.getName());
        template.setModule(legacyRef.getModule());

        final StoredHandoutReference ref = new StoredHandoutReference(template);
        ref.setID(legacyRef.getID());
        ref.setBornOnDate(legacyRef.getBornOnDate());
        ref.setCategory(legacyRef.getCategory());

        final String type = legacyRef.getFileType();
        final String location = legacyRef.getLocation();

        // For the "url" type the location is kept as a URL and no file is read. Every other type
        // is treated as a file path whose extension picks the handout type.
        if ("url".equals(type)) {
            template.setType(HandoutTemplate.DataType.URL);
            template.assignURL(location);
        } else {
            final String extension = getExtension(location);
            template.setFilenameExtension(extension);
            template.setType(Console_HandoutLibrary.getHandoutType(extension));

            // When the data is null (missing or unreadable source), the template is still written
            // and indexed, just without raw data.
            final byte[] data = loadLegacyData(location);

            if (null != data)
                template.assignRawData(data);
        }

        map.put(id, ref);

        XML.toXML(template, file, true);
    }

    /**
     * Failures are logged as warnings and turned into null, so a missing or unreadable file never
     * stops the upgrade.
     */
    private static byte[] loadLegacyData(final String filename) {
        final File file = new File(filename);

        if (!file.isFile()) {
            LoggingManager.warn(UpgradeLegacyHandoutsLogic.class, "The legacy handout source file could not be found: " + filename);
        } else {
            try {
                return FileLibrary.getBytesFromSmallFile(file);
            } catch (IOException ioe) {
                LoggingManager.warn(UpgradeLegacyHandoutsLogic.class, "Failed to read legacy file", ioe);
            }
        }

        return null;
    }

    /**
     * Worked examples: "maps/Keep.PNG" gives "png". "README", ".hidden" and "file." all give "",
     * because the dot must be past index 0 and must not be the last character.
     */
    private static String getExtension(final String path) {
        String ext = "";
        int dot = path.lastIndexOf('.');
        if (dot > 0 && dot < (path.length() - 1)) {
            ext = path.substring(dot + 1).toLowerCase();
        }
        return ext;
    }
}
