/*
 * Holds one floor image's placement on a map and paints it at any zoom. The saved state is the
 * image id, footprint, name, flags and visibility mask. The scaled bitmap is a transient cache,
 * built on the first paint at a given pixel size and reused until that size or the id changes.
 * AutoScalingImageBundle passes caches between images through reclaim when a map is replaced, so
 * unchanged images are not scaled again.
 */
package com.calsatro.d20.common.map.scaling;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * A floor image stretched over a rectangle of cells. A locked image cannot be moved or resized on
 * the map; a sticky one snaps to whole cells when it is. The visibility mask works as for items:
 * DM.MASK_ALL hides the image from players.
 */
public class AutoScalingImage implements Serializable {
    private static final long serialVersionUID = -2619117245216117585L;

    private short _id;
    private Rectangle _footprint;
    private String _name;
    private boolean _locked;
    private boolean _sticky;
    private int _visibilityMask;

    /**
     * The image scaled for the last size it was painted at; rebuilt when the size changes.
     */
    private transient BufferedImage _scaled;

    public AutoScalingImage(short id, Rectangle footprint, String name, boolean locked, boolean sticky) {
        _id = id;
        // Copied, so later changes to the caller's rectangle can't move the image; setFootprint
        // and getFootprint copy in the same way.
        _footprint = new Rectangle(footprint);
        _name = name;
        _locked = locked;
        _sticky = sticky;
        _visibilityMask = DM.MASK_NONE;
    }

    public short getID() {
        return _id;
    }

    public void setID(short id) {
        _id = id;
        // A new id means a different picture, so the cached bitmap is dropped. A footprint change
        // needs no such step, because a different pixel size already fails the cache check.
        _scaled = null;
    }

    /**
     * A copy of the footprint, in cells.
     */
    public Rectangle getFootprint() {
        return new Rectangle(_footprint);
    }

    public void setFootprint(Rectangle footprint) {
        _footprint = new Rectangle(footprint);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public boolean isLocked() {
        return _locked;
    }

    public void setLocked(boolean locked) {
        _locked = locked;
    }

    public boolean isSticky() {
        return _sticky;
    }

    public void setSticky(boolean sticky) {
        _sticky = sticky;
    }

    public int getVisibilityMask() {
        return _visibilityMask;
    }

    public void setVisibilityMask(int visibilityMask) {
        _visibilityMask = visibilityMask;
    }

    /**
     * Whether players see the image.
     */
    public boolean determineIfItemIsVisible() {
        // Any mask other than DM.MASK_ALL counts as visible, including values other than
        // DM.MASK_NONE.
        return _visibilityMask != DM.MASK_ALL;
    }

    public void toggleVisibility() {
        // Switches between the two fixed masks, so any other mask value becomes DM.MASK_ALL.
        _visibilityMask = determineIfItemIsVisible() ? DM.MASK_ALL : DM.MASK_NONE;
    }

    /**
     * Draws the floor image stretched over the pixel rectangle. Without an image nothing is drawn.
     */
    public void paint(Graphics2D g2, GenericMapView mapView, Rectangle at) {
        // A zero or negative size is skipped, since BufferedImage would reject it.
        if (at.width <= 0 || at.height <= 0)
            return;
        Image scaled = resolveScaled(mapView, at.width, at.height);
        if (null != scaled)
            g2.drawImage(scaled, at.x, at.y, mapView);
    }

    private Image resolveScaled(GenericMapView mapView, int width, int height) {
        // The cache is used only when the pixel size matches exactly; any zoom change rebuilds it.
        if (null != _scaled && _scaled.getWidth() == width && _scaled.getHeight() == height)
            return _scaled;

        com.calsatro.d20.common.util.ImageProvider images = mapView.accessApp().accessImageProvider();
        // Returning null for a missing source or for the placeholder leaves _scaled unchanged, so
        // a later paint tries again once the real image is available.
        Image source = images.getFloorImage(_id);
        // the placeholder shown while the image is fetched is not kept as the scaled copy
        if (null == source || source == images.getAnonymous(com.calsatro.d20.common.util.ImageProvider.Categories.FLOOR))
            return null;
        // Very large footprints are drawn straight from the source rather than cached.
        if ((long) width * height > 16_000_000L)
            return source.getScaledInstance(width, height, Image.SCALE_FAST);

        // Reached only for at most 16,000,000 pixels; the product is taken in long so that large
        // sizes can't overflow. A size of 5000 by 4000 would instead be scaled afresh on every
        // paint. Here the source is drawn once, with bilinear interpolation, into an ARGB bitmap
        // that is kept as the cache.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = scaled.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(source, 0, 0, width, height, null);
        g2.dispose();
        _scaled = scaled;
        return _scaled;
    }

    /**
     * Takes over another image's scaled copy when it shows the same picture.
     */
    void reclaim(AutoScalingImage prior) {
        // Fills only an empty cache, and only from an image with the same id; a borrowed bitmap of
        // the wrong size is rebuilt by resolveScaled on the next paint.
        if (null == _scaled && null != prior._scaled && prior._id == _id)
            _scaled = prior._scaled;
    }

    @Override
    public String toString() {
        return _name + " (" + _id + ")";
    }
}
