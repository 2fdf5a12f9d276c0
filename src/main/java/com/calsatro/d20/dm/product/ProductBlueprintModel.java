/*
 * Holds everything a product is built from: its handle, upload state, images, a base64-stored
 * description, short ids of library content, lists of file paths, selected rule keys and a teaser.
 * Its accessors mostly hand out and store the live collections with no copying. A new blueprint
 * starts with empty collections and strings, local changes set to true and a last-upload value of
 * -1. Rule keys pair by index with rule file names to build the key-to-file mapping.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.lf.LastUpdatedCellRenderer;
import com.calsatro.d20.dm.dlc.DownloadedProduct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProductBlueprintModel {
    /**
     * Rule keys used in the rules set and in the mapping.
     */
    static final String
            CLASSES = "Classes",
            FEATS = "Feats",
            SKILLS = "Skills",
            SPELLS = "Spells",
            MARKERS = "Markers",
            STATS = "Stats",
            STATUS = "Status";
    /**
     * Same order as RULES_FILENAMES, since generateRulesMapping pairs the two arrays by index.
     */
    static final String[] KEYS = {CLASSES, FEATS, SKILLS, SPELLS, MARKERS, STATS, STATUS};
    /**
     * Must have at least as many entries as KEYS; for example, index 4 pairs Markers with
     * markers.zip.
     */
    private static final String[] RULES_FILENAMES = {"classes.txt", "feats.txt", "skills.txt", "spells.txt", "markers.zip", "stats.zip", "status.zip"};

    /**
     * toString and peekProductID read through the handle, so it must not be null when they are
     * called.
     */
    private ProductHandle _handle;

    private boolean _localChanges;

    /**
     * -1 for a new blueprint; isUploaded judges the value through LastUpdatedCellRenderer.
     */
    private long _lastUploaded;

    private String _imagePath;

    private String _thumbPath;

    /**
     * Stored base64 encoded; pokeDescription and peekDescription convert to and from plain text.
     */
    private String _description;

    private List<String> _optionalPaths;

    /**
     * Short ids of the library items of each kind included in the product.
     */
    private List<Short> _maps;
    private List<Short> _creatures;
    private List<Short> _handouts;
    private List<Short> featureBehaviors;
    private List<Short> pools;
    private List<Short> featureTriggers;
    private List<Short> scripts;
    private List<Short> creatureclasstemplates;

    private List<String> _flrPaths;
    private List<String> _ctrPaths;
    private List<String> _itemPaths;

    private List<String> _lightsPaths;

    private List<String> _markersPaths;

    private List<String> _statusPaths;

    /**
     * Selected keys from KEYS; it is a set, so selecting a key twice keeps one entry.
     */
    private Set<String> _rules;

    private Set<String> _scriptFilesPaths;
    private Set<String> _addonsRulesPaths;

    private ProductTeaserModel _teaser;

    /**
     * Wraps a default handle, with every other field set as in the main constructor.
     */
    @Deprecated
    public ProductBlueprintModel() {
        this(new ProductHandle());
    }

    ProductBlueprintModel(ProductHandle handle) {
        _handle = handle;

        _localChanges = true;
        _lastUploaded = -1l;

        _imagePath = "";
        _thumbPath = "";

        _description = "";

        _optionalPaths = new ArrayList<>();

        _maps = new ArrayList<>();
        _creatures = new ArrayList<>();
        _handouts = new ArrayList<>();
        featureBehaviors = new ArrayList<>();
        featureTriggers = new ArrayList<>();
		pools = new ArrayList<>();
		scripts = new ArrayList<>();
        creatureclasstemplates = new ArrayList<>();

		_flrPaths = new ArrayList<>();
        _ctrPaths = new ArrayList<>();
        _itemPaths = new ArrayList<>();
        _lightsPaths = new ArrayList<>();
        _markersPaths = new ArrayList<>();
        _statusPaths = new ArrayList<>();

        _rules = new HashSet<>();

        _scriptFilesPaths = new HashSet<>();
        _addonsRulesPaths = new HashSet<>();

        _teaser = new ProductTeaserModel();
    }

    /**
     * Getters here return the stored collection itself, so changes made through it change this
     * blueprint.
     */
    public List<String> getLightsPaths() {
        return _lightsPaths;
    }

    /**
     * Setters keep the caller's collection as given, with no copy.
     */
    public void setLightsPaths(List<String> _lightsPaths) {
        this._lightsPaths = _lightsPaths;
    }

    public List<String> getMarkersPaths() {
        return _markersPaths;
    }

    public void setMarkersPaths(List<String> _markersPaths) {
        this._markersPaths = _markersPaths;
    }

    public List<String> getStatusPaths() {
        return _statusPaths;
    }

    public void setStatusPaths(List<String> _statusPaths) {
        this._statusPaths = _statusPaths;
    }

    public List<Short> getFeatureTriggers() {
        return featureTriggers;
    }

    public void setFeatureTriggers(List<Short> featureTriggers) {
        this.featureTriggers = featureTriggers;
    }

    public List<Short> getPools() {
        return pools;
    }

    public void setPools(List<Short> pools) {
        this.pools = pools;
    }

    public List<Short> getCreatureClassTemplates() {
        return creatureclasstemplates;
    }

    public void setCreatureClassTemplates(List<Short> creatureClassTemplates) {
        this.creatureclasstemplates = creatureClassTemplates;
    }

    public List<Short> getFeatureBehaviors() {
        return featureBehaviors;
    }

    public void setFeatureBehaviors(List<Short> featureBehaviors) {
        this.featureBehaviors = featureBehaviors;
    }

    public static final String ARCHIVE_KEY = "blueprint.dat";

    public ProductHandle getHandle() {
        return _handle;
    }

    public void setHandle(ProductHandle handle) {
        _handle = handle;
    }

    public boolean isLocalChanges() {
        return _localChanges;
    }

    public void setLocalChanges(boolean localChanges) {
        _localChanges = localChanges;
    }

    boolean isUploaded() {
        return LastUpdatedCellRenderer.isUploaded(_lastUploaded);
    }

    public long getLastUploaded() {
        return _lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        _lastUploaded = lastUploaded;
    }

    public String getImagePath() {
        return _imagePath;
    }

    public void setImagePath(String imagePath) {
        _imagePath = imagePath;
    }

    public String getThumbPath() {
        return _thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        _thumbPath = thumbPath;
    }

    /**
     * Encodes desc's bytes in the platform default charset as base64; for example, "Hi" is stored
     * as "SGk=". A null desc throws.
     */
    void pokeDescription(final String desc) {
        _description = ObjectLibrary.base64EncodeBytes(desc.getBytes());
    }

    /**
     * Reverses pokeDescription, turning the decoded bytes back into text with the same default
     * charset.
     */
    String peekDescription() {
        return new String(ObjectLibrary.base64DecodeString(_description));
    }

    /**
     * Returns the raw base64 form, not readable text.
     */
    @Deprecated
    public String getDescription() {
        return _description;
    }

    /**
     * Stores the value as given, so it must already be base64 for peekDescription to read it.
     */
    @Deprecated
    public void setDescription(String description) {
        _description = description;
    }

    public List<String> getOptionalPaths() {
        return _optionalPaths;
    }

    public void setOptionalPaths(List<String> optionalPaths) {
        _optionalPaths = optionalPaths;
    }

    public List<Short> getMaps() {
        return _maps;
    }

    public void setMaps(List<Short> maps) {
        _maps = maps;
    }

    public List<Short> getCreatures() {
        return _creatures;
    }

    public void setCreatures(List<Short> creatures) {
        _creatures = creatures;
    }

    public List<Short> getHandouts() {
        return _handouts;
    }

    public void setHandouts(List<Short> handouts) {
        _handouts = handouts;
    }

    public List<String> getFlrPaths() {
        return _flrPaths;
    }

    public void setFlrPaths(List<String> flrPaths) {
        _flrPaths = flrPaths;
    }

    public List<String> getCtrPaths() {
        return _ctrPaths;
    }

    public void setCtrPaths(List<String> ctrPaths) {
        _ctrPaths = ctrPaths;
    }

    public List<String> getItemPaths() {
        return _itemPaths;
    }

    public void setItemPaths(List<String> itemPaths) {
        _itemPaths = itemPaths;
    }

    public Set<String> getRules() {
        return _rules;
    }

    public void setRules(Set<String> rules) {
        _rules = rules;
    }

    public Set<String> getScriptFilesPaths() {
        return _scriptFilesPaths;
    }

    public void setScriptFilesPaths(Set<String> _coreFilesPaths) {
        this._scriptFilesPaths = _coreFilesPaths;
    }

    public Set<String> getAddonsRulesPaths() {
        return _addonsRulesPaths;
    }

    public void setAddonsRulesPaths(Set<String> _addonsFilesPaths) {
        this._addonsRulesPaths = _addonsFilesPaths;
    }

    /**
     * True only for an exact key present in the set, such as "Spells".
     */
    boolean isRuleSelected(String key) {
        return _rules.contains(key);
    }

    boolean areRulesEmpty() {
        return _rules.isEmpty();
    }

    /**
     * Builds a fresh ordered map on each call, from KEYS[i] to RULES_FILENAMES[i] in KEYS order;
     * for example, Classes maps to classes.txt and Status to status.zip.
     */
    public static Map<String, String> generateRulesMapping() {
        final Map<String, String> mapping = new LinkedHashMap<>();

        for (int i = 0; i < KEYS.length; i++)
            mapping.put(KEYS[i], RULES_FILENAMES[i]);

        return mapping;
    }

    public ProductTeaserModel getTeaser() {
        return _teaser;
    }

    public void setTeaser(ProductTeaserModel teaser) {
        _teaser = teaser;
    }

    /**
     * Passes the handle's id to DownloadedProduct.peekID and returns its result.
     */
    public Integer peekProductID() {
        return DownloadedProduct.peekID(_handle.getId());
    }

    /**
     * Uses the handle's text, which is the product name.
     */
    @Override
    public String toString() {
        return _handle.toString();
    }

    public List<Short> getScripts() {
        return scripts;
    }

    public void setScripts(List<Short> scripts) {
        this.scripts = scripts;
    }
}
