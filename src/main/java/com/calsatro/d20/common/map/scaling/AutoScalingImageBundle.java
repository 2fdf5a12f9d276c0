/*
 * Keeps a map's floor images as one ordered list whose index is the stacking order, and lets
 * callers add, remove, reorder and hit-test them. The same live list is exposed through
 * accessBundle and through the getBundle/setBundle pair. reclaim passes each cached scaled bitmap
 * from an earlier bundle to the matching image here.
 */
package com.calsatro.d20.common.map.scaling;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The floor images of a map in painting order: the first is drawn first, at the bottom.
 */
public class AutoScalingImageBundle implements Serializable {
    private static final long serialVersionUID = 4471633127069526406L;

    private final ArrayList<AutoScalingImage> _bundle = new ArrayList<>();

    /**
     * The live list, bottom first.
     */
    public List<AutoScalingImage> accessBundle() {
        return _bundle;
    }

    /**
     * The images as a bean property, the form in which the XML streams save and restore them.
     */
    public ArrayList<AutoScalingImage> getBundle() {
        return _bundle;
    }

    public void setBundle(ArrayList<AutoScalingImage> bundle) {
        // Replaced in place, so the list returned by accessBundle stays the live one.
        _bundle.clear();
        _bundle.addAll(bundle);
    }

    /**
     * Adds the image on top.
     */
    public void addASI(AutoScalingImage asi) {
        _bundle.add(asi);
    }

    public boolean deleteASI(AutoScalingImage asi) {
        // AutoScalingImage doesn't override equals, so remove and indexOf match only the very same
        // object, not an identical-looking copy.
        return _bundle.remove(asi);
    }

    /**
     * Moves the image one place up; false when it is already on top or not here.
     */
    public boolean raise(AutoScalingImage asi) {
        int i = _bundle.indexOf(asi);
        if (i < 0 || i >= _bundle.size() - 1)
            return false;
        // Swaps the image with its neighbour above: raise(A) on [A, B, C] gives [B, A, C].
        _bundle.set(i, _bundle.get(i + 1));
        _bundle.set(i + 1, asi);
        return true;
    }

    /**
     * Moves the image one place down; false when it is already at the bottom or not here.
     */
    public boolean sink(AutoScalingImage asi) {
        int i = _bundle.indexOf(asi);
        if (i <= 0)
            return false;
        _bundle.set(i, _bundle.get(i - 1));
        _bundle.set(i - 1, asi);
        return true;
    }

    /**
     * The floor image ids the bundle uses, each once.
     */
    public Set<Short> accessImageIDs() {
        Set<Short> ids = new LinkedHashSet<>();
        // Insertion order is kept, so ids come bottom first, in order of first use.
        for (AutoScalingImage asi : _bundle)
            ids.add(asi.getID());
        return ids;
    }

    /**
     * The topmost image whose footprint holds the cell, or null.
     */
    public AutoScalingImage findASI(Point cell) {
        // Searching from the top means the image painted last wins where footprints overlap.
        for (int i = _bundle.size() - 1; i >= 0; i--) {
            AutoScalingImage asi = _bundle.get(i);
            if (asi.getFootprint().contains(cell))
                return asi;
        }
        return null;
    }

    /**
     * Reuses the scaled copies held by a bundle this one replaces, such as the previous copy of
     * the same map, so unchanged images are not scaled again.
     */
    public void reclaim(AutoScalingImageBundle prior) {
        if (null == prior || prior == this)
            return;
        // Every image is tried against every old one; an image takes the first same-id cached
        // bitmap it meets and ignores the rest.
        for (AutoScalingImage asi : _bundle)
            for (AutoScalingImage old : prior._bundle)
                asi.reclaim(old);
    }
}
