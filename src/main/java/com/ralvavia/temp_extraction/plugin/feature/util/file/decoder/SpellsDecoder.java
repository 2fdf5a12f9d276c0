/*
 * Turns the lines of a spell file into enabled FeatureBehavior objects, writes behaviors back as
 * lines, and filters a file's lines against a selection. decode and archive both go through
 * decodeSpell, so they skip and reject the same lines. getFile asks the DM for the game file and
 * returns null when that fails, so callers must handle a missing file.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Logger;

/**
 * Spell lines have the form source|name[|level[|description]], like the trait lines of
 * FeatsDecoder. Each becomes a spell behavior.
 */
public class SpellsDecoder implements FileDecoder<FeatureBehavior> {

    public static final String DELIMITER = "|";
    public static final String KEY = "Spell";
    private static final Logger lg = LoggingManager.getLogger(SpellsDecoder.class);

    @Override
    public File getFile(DM dm) {
        try {
            // Any exception from the DM is logged at debug level only, and null is returned
            // instead.
            return dm.accessGameFile((short) 300);
        } catch (Exception e) {
            lg.debug(e);
            return null;
        }
    }

    /**
     * Blank lines, "#" comments and malformed lines are dropped.
     */
    @Override
    public List<FeatureBehavior> decode(List<String> fileContent) {
        List<FeatureBehavior> spells = new ArrayList<>();
        for (String line : fileContent) {
            // decodeSpell returns null for blank, comment and malformed lines, so the result may
            // be shorter than the input.
            FeatureBehavior spell = decodeSpell(line);
            if (spell != null) {
                spells.add(spell);
            }
        }
        return spells;
    }

    @Override
    public List<String> encode(List<FeatureBehavior> objects) {
        List<String> lines = new ArrayList<>();
        for (FeatureBehavior spell : objects) {
            // Writes source, name and level joined by DELIMITER, e.g. "Arcane|Light|0" for a spell
            // read without a level.
            lines.add(spell.getSource() + DELIMITER + spell.getName() + DELIMITER + spell.getLevel());
        }
        return lines;
    }

    /**
     * Keeps comments, blank lines and the spells not selected; the selected spells' lines are
     * left out.
     */
    @Override
    public List<String> archive(List<String> original, List<FeatureBehavior> selected) {
        List<String> kept = new ArrayList<>();
        for (String line : original) {
            FeatureBehavior spell = decodeSpell(line);
            // Lines that do not decode (comments, blanks, malformed lines) never count as chosen,
            // so they are always kept.
            boolean chosen = false;
            if (spell != null) {
                for (FeatureBehavior s : selected) {
                    // Matching uses the name only, ignoring case and source. A selected "fireball"
                    // drops both "Arcane|Fireball|3" and "Divine|FIREBALL|2".
                    if (s.getName() != null && s.getName().equalsIgnoreCase(spell.getName())) {
                        chosen = true;
                        break;
                    }
                }
            }
            if (!chosen) {
                kept.add(line);
            }
        }
        return kept;
    }

    private FeatureBehavior decodeSpell(String line) {
        // Only the whole line is trimmed, so spaces around the source or the name stay in those
        // values.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
            return null;
        try {
            // StringTokenizer treats consecutive delimiters as one, so empty fields produce no
            // token.
            StringTokenizer tokens = new StringTokenizer(line, DELIMITER);
            String source = tokens.nextToken();
            // A line with only a source, such as "Arcane", throws NoSuchElementException here and
            // is reported as malformed.
            String name = tokens.nextToken();
            // The level must fit in a byte. "Arcane|Light" gets level 0, while "Arcane|Light|x" or
            // a level of 200 throws and drops the line.
            byte level = tokens.hasMoreTokens() ? Byte.parseByte(tokens.nextToken().trim()) : 0;

            FeatureBehavior behavior = new FeatureBehavior();
            behavior.setFeature(new GenericSpell(name, level));
            behavior.setFeatureUsage(new FeatureUsage());
            behavior.setSource(source);
            // The source also serves as the group, so spells are grouped by where they come from.
            behavior.setGroup(source);
            if (tokens.hasMoreTokens()) {
                // Only the fourth field is used as the description. Anything after a further
                // delimiter is ignored.
                behavior.setShortDescription("<html><body>" + tokens.nextToken() + "</body></html>");
            }
            behavior.setEnabled(true);
            return behavior;
        } catch (Exception e) {
            // All parse failures end up here. The line is logged and skipped, so one bad line
            // never stops the rest of the file.
            lg.warn("Malformed spell {}", line);
            return null;
        }
    }
}
