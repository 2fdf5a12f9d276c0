/*
 * Static Swing helpers that share no state apart from the logger. They cover equalizing preferred
 * sizes, error dialogs, sleeping until a minimum time has passed, revalidating a root pane, and
 * normalizing sentence punctuation. They also fix one preferred dimension, set TAB focus
 * traversal, build grayed icons, and search the component tree downward through children or upward
 * through parents.
 */
package com.calsatro.d20.laf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public class SwingLibrary {
    private static final Logger _log = LoggingManager.getLogger( SwingLibrary.class );

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private SwingLibrary() {
        super();
    }

    public static void matchSize(Collection<? extends JComponent> components, Dimension padding) {
        // The collection is copied to an array so that both collection overloads share the array
        // implementation.
        matchSize(components.toArray(new JComponent[components.size()]), padding);
    }

    public static void matchSize(Collection<? extends JComponent> components) {
        matchSize(components.toArray(new JComponent[components.size()]), new Dimension(0, 0));
    }

    public static void matchSize(JComponent[] components) {
        matchSize(components, new Dimension(0, 0));
    }

    /**
     * This runs two passes: the first finds the largest preferred width and height, and the second
     * applies that padded maximum to every component. For example, sizes 80x20 and 100x18 with
     * padding 10x4 all become 110x24. An empty array changes nothing, and a null padding throws.
     */
    public static void matchSize(JComponent[] components, Dimension padding) {
        //Find maximum
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < components.length; i++) {
            Dimension size = components[i].getPreferredSize();
            maxWidth = Math.max(maxWidth, size.width);
            maxHeight = Math.max(maxHeight, size.height);
        }

        //Pad
        maxWidth += padding.width;
        maxHeight += padding.height;

        //Apply
        for (int i = 0; i < components.length; i++) {
            // A new Dimension is made for each component because Dimension is mutable, so no two
            // components share one size object.
            components[i].setPreferredSize(new Dimension(maxWidth, maxHeight));
        }
    }

    public static class Dialog {
        /**
         * The modal dialog is titled "Error" and is positioned relative to the frame that contains
         * the anchor.
         */
        public static void error(JComponent anchor, String message) {
            JOptionPane.showMessageDialog(anchor, message, "Error", JOptionPane.ERROR_MESSAGE);
        }

        public static void error(JComponent anchor, Throwable t) {
            // ObjectLibrary turns the throwable into a single message string before it is shown.
            error(anchor, ObjectLibrary.buildCollapsedExceptionMessage(t));
        }
    }

    /**
     * The thread sleeps only for the part of minimumPause not yet used since referenceTime. For
     * example, with reference 1000, now 1300 and minimum 500, it sleeps 200 ms. If the time has
     * already passed, it returns at once, and an interrupt is logged and ends the wait early.
     */
    public static void provideMinimumPause(long referenceTime, long minimumPause) {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - referenceTime;
        if (elapsedTime < minimumPause)
            try {
                Thread.sleep(minimumPause - elapsedTime);
            } catch (InterruptedException ie) {
                _log.warn("generatePause interrupted", ie);
            }
    }

    public static void providePause(long pause) {
        // Using the current time as the reference makes this sleep for the full pause.
        provideMinimumPause(System.currentTimeMillis(), pause);
    }

    /**
     * Validation happens at the enclosing JRootPane. This does nothing when c is not inside a root
     * pane.
     */
    public static void forceValidate(Component c) {
        Component root = SwingUtilities.getRootPane(c);
        if (root != null)
            root.validate();
    }

    /**
     * Null or empty input gives "". A trailing NO_PUNCTUATION marker is removed and no period is
     * added, so "Done~NO_P~" becomes "Done". Text ending in '.', '?' or '!' is returned unchanged,
     * and anything else gets a period, so "Saved" becomes "Saved.".
     */
    public static String enforcePunctuation(String original) {
        if (original == null)
            return "";

        if (original.length() == 0)
            return "";

        if (original.endsWith(NO_PUNCTUATION))
            return original.substring(0, original.length() - NO_PUNCTUATION.length());

        if (original.endsWith(".") || original.endsWith("?") || original.endsWith("!"))
            return original;

        return original + ".";
    }

    /**
     * Callers append this marker to opt out of the period that enforcePunctuation would otherwise
     * add.
     */
    public static final String NO_PUNCTUATION = "~NO_P~";

    /**
     * The current preferred width is kept and only the height is replaced; fixWidth does the
     * reverse.
     */
    public static void fixHeight(JComponent component, int height) {
        Dimension prefSize = component.getPreferredSize();
        component.setPreferredSize(new Dimension(prefSize.width, height));
    }

    public static void fixWidth(JComponent component, int width) {
        Dimension prefSize = component.getPreferredSize();
        component.setPreferredSize(new Dimension(width, prefSize.height));
    }

    /**
     * Makes TAB and shift-TAB move the focus forward and backward, e.g. out of a JTextArea.
     */
    public static void createTabKeyTraversalOverrides(JComponent component) {
        // Each set holds only its one keystroke, so the component's default traversal keys for
        // that direction are replaced, not extended.
        Set<AWTKeyStroke> keySet = new HashSet<AWTKeyStroke>(Arrays
                .asList(KeyStroke.getKeyStroke("pressed TAB")));
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keySet);
        keySet = new HashSet<AWTKeyStroke>(Arrays
                .asList(KeyStroke.getKeyStroke("shift pressed TAB")));
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keySet);
    }

    public static ImageIcon disabledIcon(ImageIcon icon) {
        // A new, grayed ImageIcon is returned on each call, and the source icon is left unchanged.
        Image grayImage = GrayFilter.createDisabledImage(icon.getImage());
        return new ImageIcon(grayImage);
    }

    /**
     * All direct children are tested before any recursion, so a direct child wins over deeper
     * matches. The recursion then goes depth-first in child order, so it is not a strict
     * breadth-first search. The parent itself is never tested, subclasses of target match, and
     * null means nothing was found.
     */
    public static Component fetchFromWithin(Container parent, Class target) {
        Component[] children = parent.getComponents();

        // Scan through the local children and return the first matching a search class
        for (int i = 0; i < children.length; i++)
            if (target.isAssignableFrom(children[i].getClass()))
                return children[i];

        // If no local child matches, then scan each child container's children
        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof Container) {
                Component result = fetchFromWithin((Container) children[i], target);
                if (result != null)
                    return result;
            }

        return null;
    }

     /**
     * Scan above for target class.
     */
    public static Component scanAbove(Component comp, Class<? extends Component> target) {
        // If the comp is a match, return immediately
        if (target.isAssignableFrom(comp.getClass()))
            return comp;

        // This is reached only when comp does not match. The recursion climbs through parents
        // until one matches or a component has no parent, which returns null.
        Container parent = comp.getParent();
        if (null != parent)
            return scanAbove(parent, target);
        else
            return null;
    }
}
