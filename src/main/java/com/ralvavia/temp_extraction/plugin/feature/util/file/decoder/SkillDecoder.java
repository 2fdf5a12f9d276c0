/*
 * Converts lines of game file 100 into GenericSkillTrigger objects and back. A line is
 * name|ability|group with an optional description. The ability text becomes an index into the
 * rules' ability names, and the group is stored as the source. archive works like the trait
 * decoder: blanks, lines containing "##" and lines whose decoded name matches a selection are
 * removed from the passed list in place. Lines that fail to parse are logged and dropped.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.skill.GenericSkillTrigger;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Logger;

public class SkillDecoder implements FileDecoder<FeatureTrigger> {

    public static final String DELIMITER = "|";
    private static final Logger lg = LoggingManager.getLogger(SkillDecoder.class);
    /**
     * Map key the loader uses for this decoder and for the skill selections passed to archive.
     */
    public static final String KEY = "Skill";

    @Override
    public File getFile(DM dm) {
        File traits;
        try {
            traits = dm.accessGameFile((short) 100);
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
            FeatureTrigger res = decodeSkill(s);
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
            res.add(encodeSkill(featureTrigger));
        }
        return res;
    }

    @Override
    public List<String> archive(List<String> original, List<FeatureTrigger> selected) {
        List<String> archive = new ArrayList<>();

        for (int i = 0; i < original.size(); i++) {

            String item = original.get(i);
            // Blank lines and lines containing "##" are dropped from the kept content along with
            // the selected skills.
            if(item.contains("##") || item.isEmpty()){
                archive.add(item);
            }

            FeatureTrigger res = decodeSkill(item);
            if (res != null) {
                for (FeatureTrigger selelct : selected) {
                    if (res.getName().equals(selelct.getName())) {
                        archive.add(item);
                    }
                }
            }
        }
        // Edits the caller's list in place; removeAll also removes any other line equal to an
        // archived one.
        original.removeAll(archive);
        return original;
    }

    /**
     * Writes name|ability|source|longDescription, with the ability as its numeric index.
     * decodeSkill maps an ability field that contains no ability name, such as "2", to index 0.
     */
    private String encodeSkill(FeatureTrigger trigger) {
        StringBuffer buf = new StringBuffer();
        GenericSkillTrigger gs = (GenericSkillTrigger) trigger;
        buf.append(gs.getName());
        buf.append(DELIMITER);
        buf.append(gs.getAbility());
        buf.append(DELIMITER);
        buf.append(gs.getSource());
        buf.append(DELIMITER);
        buf.append(gs.getLongDescription());
        return buf.toString();
    }

    /**
     * At least three fields are required; with fewer, nextToken throws NoSuchElementException,
     * which the outer catch turns into null.
     */
    private FeatureTrigger decodeSkill(String token) {
        token = token.trim();

        if (token.length() <= 0 || token.startsWith("#"))
            return null;

        StringTokenizer sTokenSkill = new StringTokenizer(token, DELIMITER);
        String tokens[];

        try {
            String name = sTokenSkill.nextToken();
            String ability = sTokenSkill.nextToken();
            String group = sTokenSkill.nextToken();

            String desc = null;
            if (sTokenSkill.hasMoreTokens()) {
                try {
                    desc = sTokenSkill.nextToken();
                } catch (NoSuchElementException ignored) {

                }
            }

            GenericSkillTrigger featureTrigger = new GenericSkillTrigger();

            if (name != null)
                featureTrigger.setName(name);

            if (ability != null) {
                // These defaults remain only if the Rules lookup throws; otherwise the array from
                // Rules replaces them.
                String[] abilities = new String[]{"STR", "DEX", "CON", "INT", "WIS", "CHA"};
                try {
                    abilities = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
                } catch (Exception e) {
                }
                // idx is the index of the first name, in array order, found in the ability field.
                // No match gives 0. "DEX" and "(DEX)" both give 1.
                List<String> names = Arrays.asList(abilities);
                // A field naming two abilities yields the one earlier in the array: "DEX or STR"
                // with the defaults gives 0.
                int idx = names.stream()
                        .filter(a -> ability.contains(a))
                        .mapToInt(names::indexOf)
                        .findFirst()
                        .orElse(0);
                // The index is narrowed to a byte; with the six default names it ranges from 0 to
                // 5.
                featureTrigger.setAbility((byte) idx);
            }
            if (group != null) {
                featureTrigger.setSource(group);
            }


            if (desc != null) {
                //add the html tags
                desc = "<html><body>" + desc + "</body></html>";
                featureTrigger.setDescription(desc);
                featureTrigger.setShortDescription(desc);
                featureTrigger.setLongDescription(desc);

            }

            // Fields after the description are checked as in the trait decoder. A non-integer that
            // is not true or false rejects the line, while a zero only logs a warning.
            if (sTokenSkill.hasMoreTokens()) {
                tokens = new String[sTokenSkill.countTokens()];
                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = sTokenSkill.nextToken();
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
