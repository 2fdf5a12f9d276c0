package com.calsatro.d20.common.hints;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.util.XML;
import com.teamdev.jxbrowser.os.Environment;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A manager of hints for some part of the interface.
 */
public final class HintsManager {
    /**
     * Hint key to message, loaded once at construction and never modified afterwards.
     */
    private final ConcurrentHashMap<String, String> _hints;
    private final Set<String> _suppressedHints;
    private final String _type;

    private JComponent _anchor;

    /**
     * Constructs a manager for the provided interface
     *
     * @param initialAnchor The default anchor of any hints triggered.
     * @param type          Unique identifier of the type of interface for which to manage hints.
     */
    public HintsManager(JComponent initialAnchor, String type) {
        _type = type;

        // Both loaders fall back to an empty collection, so missing or unreadable files never make
        // construction fail.
        _hints = loadHints(defineContentFile());

        _suppressedHints = loadMemory();
        _anchor = initialAnchor;
    }

    String accessType() {
        return _type;
    }

    public void assignAnchor(JComponent anchor) {
        _anchor = anchor;
    }

    private File defineContentFile() {
        // For type "Map" this is res/MapHints.xml, relative to the working directory.
        return new File("res/" + _type + "Hints.xml");
    }

    private File defineMemoryFile() {
        // For type "Map" this is MapHintMemory.dat in the user directory.
        return new File(D20.getUserDir(), _type + "HintMemory.dat");
    }

    private static ConcurrentHashMap<String, String> loadHints(File file) {
        if (file.exists()) {
            try {
                Document doc = getDocument(file);
                doc.getDocumentElement().normalize();

                // "*" matches every element, whatever its nesting. Any element with attributes
                // must have both key and msg; one without aborts the whole load and yields an
                // empty map. A repeated key keeps the later message.
                final NodeList nodes = doc.getElementsByTagName("*");
                ConcurrentHashMap<String, String> hints = new ConcurrentHashMap<>();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.hasAttributes()) {
                        NamedNodeMap attrs = node.getAttributes();

                        hints.put(attrs.getNamedItem("key").getNodeValue(), attrs.getNamedItem("msg").getNodeValue());
                    }
                }
                return hints;
            } catch (Exception e) {
                LoggingManager.warn(HintsManager.class, "Failed to parse Document.", e);
            }
        } else
            LoggingManager.warn(HintsManager.class, "No hints file found at: " + file);

        LoggingManager.debug(HintsManager.class, "Returning empty hint map.");
        return new ConcurrentHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private Set<String> loadMemory() {
        final File file = defineMemoryFile();
        // A directory at this path counts as no memory. Content that is not a Set fails the cast
        // inside the try and also falls back to empty.
        if (file.isFile())
            try {
                return (Set<String>) XML.fromXML(file);
            } catch (Exception e) {
                LoggingManager.warn(HintsManager.class, "Failed to decode memory", e);
            }

        LoggingManager.debug(HintsManager.class, "Returning empty memory.");

        return new HashSet<>();
    }

    private static Document getDocument(File file) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(file);
    }

    private static final Image ICON_HELP = LAF.Icons.HELP.getImage();

    /**
     * Triggers a hint to be shown, which may not happen if its suppressed.
     *
     * @param key    Unique code for the desired hint.
     * @param anchor The window with which to anchor this hint, can be null to use default anchor.
     * @return True if the hint is now showing, false if suppressed.
     */
    public boolean triggerHint(final String key, Component anchor) {
        // Checked before the message lookup, so an unknown key is only logged when hints could
        // otherwise show.
        if (isSuppressed(key) || Environment.isMac())
            return false;

        final String msg = _hints.get(key);
        if (null != msg) {
            // A null anchor falls back to the default anchor, which may itself be null.
            final Component triggerAnchor = null != anchor ? anchor : _anchor;
            // True only means the dialog was handed to D20LF.swingSafe.
            D20LF.swingSafe(new TriggerHintLogic(key, triggerAnchor), false);

            return true;
        }

        LoggingManager.severe(HintsManager.class, "No message for key: " + key);
        return false;

    }

    /**
     * Triggers a hint to be shown, which may not happen if its suppressed.
     *
     * @param key Unique code for the desired hint.
     * @return True if the hint is now showing, false if suppressed.
     */
    public boolean triggerHint(final String key) {
        return triggerHint(key, _anchor);
    }

    private class TriggerHintLogic extends SafeRunnable {
        private final String _key;
        private final Component _triggerAnchor;

        private TriggerHintLogic(String key, Component anchor) {
            super(TriggerHintLogic.class.getName() + " for " + key);
            this._key = key;
            this._triggerAnchor = anchor;
        }

        @Override
        protected void safeRun() {
            // _hints is never modified after construction, so this is the same non-null message
            // found in triggerHint.
            final JDialog dlg = HintWRP.build(HintsManager.this, _key, _hints.get(_key)).buildDialog(_triggerAnchor);
            try {
                // An icon failure is only logged, so the hint still appears.
                dlg.setIconImage(ICON_HELP);
            } catch (Exception e) {
                LoggingManager.warn(TriggerHintLogic.class, "Failed to setIconImage", e);
            }
            dlg.setVisible(true);
        }
    }

    /**
     * Triggers one of the hints from the set pool of hints to be shown, which may not happen if its suppressed.
     * A randomizer will keep choosing hints from the pool until it runs out of possibilities.
     *
     * @return True if the hint is now showing, false if suppressed, or could not be found.
     */
    public boolean triggerRandomHint() {
        // Shuffling a copy tries each key at most once per call and stops at the first that shows.
        // An empty map, or every key suppressed, returns false.
        final List<String> keys = new ArrayList<>(_hints.keySet());
        Collections.shuffle(keys);

        for (String key : keys) {
            if (triggerHint(key))
                return true;
        }

        return false;
    }

    /**
     * @param key Unique code for the desired hint.
     * @return True when this hint should be suppressed. False if it can be shown.
     */
    public boolean isSuppressed(String key) {
        // These global settings suppress every key. A NullPointerException, raised when the app or
        // its preferences are not reachable, also counts as suppressed.
        try {
            if (!Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("allowHints"))
                return true;

            if (Rules.getInstance().getAbstractApp().isFullScreen())
                return true;

            if (Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("useDockableUI"))
                return true;
        } catch (NullPointerException npe) {
            return true;
        }

        return _suppressedHints.contains(key);
    }

    public void suppressHint(String key, boolean suppress) {
        // Must run on the event thread. Every change rewrites the whole memory file.
        D20LF.throwIfNotEventThread();

        if (suppress)
            _suppressedHints.add(key);
        else
            _suppressedHints.remove(key);

        saveMemory();
    }

    private void saveMemory() {
        try {
            final File file = defineMemoryFile();
            // A failed save is only logged; the in-memory set has already changed, so the choice
            // holds for this session but may not survive a restart.
            XML.toXML(_suppressedHints, file);
        } catch (Exception e) {
            LoggingManager.warn(HintsManager.class, "Failed to encode memory", e);
        }
    }

    /**
     * Clear the suppression list, which is equivalent to turning on all hints again.
     */
    public void resetSuppressionList() {
        // Cleared in memory first, then persisted, like suppressHint.
        _suppressedHints.clear();
        saveMemory();
    }
}
