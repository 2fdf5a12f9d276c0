/*
 * Holds the game's skill templates, loaded lazily from the application game file with id 100 the
 * first time accessSkills finds the array empty. Loading merges the skills attached to enabled
 * Skill triggers with templates parsed line by line from that file. When nothing usable is found
 * it falls back to a single 'Generic Skill'. Static helpers index skills and templates by name and
 * copy groups from templates onto skills.
 */
package com.calsatro.d20.common.game.skill;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public class SkillBinder {
    private static final Logger lg = LoggingManager.getLogger(SkillBinder.class);

    /**
     * Both arrays start empty rather than null, so the lookups can iterate before anything is
     * loaded.
     */
    private GenericSkillTemplate[] _skills = new GenericSkillTemplate[0];
    private GenericSkillTrigger[] _skillTriggers = new GenericSkillTrigger[0];

    /**
     * Any load failure is printed, and the current, possibly empty, array is returned.
     */
    public GenericSkillTemplate[] accessSkills() {
        if (_skills == null || _skills.length <= 0) {
            try {
                load(Rules.getInstance().getAbstractApp().accessGameFile((short) 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _skills;
    }

    public GenericSkillTrigger[] accessSkillTriggers() {
        return _skillTriggers;
    }

    public boolean hasSkill(String skillName) {
        return null != accessSkill(skillName);
    }

    public boolean hasSkillTrigger(String skillName) {
        return null != accessSkillTrigger(skillName);
    }

    /**
     * Searches only what is already loaded, without calling accessSkills, and returns the first
     * name that matches ignoring case, or null.
     */
    public GenericSkillTemplate accessSkill(String skillName) {
        for (int i = 0; i < _skills.length; i++) {
            if (_skills[i].getName().equalsIgnoreCase(skillName)) {
                return _skills[i];
            }
        }
        return null;
    }

    public GenericSkillTrigger accessSkillTrigger(String skillName) {
        for (int i = 0; i < _skillTriggers.length; i++) {
            if (_skillTriggers[i].getName().equalsIgnoreCase(skillName)) {
                return _skillTriggers[i];
            }
        }
        return null;
    }

    /**
     * Trigger skills are added first, so they come before file entries in the returned array;
     * GenericSkill instances go into the template list, so GenericSkill is a GenericSkillTemplate
     * subtype.
     */
    private static GenericSkillTemplate[] load(File file, FileCommon.BufferedReaderProvider readerProvider) throws IOException {
        ArrayList<GenericSkillTemplate> skills = new ArrayList<GenericSkillTemplate>();
        ArrayList<GenericSkillTrigger> skillTriggers = new ArrayList<>();
        for (final FeatureTrigger t : Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getEnabledFeatureTriggers(GenericSkillTrigger.TYPE_SKILL)) {
            // Protect Serialized trigger objects that have no name but not corresponding skill template
            if (t.getName().isEmpty())
                continue;
            // A trigger of another class returned for the Skill type would throw
            // ClassCastException here.
            skillTriggers.add((GenericSkillTrigger) t);
        }
        // Sync up skill triggers with (soon-to-be) skills
        if (!skillTriggers.isEmpty()) {
            for (GenericSkillTrigger gs : skillTriggers) {
                // default, simple skill templates represented by triggers
                if (gs.getSkill() == null || gs.getName().isEmpty() || gs.getName().equals("?"))
                    continue;
                skills.add(gs.getSkill());
            }
        }

        BufferedReader reader = null;
        try {
            reader = readerProvider.provide(file);

            String line;
            // Tracks names from file lines only, so the first line with a given exact name wins
            // and later ones are logged. A file entry is not checked against names already taken
            // from triggers.
            Set<String> duplicateNamePreventer = new HashSet<String>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {// skip empty lines and comments
                    try {
                        GenericSkillTemplate template = new GenericSkillTemplate(line);
                        String skillName = template.getName();
                        if (!duplicateNamePreventer.contains(skillName)) {
                            // default, simple skill templates represented by triggers
                            if (!template.getName().isEmpty() && !template.getName().equals("?")) {
                                // Names that are empty or '?' are skipped without being recorded;
                                // '?' is the name the no-argument template constructor assigns.
                                skills.add(template);
                                duplicateNamePreventer.add(skillName);
                            }
                        } else
                            lg.warn("Ignored duplicate skill by name: " + skillName);
                    } catch (MalformedSkillException mse) {
                        // A malformed line is logged and skipped, so one bad line does not stop
                        // the rest of the file.
                        lg.warn(mse.getMessage());
                    }
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    lg.warn("Failed to close reader", e);
                }
            }
        }

        // An empty result is replaced by the generic fallback, so callers get at least one
        // template.
        if (!skills.isEmpty()) {
            return skills.toArray(new GenericSkillTemplate[skills.size()]);
        } else {
            return (new GenericSkillTemplate[]{buildGenericSkill()});
        }
    }

    /**
     * A CharacterCodingException from the UTF-8 reader triggers one retry with the standard
     * reader; any other failure is logged and leaves _skills unchanged. A missing file installs
     * the generic fallback.
     */
    public void load(File file) {
        if (file.exists()) {
            try {
                _skills = load(file, FileCommon.BuffereReaderProvider_UTF_8());
            } catch (CharacterCodingException cce) {
                lg.info("Unable to decode Skills with UTF-8, falling back to standard decoding");
                try {
                    _skills = load(file, FileCommon.BuffereReaderProvider_Standard());
                } catch (Exception e) {
                    lg.warn("Failed reading Skills", e);
                }
            } catch (Exception e) {
                lg.warn("Failed reading Skills (UTF-8)", e);
            }
        } else {
            lg.warn("Skills file not found: " + file.getAbsolutePath());
            _skills = new GenericSkillTemplate[]{buildGenericSkill()};
        }

    }

    /**
     * Ability index 0 and no group.
     */
    private static GenericSkillTemplate buildGenericSkill() {
        return (new GenericSkillTemplate("Generic Skill", (byte) 0, null));
    }


    /**
     * Create a map of game skills by name
     */
    public static Map<String, GenericSkill> mapSkills(GenericSkill[] skills) {
        // Insertion order follows the array; with duplicate names the later skill replaces the
        // earlier value but keeps the first one's position. A null array gives an empty map.
        Map<String, GenericSkill> mapSkills = new LinkedHashMap<String, GenericSkill>();
        if (skills == null) return mapSkills;
        for (int i = 0; i < skills.length; i++)
            mapSkills.put(skills[i].getName(), skills[i]);
        return mapSkills;
    }

    /**
     * Create a map of game skill templates by name
     */
    public static Map<String, GenericSkillTemplate> mapSkillTemplates(GenericSkillTemplate[] templates) {
        Map<String, GenericSkillTemplate> mapSkills = new LinkedHashMap<String, GenericSkillTemplate>();
        if (templates == null) return mapSkills;
        for (int i = 0; i < templates.length; i++)
            mapSkills.put(templates[i].getName(), templates[i]);
        return mapSkills;
    }

    /**
     * Looks templates up by exact, case-sensitive name, the same way mapSkillTemplates keys them;
     * skills without a template keep their group and are logged as errors.
     */
    public static void updateGroups(Collection<GenericSkill> skills, Map<String, GenericSkillTemplate> allSkills) {
        for (GenericSkill skill : skills) {
            GenericSkillTemplate template = allSkills.get(skill.getName());
            if (null != template) {
                skill.setGroup(template.getGroup());
            } else {
                lg.error("Failed to find template for skill: " + skill.getName());
            }
        }
    }
}
