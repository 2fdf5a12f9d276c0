/*
 * Converts lines of the trait file, game file 200, into GenericTrait objects and back. A line is
 * source|name, optionally followed by a level and a description, and blank or '#' lines decode to
 * nothing. archive returns the lines to keep after dropping blanks, lines containing "##" and any
 * line whose decoded name equals a selected trait's name. Lines that fail to parse are logged and
 * skipped by decode.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Logger;

public class FeatsDecoder implements FileDecoder<FeatureTrigger> {

    public static final String DELIMITER = "|";
    private static final Logger lg = LoggingManager.getLogger(FeatsDecoder.class);
    /**
     * Map key the loader uses both for this decoder and for the selections passed to archive.
     */
    public static final String KEY = "Trait";

    @Override
    public File getFile(DM dm) {

        File traits;
        try {
             traits = dm.accessGameFile((short) 200);
        } catch (Exception e) {
            lg.debug(e);
            return null;
        }
        return traits;
    }

    @Override
    public List<FeatureTrigger> decode(List<String> fileContent) {
        List<FeatureTrigger> triggers = new ArrayList<>();
        for (String s : fileContent) {
            FeatureTrigger res = decodeFeat(s);
            if (res != null) {
                triggers.add(res);
            }

        }
        return triggers;
    }

    @Override
    public List<String> encode(List<FeatureTrigger> objects) {
        List<String> res = new ArrayList<>();
        for (FeatureTrigger featureTrigger : objects) {
            res.add(encodeFeat(featureTrigger));
        }
        return res;
    }

    @Override
    public List<String> archive(List<String> original, List<FeatureTrigger> selected) {
        List<String> archive = new ArrayList<>();

        for (int i = 0; i < original.size(); i++) {

            String item = original.get(i);
            // Blank lines and any line containing "##" are removed along with the selected traits.
            if(item.contains("##") || item.isEmpty()){
                archive.add(item);
            }
            FeatureTrigger res = decodeFeat(item);
            if (res != null) {
                // Names are compared exactly, including case. A line matching several selections
                // is added several times, which is harmless because removeAll removes by value.
                for (FeatureTrigger selelct : selected) {
                    if (res.getName().equals(selelct.getName()))
                        archive.add(item);
                }
            }
        }
        // removeAll changes the passed list itself and drops every equal string, so duplicate
        // copies of a selected line all go; the same list is returned.
        original.removeAll(archive);
        return original;
    }

    private String encodeFeat(FeatureTrigger trigger) {
        StringBuffer buf = new StringBuffer();
        buf.append(trigger.getSource());
        buf.append(DELIMITER);
        buf.append(trigger.getName());
        return buf.toString();
    }

    /**
     * Example: "Core|Alertness|1|Notice things" gives source Core, name Alertness, level 1 and an
     * HTML-wrapped description. StringTokenizer skips empty fields, so "Core||Alertness" still
     * parses, with Alertness as the name. Any exception, such as fewer than two fields, yields
     * null.
     */
    private FeatureTrigger decodeFeat(String token) {
        token = token.trim();

        if (token.length() <= 0 || token.startsWith("#"))
            return null;

        StringTokenizer sTokenFeat = new StringTokenizer(token, DELIMITER);
        String tokens[];

        try {
            String source = sTokenFeat.nextToken();
            String name = sTokenFeat.nextToken();

            String level = null, desc = null;
            if (sTokenFeat.hasMoreTokens()) {
                level = sTokenFeat.nextToken();
                try {
                    desc = sTokenFeat.nextToken();
                } catch (NoSuchElementException ignored) {

                }
            }

            FeatureTrigger featureTrigger = new GenericTrait();

            if (source != null)
                featureTrigger.setSource(source);
            if (name != null)
                featureTrigger.setName(name);
            if (level != null) {
                // A boolean in the level field maps to level 0; any other non-integer throws
                // NumberFormatException and the whole line is rejected.
                if (level.equalsIgnoreCase("false") || level.equalsIgnoreCase("true")) {
                    featureTrigger.setLevel(0);
                } else {
                    featureTrigger.setLevel(Integer.parseInt(level));
                }

            }
            if (desc != null) {
                //add the html tags
                desc = "<html><body>" + desc + "</body></html>";
                featureTrigger.setDescription(desc);
                ((GenericTrait) featureTrigger).setShortDescription(desc);
                ((GenericTrait) featureTrigger).setLongDescription(desc);

            }

            // Each field after the fourth must be true, false or an integer, or the line is
            // rejected. A value of 0, or Integer.MIN_VALUE whose absolute value stays negative,
            // only logs a warning, and the trait is still returned.
            if (sTokenFeat.hasMoreTokens()) {
                tokens = new String[sTokenFeat.countTokens()];
                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = sTokenFeat.nextToken();
                    if (!tokens[i].equalsIgnoreCase("true") && !tokens[i].equalsIgnoreCase("false") && Math.abs(Integer.valueOf(tokens[i])) <= 0) {
                        lg.warn("" + token);
                    }

                }
            }

            return featureTrigger;
        } catch (Exception e) {
            lg.warn("Malformed feat {}", e);
            return null;
        }
    }
}
