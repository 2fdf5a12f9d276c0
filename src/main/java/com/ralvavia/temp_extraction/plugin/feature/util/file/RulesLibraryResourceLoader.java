/*
 * Loads and archives rule-library text files through a set of FileDecoder instances keyed by
 * category name. loadResources reads each decoder's file as trimmed UTF-8 lines and keeps every
 * non-empty decoded list under its key. archive takes, per key, the objects the caller selected
 * and asks that decoder for the lines to keep. It then rewrites or deletes the original file and
 * writes the content list into a timestamped file in an "archive" folder beside it. Both public
 * methods log failures instead of throwing them.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file;

import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.CreatureClassTemplateDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FeatsDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FileDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.ItemsDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.SkillDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.SpellsDecoder;
import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.dm.DM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class RulesLibraryResourceLoader {
    /**
     * Appended to the original file's parent path, so archives land in an "archive" subdirectory
     * next to the source file.
     */
    public static final String ARCHIVE = File.separator + "archive";
    public static final String DELIMITER = "|";
    private static final Logger lg = LoggingManager.getLogger(RulesLibraryResourceLoader.class);
    /**
     * Filled once in the constructor; the keys of the map passed to archive must match these keys,
     * and "Spell" is registered under a literal rather than a KEY constant.
     */
    private final Map<String, FileDecoder> decoders = new HashMap<>();

    private DM dm;

    public RulesLibraryResourceLoader(DM app) {
        dm = app;
        try {
            // An exception from any constructor here ends registration silently, and every decoder
            // after it stays absent from the map.
            decoders.put(FeatsDecoder.KEY, new FeatsDecoder());
            decoders.put(SkillDecoder.KEY, new SkillDecoder());
            decoders.put(ItemsDecoder.KEY, new ItemsDecoder());
            decoders.put("Spell", new SpellsDecoder());
            decoders.put(CreatureClassTemplateDecoder.KEY, new CreatureClassTemplateDecoder());
        } catch (Exception e) {
        }
    }

    /**
     * A key with no registered decoder throws a NullPointerException inside the try, which is
     * logged, and the loop moves on to the next entry. Entries with empty selection lists are
     * skipped without touching any file.
     */
    public void archive(Map<String, List> selected) {
        for (Map.Entry<String, List> entry : selected.entrySet()) {
            try {
                if (!entry.getValue().isEmpty()) {
                    File original = decoders.get(entry.getKey()).getFile(dm);

                    //set up archive
                    List<String> contentOriginal = load(original);
                    // A missing or unreadable file skips this key entirely, so nothing is
                    // rewritten or archived.
                    if (contentOriginal == null) {
                        continue;
                    }
                    // The decoder returns the lines that stay in the live file; some decoders
                    // build that result by editing contentOriginal in place.
                    List<String> archive = decoders.get(entry.getKey()).archive(contentOriginal, entry.getValue());
                    //overwrite content
                    if (archive.isEmpty()) {
                        // When nothing remains, the file is deleted rather than left empty.
                        original.delete();
                    } else {
                        write(original, archive, false);
                    }
                    // The archive folder sits beside the original. The file written next holds
                    // contentOriginal as it stands after the decoder's archive call.
                    File archiveFile = makeArchiveFile(original, decoders.get(entry.getKey()).getFile(dm).getParentFile().getAbsolutePath());

                    //add the archived items
                    write(archiveFile, contentOriginal, false);

                }
            } catch (Exception e) {
                lg.error(e.getMessage());
            }
        }
    }

    /**
     * Returns null both for a missing file and for any read failure, and callers treat null as
     * "skip" or as empty content.
     */
    private List<String> load(File file) {
        if (file.exists()) {
            try {
                return load(file, FileCommon.BuffereReaderProvider_UTF_8());
            } catch (Exception e) {
                lg.warn("Failed reading (UTF-8) " + file.getName(), e);
                return null;
            }

        } else {
            lg.warn("Resource file not found: " + file.getAbsolutePath());
            return null;
        }
    }

    /**
     * With appedn false, existing content is replaced. Each entry ends with the platform line
     * separator. Content is written as UTF-8.
     */
    private void write(File file, List<String> content, boolean appedn) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            Writer writer = new OutputStreamWriter(new FileOutputStream(file, appedn), StandardCharsets.UTF_8);
            for (String str : content) {
                writer.write(str + System.lineSeparator());
            }
            writer.close();
        } catch (IOException e) {
            lg.error(e.getMessage());
        }
    }

    private File makeArchiveFile(File file, String archiveParent) throws IOException {
        // Only the first two dot-separated parts are used: "a.b.txt" becomes "a <timestamp>.b". A
        // name with no dot throws ArrayIndexOutOfBoundsException, which archive catches and logs
        // after the original has already been rewritten.
        String[] name = file.getName().split("\\.");
        String newName = name[0] + " " + getDate() + "." + name[1];
        //append parent Dir name to receive archive dir
        File archive = makeArchiveFolder(archiveParent);
        return new File(archive.getAbsoluteFile() + File.separator + newName);
    }

    /**
     * Each line is trimmed. A MalformedInputException is logged and rethrown. Other IOExceptions
     * propagate.
     */
    private List<String> load(File file, FileCommon.BufferedReaderProvider bufferedReaderProvider)
        throws IOException {
        // The reader is closed in the finally block even when reading fails, and a failed close is
        // only logged.
        BufferedReader reader = null;
        List<String> contentAsString = new ArrayList<>();

        try {
            reader = bufferedReaderProvider.provide(file);
            String line;
            while ((line = reader.readLine()) != null) {
                contentAsString.add(line.trim());
            }
        } catch (MalformedInputException e) {
            lg.error("Failed to load resource from manually specified " + file.getName());
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    lg.warn("Failed to close reader", e);
                }
            }
        }
        return contentAsString;
    }

    private static String getDate() {
        // Resolution is one second, so two archives of the same file within one second get the
        // same name, and the later write replaces the earlier one.
        DateFormat dateFormat = new SimpleDateFormat("HH-mm-ss MM.dd.yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private File makeArchiveFolder(String parent) {
        // mkdir creates only this last directory level; its parent is the directory of the file
        // being archived.
        File archive = new File(parent + ARCHIVE);
        if (!archive.exists()) {
            archive.mkdir();
        }

        return archive;
    }

    /**
     * One try wraps the whole loop, so an exception from any decoder, such as a null file from
     * getFile, stops the remaining decoders, and the partial map is returned.
     */
    public Map<String, List> loadResources() {

        Map<String, List> result = new HashMap<>();
        try {
            for (Map.Entry<String, FileDecoder> entry : decoders.entrySet()) {
                File file = entry.getValue().getFile(dm);
                if (file.exists()) {
                    List res = new ArrayList();
                    lg.info("[loadResources]: loading for entry key: " + entry.getKey());
                    // A file load refuses, such as one that is not valid UTF-8, decodes as empty.
                    List<String> content = load(file);
                    if (content == null) content = new ArrayList<>();

                    // Both branches make the same decode call, so "Spell" gets no special handling
                    // here.
                    if (entry.getKey().equalsIgnoreCase("Spell")) {
                        res = decoders.get(entry.getKey()).decode(content);
                    } else {
                        res = decoders.get(entry.getKey()).decode(content);
                    }
                    // Keys whose decoded list is empty are left out, so callers only see
                    // categories that have content.
                    if (!res.isEmpty()) {
                        result.put(entry.getKey(), res);
                    }
                }
            }
        } catch (Exception e) {
            lg.error("[loadResources] " + e.getMessage());
        }
        return result;
    }
}
