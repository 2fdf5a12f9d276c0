/*
 * Decodes and archives creature class templates through the DM's creature class binder rather than
 * by parsing the given lines. getFile stores the DM that decode and archive later use, so it must
 * run before them. decode reloads the binder from game file 400 and returns each distinct
 * template, enabled. archive drops templates whose names match a selection, ignoring case, and
 * re-encodes the rest.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class CreatureClassTemplateDecoder implements FileDecoder<CreatureClassTemplate> {

    public static final String DELIMITER = "|";
    private static final Logger lg = LoggingManager.getLogger(CreatureClassTemplateDecoder.class);
    public static final String KEY = "CreatureClassTemplate";

    /**
     * Set only by getFile, so decode and archive throw NullPointerException if called before it.
     */
    private DM _dm;

    @Override
    public File getFile(DM dm) {
        File classTemplates;

        try {
            _dm = dm;
            classTemplates = dm.accessGameFile((short) 400);
        } catch (Exception e) {
            lg.debug(e);
            return null;
        }
        return classTemplates;
    }

    @Override
    public List<CreatureClassTemplate> decode(List<String> fileContent) {
        // fileContent is not read; the templates come from the binder after it reloads the game
        // file.
        CreatureClassBinder binder = _dm.accessBinder_CreatureClass();

        List<CreatureClassTemplate>  retv = new ArrayList<>();

        try {
            binder.load(_dm.accessGameFile((short) 400));
        } catch (Exception e) {
            lg.error("Could not load from classes.txt", e);
        }
       // Every template is switched on, and contains (using equals) keeps a template from being
       // added twice.
       binder.getClasses().forEach((k,v)->{
           v.setEnabled(true);
           if(!retv.contains(v)) {
               retv.add(v);
           }

       });


        return retv;
    }

    @Override
    public List<String> encode(List<CreatureClassTemplate> objects) {
        List<String> res = new ArrayList<>();
        for (CreatureClassTemplate template : objects) {
            res.add(template.encode());
        }
        return res;
    }

    @Override
    public List<String> archive(List<String> original, List<CreatureClassTemplate> selected) {
        System.out.println("attempting to archive...");

        List<CreatureClassTemplate> archive = new ArrayList<>();
        // The original lines passed in are ignored; the kept lines are rebuilt by encoding what is
        // left of the binder's list.
        List<CreatureClassTemplate> source = _dm.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList();

        for(CreatureClassTemplate cts:source){
            for(CreatureClassTemplate select:selected){
               if(cts.getName().equalsIgnoreCase(select.getName())){
                   archive.add(cts);
               }
            }
        }
        // Removal is by name match, case-insensitive, so "Fighter" selected also removes a
        // template named "FIGHTER".
        source.removeAll(archive);

        original = new ArrayList<>();
        for(CreatureClassTemplate cts:source){
            original.add(cts.encode());
        }



        return original;
    }
}
