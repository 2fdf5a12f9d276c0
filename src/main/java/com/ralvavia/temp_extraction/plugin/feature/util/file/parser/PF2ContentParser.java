/*
 * Reads HTML rule text one line at a time, from a single file or from every .html file under a
 * folder tree. Header lines open records holding name, level, type and an HTML description built
 * up from the lines that follow. The records are then turned into spells, traits or item templates
 * and stored in the application's libraries. parse drives the flow: readFilesFromDir passes each
 * file's lines to parser, which fills the shared records map, and addToLibrary then reads that
 * map. Per-line state (current record, name, description, trait flag) lives in fields, and records
 * and parserCount carry over from one file to the next within an instance.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file.parser;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

public class PF2ContentParser {
    private String _source;
    private String _startTag;
    private String _type;
    /**
     * Fixed at construction and chooses the parsing rules, while _type may be switched to "item"
     * by item-simple headers and chooses the library branch.
     */
    private String _mode;
    private Document doc;
    private Document clean;
    /**
     * Sorted and keyed by record name, so a later record with the same name replaces the earlier
     * one, though parserCount counts both.
     */
    private TreeMap<String, TreeMap<String, String>> records = new TreeMap<>();
    /**
     * Null before the first header of each file; body lines seen while it is null only extend
     * description, which the next header resets.
     */
    private TreeMap<String, String> currentRecord = null;
    private String name = "";
    private String description = "";
    /**
     * True while consecutive trait lines are being joined into one open paragraph that has no
     * closing tag yet.
     */
    private boolean traits = false;
    private boolean _test = false;
    private int parserCount = 0;

    public PF2ContentParser(String source, String startTag, String type, boolean test) {
        _source = source;
        _startTag = startTag;
        _type = type;
        // A null type makes both mode and type "feature", which parses Stat-H1 headers and adds
        // nothing to any library.
        _mode = type != null ? type : "feature";
        _test = test;
        name = "";
        if (_type == null) _type = "feature";
    }

    public boolean parse() {
        try {
            // Null makes readFilesFromDir start from _source; only IOException is caught, and
            // addToLibrary runs even when no record was found.
            readFilesFromDir(null);
            addToLibrary();
        } catch (IOException e) {
            System.out.println("[PF2SpellParseFile] failed to parse source " + _source);
            return false;
        }
        return true;
    }

    public void readFilesFromDir(File folder) throws IOException {
        String ext = ".html";
        List<String> lines = null;

        if (folder == null) {
            folder = new File(_source);
        }
        // listFiles gives null when the path is not a listable directory, and the path is then
        // read as one file whatever its extension.
        File[] entries = folder.listFiles();
        if (entries == null) {
            parser(Files.readAllLines(Paths.get(folder.getPath())));
            return;
        }
        // Subfolders are walked recursively; files without a .html extension are skipped.
        for (final File fileEntry : entries) {
            if (fileEntry.isFile() && fileEntry.getName().toLowerCase().endsWith(ext)) {
                System.out.println(fileEntry.getPath());
                lines = Files.readAllLines(Paths.get(fileEntry.getPath()));
                parser(lines);
            } else if (fileEntry.isDirectory()) {
                readFilesFromDir(fileEntry);
            }
        }
    }

    public boolean parser(List<String> lines) throws IOException {
        // With null lines, _source itself is read as a file.
        if (lines == null) lines = Files.readAllLines(Paths.get(_source));
        // The cleaned copy keeps only simple text tags plus p and span, so out below holds only
        // those.
        Whitelist wl = Whitelist.simpleText();
        wl.addTags("p", "span");
        Cleaner cleaner = new Cleaner(wl);
        //Start reading the file one line at a time
        for (String line : lines) {
            // The tab entity becomes "^" so tab-separated fields survive text extraction, e.g.
            // "Fireball&#9;Spell 3" gives text "Fireball^Spell 3".
            line = line.replace("&#9;", "^");
            doc = Jsoup.parse(line);
            clean = cleaner.clean(doc);//perform cleaning op
            if (doc.body().text().trim().isEmpty()) continue;

            // Both class names must appear on the same line for it to count as an item header.
            if (_mode.equalsIgnoreCase("item-simple") && doc.body().html().contains("CharOverride-1") && doc.body().html().contains("Body-indent")) {
                // Flushes the previous record before a header starts a new one; the first header
                // finds currentRecord null.
                if (currentRecord != null) {
                    currentRecord.put("description", description);
                    records.put(name, currentRecord);
                    name = "";
                    parserCount++;
                }
                name = doc.body().getElementsByClass("CharOverride-1").text().trim();
                // Drops the last character, e.g. "Rope:" becomes "Rope".
                if (name.contains(":")){
                    name = name.substring(0, name.length()-1);
                }
                currentRecord = new TreeMap<String, String>();
                description = "";//reset description
                traits = false;
                // Switching _type here makes addToLibrary use the item branch.
                _type = "item";
                String text = doc.body().text();//text now name ^ cost ^ etc.
                int idx = text.indexOf("^");
                String level = "0";
                currentRecord.put("name", name);
                currentRecord.put("level", level);
                currentRecord.put("type", _type);
                // There is no continue here, so the header line itself is also appended to the
                // fresh description below.
                System.out.println("[SIMPLE-" + _type + "]" + name + " [" + _type + " " + level + "]");
            } else if (doc.body().html().contains("Stat-H1")) {
                if (currentRecord != null) {
                    currentRecord.put("description", description);
                    records.put(name, currentRecord);
                    name = "";
                    parserCount++;
                }
                currentRecord = new TreeMap<String, String>();
                description = "";//reset description
                traits = false;
                String text = doc.body().text();//text now name ^ cost ^ etc.
                int idx = text.indexOf("^");
                String level = "0";
                // With no "^" after position 0, the record gets no name, level or type and is
                // stored under the current name, "" after a flush; blank keys are skipped in
                // addToLibrary.
                if (idx > 0) { //this is needed to deal with the header
                    name = text.substring(0, idx).trim();
                    String type = text.substring(idx + 1);
                    // All digits in the remainder join into the level: "Spell 3" gives level "3"
                    // and type "Spell".
                    level = type.replaceAll("\\D+", "").trim();
                    type = type.replaceAll("[^a-zA-Z\\s]+", "").trim();
                    if (_type.equalsIgnoreCase("cantrip")) level = "0";
                    currentRecord.put("name", name);
                    currentRecord.put("level", level);
                    currentRecord.put("type", type);
                    System.out.println("[COMPLEX-" + _type + "]" + name + " [" + _type + " " + level + "]");
                    // The heading uses the mode-derived _type, not the type parsed from the line.
                    description += "<h2>" + name + " (" + _type + " " + level + ")</h2>";
                }
                // The header line is not added to the description beyond this heading.
                continue;
            }

            //once it gets here, we are in the spell registry
            String out = clean.body().html();//get the internal html
            if (out.isEmpty()) continue;

            //Collect consecutive trait lines into one paragraph
            if (doc.body().html().contains("Stat-Traits") || doc.body().html().contains("Table-Straits") ||
                    doc.body().html().contains("Table-Traits")) {
                // Two lines "<p>Evocation</p>" and "<p>Fire</p>" become
                // "<p><strong>Traits:</strong> Evocation, Fire" until a non-trait line closes the
                // paragraph.
                if (traits == false) {
                    out = out.replace("<p>", "<p><strong>Traits:</strong> ").replace("</p>", "");
                } else {
                    out = out.replace("<p>", ", ").replace("</p>", "");
                }
                description += out;
                traits = true;
                continue;
            } else if (traits == true) {
                description += "</p>";
                traits = false;
            }
            //bolds stuff inside spans
            if (doc.body().html().contains("<span")) {
                out = out.replace("span", "strong");
                if (out.contains(name + ":")) {
                    out = out.replace("</strong>", "</strong>");
                } else {
                    out = out.replace("</strong>", ":</strong>");
                }
                description += out.replace("^", " ");
            } else {
                description += out.replace("^", " ");
            }
        }
        // Stores the last record of this file and resets currentRecord, so the next file does not
        // store it again.
        if (currentRecord != null) {
            currentRecord.put("description", description);
            records.put(name, currentRecord);
            name = "";
            parserCount++;
            currentRecord = null;
        }
        // Checked after the final flush, so false means no record has been stored.
        if (records.size() <= 0) return false;

        System.out.println(records.size());
        System.out.println("PARSERCOUNT = " + parserCount);
        return true;
    }

    //thing items below here
    public void addToLibrary() {
        System.out.println("TEST MODE: " + _test);
        // Test mode ends after parsing without touching the application.
        if (_test) return;
        DM app = (DM) Rules.getInstance().getAbstractApp();
        int addedToLibrary = 0;

        System.out.println("Adding " + _type + " elements");

        // The branch depends on _type, which item-simple headers may have changed to "item".
        if (_type.equalsIgnoreCase("spell") || _type.equalsIgnoreCase("focus") || _type.equalsIgnoreCase("ritual") || _type.equalsIgnoreCase("cantrip")) {

            List<FeatureBehavior> spellList = new ArrayList<>();
            records.forEach((k, v) -> {
                if (k.trim().isEmpty()) return;
                byte l = 0;
                // Cantrips keep level 0; elsewhere Byte.parseByte throws NumberFormatException for
                // a level above 127, which neither this method nor parse catches.
                if (!_type.equalsIgnoreCase("cantrip")) {
                    if (v.get("level") != null && !v.get("level").isEmpty()) l = Byte.parseByte(v.get("level"));
                }
                // Each record starts from the library's default Spell behavior, given a new usage
                // and a new GenericSpell.
                FeatureBehavior fb = app.accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
                fb.setFeatureUsage(new FeatureUsage());
                fb.setFeature(new GenericSpell());
                if (fb != null) {
                    System.out.println("creating thing " + k);
                    fb.setName(v.get("name"));
                    fb.getFeature().setFeatureName(v.get("name"));
                    fb.getFeature().setLevel(l);
                    fb.getFeature().setCost(1);
                    fb.getFeatureUsage().setActionWord("Casts");
                    fb.setGroup("Pathfinder 2 Core");
                    fb.getFeatureUsage().setDescription(v.get("description"));
                    fb.getFeatureUsage().setNotes("Imported from Pathfinder 2 Core Rules");
                    fb.setEnabled(true);
                    spellList.add(fb);
                }
            });
            // Storage happens inside JFXThread.runSafe once the list is complete; exceptions there
            // are printed, not rethrown.
            JFXThread.runSafe(() -> {
                try {
                    if (!spellList.isEmpty()) app.accessFeatureBehaviorLibrary().addToStorage(spellList);
                    System.out.println("Added " + spellList.size() + " to the library");
                } catch (Exception e) {
                    System.out.println(e);
                }
            });
        } else if (_type.equalsIgnoreCase("feature")) {
            //features are not added to any library
        } else if (_type.equalsIgnoreCase("feat") || _type.equalsIgnoreCase("background")) {
            List<FeatureTrigger> traitList = new ArrayList<>();
            records.forEach((k, v) -> {
                if (k.trim().isEmpty()) return;
                byte l = 0;
                if (v.get("level") != null && !v.get("level").isEmpty()) l = Byte.parseByte(v.get("level"));
                System.out.println("working with thing " + k);

                GenericTrait trait = new GenericTrait();
                trait.setName(k);
                // The tab comes from the type parsed from the record's header line.
                trait.setTab(v.get("type"));
                trait.setLongDescription(v.get("description"));
                trait.setDescription(trait.getLongDescription());
                trait.setShortDescription(trait.getLongDescription());
                trait.setSource("Pathfinder 2 Core");
                trait.setProduct("Pathfinder 2 Core");
                trait.setLevel(l);
                trait.setEnabled(true);
                traitList.add(trait);
            });
            JFXThread.runSafe(() -> {
                try {
                    if (!traitList.isEmpty()) app.accessFeatureTriggerLibrary().addToStorage(traitList);
                } catch (Exception e) {
                    System.out.println(e);
                }
            });
        } else if (_type.equalsIgnoreCase("item") || _type.equalsIgnoreCase("rune") || _type.equalsIgnoreCase("snare")) {
            List<FeatureTrigger> itemList = new ArrayList<>();
            records.forEach((k, v) -> {
                if (k.trim().isEmpty()) return;
                byte l = 0;
                if (v.get("level") != null && !v.get("level").isEmpty()) l = Byte.parseByte(v.get("level"));
                System.out.println("working with thing " + k);

                ItemTemplate item = new ItemTemplate();
                item.setName(k);
                item.setDescription(v.get("description"));
                item.assignInfo(v.get("description"));
                // The description is HTML, so the phrase must sit in one text run; 2-hand is
                // checked last and wins when both phrases appear.
                if (v.get("description").contains("held in 1 hand")){
                    item.assignAmmunitionType("1-hand");
                }
                if (v.get("description").contains("held in 2 hand")){
                    item.assignAmmunitionType("2-hand");
                }
                item.assignName(item.getName());
                item.setTab("item");
                item.setSource("Pathfinder 2 Core");
                item.setProduct("Pathfinder 2 Core");
                item.setLevel(l);
                item.setEnabled(true);
                itemList.add(item);
            });
            JFXThread.runSafe(() -> {
                try {
                    if (!itemList.isEmpty()) app.accessFeatureTriggerLibrary().addToStorage(itemList);
                } catch (Exception e) {
                    System.out.println(e);
                }
            });
        }
    }
}
