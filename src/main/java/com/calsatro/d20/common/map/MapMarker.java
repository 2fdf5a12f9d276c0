/*
 * Models a named map pin whose position and size are in cells, with an icon, a description and an
 * ownership type. Type and name are combined into a MarkerKey so that the same marker can be found
 * again on another copy of the map. Visibility and hit testing read the type and the square around
 * the point. Painting draws into a caller's Graphics2D and puts its state back afterwards. As a
 * Tethered object it follows one creature by UIN, and it adds itself to or removes itself from a
 * model's marker list.
 */
package com.calsatro.d20.common.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.io.Serializable;

import javafx.embed.swing.SwingFXUtils;

/**
 * A named pin on the map at a point in cells, with an icon and a description. The type says who
 * it belongs to: "DM", "Public", "Player:" plus a username, or "preset" for a template the game
 * master copies from. Names are unique on a map, so the name and type make its key.
 */
public class MapMarker implements Tethered {
    private static final long serialVersionUID = -5611216062442286385L;

    public static final String TYPE_DM = "DM";
    public static final String TYPE_PUBLIC = "Public";
    public static final String TYPE_PRESET = "preset";
    public static final String PREFIX_PLAYER = "Player:";

    /**
     * Identifies a marker across the game master's map and a player's copy of it.
     */
    public static final class MarkerKey implements Serializable {
        private static final long serialVersionUID = 3105883364126521872L;

        /**
         * Either field may be null; equality and hashing go through String.valueOf, so two null
         * names compare equal.
         */
        private final String _name;
        private final String _type;

        public MarkerKey(String name, String type) {
            _name = name;
            _type = type;
        }

        /**
         * Builds a fresh key from the marker's current name and type, so renaming a marker stops
         * it matching keys made earlier.
         */
        public boolean matches(MapMarker marker) {
            return equals(marker.buildKey());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MarkerKey))
                return false;
            MarkerKey k = (MarkerKey) o;
            return String.valueOf(_name).equals(String.valueOf(k._name)) && String.valueOf(_type).equals(String.valueOf(k._type));
        }

        @Override
        public int hashCode() {
            // Uses the same String.valueOf forms as equals, so keys that are equal always hash
            // alike.
            return 31 * String.valueOf(_name).hashCode() + String.valueOf(_type).hashCode();
        }

        @Override
        public String toString() {
            // Shows only the name, so keys that differ only by type print the same.
            return _name;
        }
    }

    private String _name;
    private String _description;
    private String _type;
    private short _iconId;
    private float _x;
    private float _y;
    private float _width;
    private float _height;
    private boolean _customSize;
    /**
     * Null means the marker is not tethered; otherwise it holds the UIN of the creature it
     * follows.
     */
    private Long _tetheredUIN;

    /**
     * The position starts at (0,0); the stored width and height of 1 are ignored until customSize
     * is turned on.
     */
    public MapMarker() {
        _name = "Marker";
        _description = "";
        _type = TYPE_DM;
        _iconId = 0;
        _width = 1f;
        _height = 1f;
        _customSize = false;
    }

    /**
     * Reads the raw type field rather than getType, so a marker with a null type gets a key with a
     * null type, not one with DM.
     */
    public MarkerKey buildKey() {
        return new MarkerKey(_name, _type);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Never null; a marker without a type counts as the game master's.
     */
    public String getType() {
        return (_type == null) ? TYPE_DM : _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public short getIconId() {
        return _iconId;
    }

    public void setIconId(short iconId) {
        _iconId = iconId;
    }

    public float getX() {
        return _x;
    }

    public void setX(float x) {
        _x = x;
    }

    public float getY() {
        return _y;
    }

    public void setY(float y) {
        _y = y;
    }

    /**
     * Size in cells; one cell unless a custom size was set.
     */
    public float getWidth() {
        // The stored width is kept while customSize is off, so turning it back on restores the
        // earlier size.
        return _customSize ? _width : 1f;
    }

    public void setWidth(float width) {
        _width = width;
    }

    public float getHeight() {
        return _customSize ? _height : 1f;
    }

    public void setHeight(float height) {
        _height = height;
    }

    public boolean isCustomSize() {
        return _customSize;
    }

    public void setCustomSize(boolean customSize) {
        _customSize = customSize;
    }

    public Long getTetheredUIN() {
        return _tetheredUIN;
    }

    public void setTetheredUIN(Long tetheredUIN) {
        _tetheredUIN = tetheredUIN;
    }

    public boolean isPreset() {
        // The comparison ignores case, while ownedBy compares exactly.
        return TYPE_PRESET.equalsIgnoreCase(getType());
    }

    /**
     * True when the type is "Player:" followed by this username.
     */
    public boolean ownedBy(String username) {
        // Case-sensitive: a type of "Player:alice" is owned by "alice" but not by "Alice".
        return null != username && getType().equals(PREFIX_PLAYER + username);
    }

    /**
     * Public markers show to everyone, player markers to their owner; the game master's and
     * presets to nobody else.
     */
    public boolean isVisibleTo(String username) {
        // With a null username only Public markers count as visible.
        return TYPE_PUBLIC.equalsIgnoreCase(getType()) || ownedBy(username);
    }

    /**
     * True when the map point lies within the marker's square, which is centred on its point.
     */
    public boolean contains(Point2D point) {
        // Edges are inclusive: a default-size marker at (3,4) covers x from 2.5 to 3.5 and y from
        // 3.5 to 4.5.
        float hw = getWidth() / 2f;
        float hh = getHeight() / 2f;
        return point.getX() >= _x - hw && point.getX() <= _x + hw && point.getY() >= _y - hh && point.getY() <= _y + hh;
    }

    /**
     * Draws the icon centred on the pixel point, radius pixels out, with its name beneath. A
     * highlighted marker gets a ring. Without an icon image a filled circle stands in.
     */
    public void paintImmediate(Graphics2D g2, Point at, int radius, float alpha, boolean highlight, ImageProvider imageProvider, ImageObserver observer) {
        // The caller's graphics state is saved here and restored in the finally block, so the
        // Graphics2D comes back unchanged even if drawing throws.
        Composite composite = g2.getComposite();
        Stroke stroke = g2.getStroke();
        Color color = g2.getColor();
        Font font = g2.getFont();
        try {
            // An alpha of 1 or more leaves the composite as it is; a negative alpha is clamped to
            // 0.
            if (alpha < 1f)
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));

            // The box is at least 2 pixels, so radius 0 still draws something; radius 10 gives a
            // 20-pixel box starting 10 pixels up and left of the point.
            int size = Math.max(2, radius * 2);
            Image icon = resolveIcon(imageProvider);
            if (null != icon) {
                g2.drawImage(icon, at.x - radius, at.y - radius, size, size, observer);
            } else {
                Ellipse2D dot = new Ellipse2D.Double(at.x - radius, at.y - radius, size, size);
                g2.setColor(new Color(200, 40, 40, 200));
                g2.fill(dot);
                g2.setColor(Color.WHITE);
                g2.draw(dot);
            }

            if (highlight) {
                // The ring width is radius/8 with a floor of 2, e.g. radius 24 gives a 3-pixel
                // stroke.
                g2.setStroke(new BasicStroke(Math.max(2f, radius / 8f)));
                g2.setColor(Color.YELLOW);
                g2.draw(new Ellipse2D.Double(at.x - radius, at.y - radius, size, size));
            }

            // Small markers get no label. The font size is radius/2 clamped to 9..14, so radius 20
            // gives 10pt and radius 40 gives 14pt.
            if (null != _name && radius >= 8) {
                g2.setFont(font.deriveFont(Font.BOLD, Math.max(9f, Math.min(14f, radius / 2f))));
                FontMetrics fm = g2.getFontMetrics();
                int w = fm.stringWidth(_name);
                int x = at.x - w / 2;
                // Dropping the baseline by the ascent puts the top of the text at the bottom edge
                // of the circle.
                int y = at.y + radius + fm.getAscent();
                g2.setColor(Color.BLACK);
                // A black copy one pixel down and right is drawn first as a shadow under the white
                // text.
                g2.drawString(_name, x + 1, y + 1);
                g2.setColor(Color.WHITE);
                g2.drawString(_name, x, y);
            }
        } finally {
            g2.setComposite(composite);
            g2.setStroke(stroke);
            g2.setColor(color);
            g2.setFont(font);
        }
    }

    /**
     * Converts the JavaFX image on every call; a missing provider, a missing image or any
     * exception yields null, and painting then falls back to the circle.
     */
    private Image resolveIcon(ImageProvider imageProvider) {
        if (null == imageProvider)
            return null;
        try {
            javafx.scene.image.Image fx = imageProvider.getImageFX("MARKERS", _iconId);
            return (null == fx) ? null : SwingFXUtils.fromFXImage(fx, null);
        } catch (Exception e) {
            LoggingManager.debug(MapMarker.class, "No icon for marker " + _name + ": " + e.getMessage());
            return null;
        }
    }

    // Tethered

    /**
     * Follows the tethered creature, sitting on the centre of its footprint.
     */
    @Override
    public void recognizeMobMoved(GenericMapObject mob) {
        // Ignores untethered markers, other creatures, and creatures with no location; the UIN is
        // unboxed, which is safe only because null was checked first.
        if (null == _tetheredUIN || mob.getUIN() != _tetheredUIN.longValue() || null == mob.getLocation())
            return;
        Point center = mob.resolveCenter();
        // The half-cell offset puts the marker in the middle of the centre cell, e.g. centre (4,6)
        // gives (4.5,6.5).
        _x = center.x + 0.5f;
        _y = center.y + 0.5f;
    }

    @Override
    public void attach(GenericMapModel model) {
        // Without the contains check, repeated attach calls would add the marker more than once.
        if (!model.accessMarkers().contains(this))
            model.accessMarkers().add(this);
    }

    @Override
    public void detach(GenericMapModel model) {
        // Removes the first element equal to this marker.
        model.accessMarkers().remove(this);
    }

    @Override
    public String toString() {
        // Returns null when the marker has no name.
        return _name;
    }
}
