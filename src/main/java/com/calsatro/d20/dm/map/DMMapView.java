/*
 * Shows the DM's map and accepts drops of roster members, creature templates and item templates
 * onto grid cells, placing, moving or limboing creatures and sending each change on the app's
 * channels. It paints the fog-of-war mask in one of three modes: a PC preview, a lightweight mode
 * when the mask is hidden, and the full mask. The full mask uses editing colours while the
 * fog-of-war instrument is current. Display flags for damage, HP-zero, status and gradients come
 * from preferences in the constructor and are exposed through the showX overrides. A floor-mask
 * dirty flag is raised by makeBufferDirty, makeBufferDirty_FloorMaskOnly and repaintFloor, and is
 * cleared only by the full-mask branch of paintMask.
 */
package com.calsatro.d20.dm.map;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.init.RosterMembersTransferable;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.item.ItemTemplateTransferable;
import com.calsatro.d20.common.map.ColorProvider;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.creature.CreatureTemplateTransferable;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.instrument.MapInstrument_ImageScaler;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.TransferHandler;

import org.apache.logging.log4j.Logger;

public final class DMMapView extends GenericMapView<DMMapModel> {
    private static final Logger lg = LoggingManager.getLogger(DMMapView.class);
    /**
     * Magenta at alpha 100 of 255. It fills the easy fog-of-war polygons in the DM's non-PC mask
     * modes.
     */
    private static final Color FILL_EASY = new Color(235, 0, 235, 100);


    private boolean _showDamage;
    private boolean _showHPZero;
    private boolean _showStatus;
    private boolean _showDamageNumeric;
    private boolean _useGradients;
    /**
     * Both colour providers are created once and reused on every paint.
     */
    private final FillColor _fillColor = new FillColor();
    private final PCFillColor _PCFillColor = new PCFillColor();

    private class Xfer extends TransferHandler {
        @Override
        public boolean canImport(TransferSupport support) {
            // A drop is accepted if any one of the offered flavors is recognised, even when other
            // offered flavors are not.
            for (DataFlavor flavor : support.getDataFlavors()) {
                if (RosterMembersTransferable.FLAVOR.equals(flavor))
                    return true;
                else if (CreatureTemplateTransferable.FLAVOR.equals(flavor))
                    return true;
                else if (ItemTemplateTransferable.FLAVOR.equals(flavor))
                    return true;
            }

            return false;
        }

        @Override
        public boolean importData(TransferSupport support) {
            // This repeats the flavor check because importData can be called directly.
            if (!canImport(support))
                return false;

            Transferable goods = support.getTransferable();
            Point dropAt = support.getDropLocation().getDropPoint();
            // The drop pixel is converted to a grid cell. The item and creature imports treat a
            // null cell as off-map, and the roster import treats it as a move to limbo.
            Point cell = DMMapView.this.getCellCoord(dropAt);

            try {
                // Flavors are tried in a fixed order: roster, then creature template, then item
                // template. A transferable that supports several of them is imported only once, as
                // the first match.
                if (goods.isDataFlavorSupported(RosterMembersTransferable.FLAVOR))
                    importFromRoster((ArrayList<Long>) goods.getTransferData(RosterMembersTransferable.FLAVOR), cell);
                else if (goods.isDataFlavorSupported(CreatureTemplateTransferable.FLAVOR))
                    importNewCreature((CreatureTemplate) goods.getTransferData(CreatureTemplateTransferable.FLAVOR), cell);
                else if (goods.isDataFlavorSupported(ItemTemplateTransferable.FLAVOR))
                    importNewItem((ItemTemplate) goods.getTransferData(ItemTemplateTransferable.FLAVOR), cell);

                // After any import, both buffers are marked dirty and the floor is repainted, so
                // the new or moved token appears at once.
                makeBufferDirty();
                repaintFloor();
                refresh();
            } catch (Exception e) {
                D20Sound.beep();
                LoggingManager.warn(Xfer.class, "Failed to import: " + goods, e);
            }

            return false;
        }

        private DMMapModel accessMapNative() {
            return DMMapView.this.accessMap();
        }

        private void importNewItem(ItemTemplate template, Point location) {
            ItemInPlay newOne = new ItemInPlay(template);

            // With no map or no cell the item is not placed on a map, but it is still created,
            // refreshed and sent.
            if (hasMap() && null != location)
                accessMapNative().addItem(newOne, location);
            else
                D20Sound.beep();

            _dm.accessMapView().refresh();
            _dm.accessChannels().sendItem(newOne);
        }

        private void importNewCreature(CreatureTemplate template, Point location) {
            // Transient references are restored against the DM before the template is used to
            // build a creature.
            template.restoreTransientReferences(_dm);

            final CreatureInPlay newOne;

            // A creature dropped on a map cell is added inactive and hidden. Otherwise it joins
            // the game without a map.
            if (hasMap() && null != location) {
                boolean active = false;
                boolean visible = false;

                newOne = _dm.accessGameNative().addCreature(template, accessMapNative(), location, null, active);
                newOne.setVisible(visible);

            } else {
                newOne = new CreatureInPlay(template);
                _dm.accessGameNative().addCreature(newOne);
            }

            // Bind the effects of equipped items to the new creature as caster and target
            for (AppliedFeatureBehavior behavior : newOne.getTemplate().getStashForEquippedEffects()) {
                behavior.getFeatureBehaviorInProgress()
                        .setCasterUIN(
                                newOne.getUIN()
                        );

                behavior
                        .getFeatureBehaviorInProgress()
                        .assignTargets(
                                new ArrayList<AbstractCreatureInPlay>() {{
                                    add(newOne);
                                }}
                        );
            }

            // The creature receives its own new list holding the stashed behaviors, rather than
            // the template's stash list itself.
            newOne.setAppliedFeatureBehaviorList(new ArrayList<>(newOne.getTemplate().getStashForEquippedEffects()));
            _dm.accessGameNative().notifyPopulationChanged();
            _dm.accessChannels().sendCreature(newOne);
        }

        private void importFromRoster(ArrayList<Long> UINs, Point location) {
            // A null drop cell sends every dragged creature to limbo through the else branch
            // below.
            DMMapModel map = location != null ? accessMap() : null;

            if (null != map) {

                // Create or move all the tokens to the same map vs multiple maps
                for (AbstractCreatureInPlay mini : _dm.accessCreatures(UINs)) {

                    // A creature not yet on this map is taken off its old map and added here. One
                    // already on this map is simply relocated to the drop cell.
                    if (!map.hasCreature(mini)) {

                        // Creatures in limbo have no old map, so the cleanup below is skipped for
                        // them.
                        if (!mini.inLimbo()) {

                            Long mapUIN = mini.getMapUIN();

                            try {
                                // When the old map is not found, this throws
                                // IllegalArgumentException. The catch only logs it, and the
                                // creature is still added to the target map.
                                DMMapModel oldMap = _dm.accessMaps().getMapByUIN(mapUIN);

                                // Tethers are detached from the old map only when that map's UIN
                                // matches the creature's map UIN.
                                if (oldMap.getUIN() == mini.getMapUIN())
                                    for (Tethered item : mini.getTethers()) {
                                        item.detach(oldMap);
                                    }

                                // The creature's map is cleared, and it is given a new movement
                                // model bound to it, before it is removed from the old map.
                                mini.assignMap(null);

                                MapObjectMovementModel movement = new MapObjectMovementModel();
                                mini.setMovement(null);
                                movement.assignMOB(mini);
                                mini.setMovement(movement);

                                oldMap.removeCreature((CreatureInPlay)mini);
                            } catch (IllegalArgumentException iae) {
                                lg.warn("Creature map was not open or found. " +
                                        "Ignoring source map for move.");
                            }
                        }

                        // Every dragged creature is placed on the same drop cell.
                        map.addCreature((CreatureInPlay)mini, location);

                    } else {

                        mini.setLocation(location);

                    }

                    _dm.accessChannels().sendCreature((CreatureInPlay)mini);

                }

            } else {

                // Each creature is removed from every map, put in limbo, and sent.
                DMManyMapView maps = _dm.accessMaps();
                for (AbstractCreatureInPlay mini : _dm.accessCreatures(UINs)) {
                    maps.removeCreature((CreatureInPlay)mini);

                    mini.putInLimbo();

                    _dm.accessChannels().sendCreature((CreatureInPlay)mini);

                }
            }

            // One population notice is sent for the whole batch, after every creature has been
            // handled.
            _dm.accessGameNative().notifyPopulationChanged();
        }
    }

    private final static String MSG_MASK_DISABLED = "Fog of War is active but is not displayed " + LAF.getAccText(JudgeHotKeys.Map.TOGGLE_FOW);

    private final DM _dm;

    private BufferedImage _imgMaskDisabled;
    private BufferedImage _bufferFloorMask;
    /**
     * Set to true by makeBufferDirty and repaintFloor. It is reset to false only after the
     * full-mask branch of paintMask runs.
     */
    private boolean _bufferFloorMaskDirty;
    /**
     * The mask starts shown and the PC preview starts off.
     */
    private boolean _showMask;
    private boolean _pcMask;

    public DMMapView(final DM dm, DMMapConsoleView mapInstrument) {
        super(dm, dm.accessGameNative(), mapInstrument, false);

        _dm = dm;
        _showMask = true;

        _pcMask = false;
        // A 1x1 transparent image starts as the floor-mask buffer.
        _bufferFloorMask = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        _bufferFloorMaskDirty = true;

        // The transfer handler is installed before buildContent runs. Preferences are applied
        // afterwards.
        setTransferHandler(new Xfer());
        buildContent();

        // The damage reveal preference is a mode string, and any value other than "None" turns
        // damage display on.
        assignShowDamage(dm.accessPreferences().accessDamageReveal());
        assignShowDamageNumeric(dm.accessPreferences().accessBoolean("damageNumericReveal"));
        assignShowHPZero(dm.accessPreferences().accessBoolean("showHPZero"));
        assignShowStatus(dm.accessPreferences().accessBoolean("statusReveal"));
        assignUseGradients(dm.accessPreferences().accessBoolean("enableFOWUseGradients"));

    }

    /**
     * Both toggles delegate to their poke method, repaint, and return the new state so the caller
     * can report it.
     */
    public boolean toggleShowMask() {
        return pokeShowMask(!_showMask);
    }

    public boolean pokeShowMask(boolean show) {
        _showMask = show;
        LoggingManager.info(DMMapView.class, "Show mask key toggled to " + _showMask);
        repaint();
        return _showMask;
    }

    public boolean togglePCMask() {
        return pokePCMask(!_pcMask);
    }

    public boolean pokePCMask(boolean show) {
        _pcMask = show;
        LoggingManager.info(DMMapView.class, "Show PC mask key toggled to " + _pcMask);
        repaint();
        return _pcMask;
    }

    public boolean isMaskShown() {
        return _showMask;
    }

    public void assignShowDamage(String mode) {
        // A null mode also turns damage on, because "None".equals(null) is false.
        _showDamage = !"None".equals(mode);
    }

    public void assignShowDamageNumeric(boolean isOn) {
        _showDamageNumeric = isOn;
    }

    public void assignShowHPZero(boolean isOn) {
        _showHPZero = isOn;
    }

    public void assignShowStatus(boolean isOn) {
        _showStatus = isOn;
    }

    public void assignUseGradients(boolean isOn) {
        _useGradients = isOn;
    }

    public void makeBufferDirty_FloorMaskOnly() {
        _bufferFloorMaskDirty = true;
    }

    @Override
    public void makeBufferDirty() {
        // The floor-mask flag is raised along with the base buffers, while
        // makeBufferDirty_FloorMaskOnly raises only the flag.
        _bufferFloorMaskDirty = true;
        super.makeBufferDirty();
    }

    @Override
    protected void paintMask(Graphics2D g2, Dimension sizeMap) {
        // The PC preview takes precedence over the show-mask setting. With no fog-of-war polygons
        // it paints nothing, not even easy polygons.
        if (_pcMask) {
            if (!_map.getFOWPolygons().isEmpty())
                paintPCMask(g2);
        } else {
            // The lightweight mask is used only when the mask is hidden and the fog-of-war
            // instrument is not current. With that instrument current, the full mask is painted
            // even while hidden.
            if (!_showMask && !(accessInstrument() instanceof MapInstrument_FogOfWar))
                paintMaskDisabled(g2);
            else {
                // Draw regular polygons
                if (!_map.getFOWPolygons().isEmpty()) {
                    paintMaskEnabled(g2);
                }

                // Draw easy polygons
                if (_map.hasEasyFOW()) {
                    paintEasyFOW(g2, FILL_EASY);
                }

                // Only this branch clears the dirty flag. The PC and hidden branches leave it
                // raised.
                _bufferFloorMaskDirty = false;
            }
        }
    }

    /**
     * Used for the PC preview. A null polygon, which paintPCMask passes for easy polygons, or a
     * shadow or visible polygon gets the map's mask colour. Any other polygon gets null.
     */
    private final class PCFillColor implements ColorProvider {
        public Color apply(Polygon p) {
            if (null == p)
                return _map.getMaskColor();

            if (p.isShadow() || p.isVisible())
                return _map.getMaskColor();
            return null;
        }
    }

    private final class FillColor implements ColorProvider {

        public Color apply(Polygon p) {

            // The current instrument is looked up on every call, so each polygon's colour follows
            // instrument changes immediately.
            MapInstrument_Abstract _instrument = accessConsoleView().accessCurrentInstrument();

            // While the fog-of-war instrument is current, polygons get editing colours. Invisible
            // ones are checked first, then walls, then masks, so a visible polygon that is both a
            // wall and a mask gets the wall colour.
            if (null != _instrument && _instrument instanceof MapInstrument_FogOfWar) {
                if (!p.isVisible()) {
                    return D20LF.C.Map.invisible();
                } else {
                    if (p.isWall()) {
                        return D20LF.C.Map.wall();
                    }
                    if (p.isMask()) {
                        return D20LF.C.Map.mask();
                    }
                    return D20LF.C.Map.guide();
                }
            }
            // Otherwise a hidden mask polygon that is not a shadow is fully transparent, and every
            // other polygon gets the fog colour.
            if (!p.isVisible()) {
                if (p.isMask() && !p.isShadow()) {
                    return new Color(0, 0, 0, 0);
                }
                return D20LF.C.Map.fow();
            }
            return D20LF.C.Map.fow();
        }
    }

    protected void paintPCMask(Graphics2D g2) {
        final LinkedList<Polygon> polys = _map.getFOWPolygons();
        final LinkedList<Light> lights = _map.getLights();

        // The PC provider supplies both the fill colour and the segment colour, and both trailing
        // flags are false.
        ShadowRender.getInstance().drawFOW(_dm, g2, peekShadows(), polys, lights, this, _PCFillColor, _PCFillColor, false, false);

        // Draw easy polygons for PC
        paintEasyFOW(g2, _PCFillColor.apply(null));

        // The ceiling overlap is painted only when a map is loaded and hides negative space. It
        // uses the mask colour at alpha 200 of 255.
        if (!hasMap() || !_map.isHideNegativeSpace())
            return;

        Color maskColor = _map.getMaskColor();
        paintCeilingOverlap(g2, _map.getSize(), _map.getFOWPolygons(), D20LF.C.withAlpha(maskColor, 200));
    }

    private void paintMaskEnabled(Graphics2D g2) {
        final LinkedList<Polygon> polys = _map.getFOWPolygons();
        final LinkedList<Light> lights = _map.getLights();

        // The two calls differ only in the first boolean flag, which is true only while the
        // fog-of-war instrument is current.
        if (accessInstrument() instanceof MapInstrument_FogOfWar) {
            ShadowRender.getInstance().drawFOW(_dm, g2, peekShadows(), polys, lights, this, _fillColor, Polygon.Types.segmentColorProvider(), true, false);
        } else
            ShadowRender.getInstance().drawFOW(_dm, g2, peekShadows(), polys, lights, this, _fillColor, Polygon.Types.segmentColorProvider(), false, false);

        if (hasMap() && _map.isHideNegativeSpace()) {
            Color maskColor = _map.getMaskColor();
            paintCeilingOverlap(g2, _map.getSize(), _map.getFOWPolygons(), D20LF.C.withAlpha(maskColor, 200));
        }

    }

    private void paintMaskLite(Graphics2D g2) {

        final LinkedList<Polygon> polys = _map.getFOWPolygons();
        final LinkedList<Light> lights = _map.getLights();

        // The lite renderer always receives true for the flag that paintMaskEnabled sets only
        // under the fog-of-war instrument.
        ShadowRender.getInstance().drawFOWLite(g2, peekShadows(), polys, lights, this, _fillColor, Polygon.Types.segmentColorProvider(), true, false);

        if (hasMap() && _map.isHideNegativeSpace()) {
            Color maskColor = _map.getMaskColor();
            paintCeilingOverlap(g2, _map.getSize(), _map.getFOWPolygons(), D20LF.C.withAlpha(maskColor, 200));
        }
    }

    private void paintMaskDisabled(Graphics2D g2) {

        // The hidden-mask mode delegates straight to the lite painter, drawing nothing extra.
        paintMaskLite(g2);

    }

    @Override
    public boolean isCreatureVisible(AbstractCreatureInPlay creature) {
        // A null creature counts as not visible. Any other creature is cast to CreatureInPlay, so
        // a different subclass would throw ClassCastException.
        if (creature == null) return false;
        return ((CreatureInPlay) creature).determineIfCreatureIsVisible(_dm);
    }

    @Override
    public boolean isItemVisible(PublicItemInPlay item) {
        // The DM sees every item.
        return true;
    }

    @Override
    public void processASI(Graphics2D g2, AutoScalingImage asi) {
        // An image that is not visible is drawn at 45% opacity instead of being skipped.
        if (!asi.determineIfItemIsVisible()) {
            GenericMapView.goTranslucent(g2, 0.45f);
        }
    }

    @Override
    public boolean showDamage() {
        return _showDamage;
    }

    @Override
    public boolean showDamageNumeric() {
        return _showDamageNumeric;
    }

    @Override
    public boolean showStatus() {
        return _showStatus;
    }

    @Override
    public boolean showHPZero() {
        return _showHPZero;
    }

    @Override
    protected boolean shouldDrawASI(AutoScalingImage asi) {
        // Scaled images are drawn only while the image-scaler instrument is current.
        return accessInstrument() instanceof MapInstrument_ImageScaler;
    }

    @Override
    public void repaintFloor() {
        // Only the floor-mask flag is raised here, so the base buffers are not rebuilt.
        makeBufferDirty_FloorMaskOnly();
        repaint();
    }

    @Override
    protected boolean paintMapBoundary() {
        // The map boundary is always painted on the DM's view.
        return true;
    }
}
