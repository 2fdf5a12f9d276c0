/*
 * Wraps an item template as an object on the game map, deciding whether it shows and drawing its
 * image inside its cell. Visibility is worked out against whichever application the Rules
 * singleton holds, player (PC) or DM, by combining the visibility mask with a fog-of-war test.
 * mimic copies the mask from another instance and recomputes visibility rather than copying the
 * stored flag. Painting centres a cell-sized square in the given bounds and scales it by the map's
 * grid scale.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureStatusBinder;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.MapAccess;
import com.calsatro.d20.pc.PC;

import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.Serializable;

public class PublicItemInPlay extends GenericMapObject implements Serializable {
	private static final long serialVersionUID = -8484753871504939662L;

	private ItemTemplate _item;
	private int _visibilityMask;
	private boolean _visible;

	/**
	 * Leaves the mask at 0 and the visible flag false until a setter or mimic changes them.
	 */
	public PublicItemInPlay(ItemTemplate item) {
		_item = item;
	}

	public PublicItemInPlay(PublicItemInPlay item) {
		super();
		setUIN(item.getUIN());
		mimic(item);

		_item = item.accessItem();

		// These overwrite what mimic just copied, so a copy always starts with mask -1 and visible
		// true; only the UIN, the base state copied by super.mimic and the template reference
		// (shared, as accessItem returns the field itself) carry over.
		_visibilityMask = -1;
		_visible = true;
	}

	@Override
	public void mimic(GenericMapObject gmo) {
		super.mimic(gmo);

		// The cast requires gmo to be a PublicItemInPlay; any other map object throws
		// ClassCastException here.
		_visibilityMask = ((PublicItemInPlay) gmo).getVisibilityMask();
		// Stores the visibility recomputed for the current app, not the source's _visible field.
		_visible = ((PublicItemInPlay) gmo).determineIfItemIsVisible();
	}

	@Override
	public String getName() {
		// Gives a fixed fallback name when no template is attached.
		return null != this._item ? this._item.getName() : "Busted Item";
	}

	public int getVisibilityMask() {
		return _visibilityMask;
	}

	public void setVisibilityMask(int visibilityMask) {
		this._visibilityMask = visibilityMask;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public boolean isVisible() {
		return _visible;
	}

	public boolean determineIfItemIsVisible() {
		boolean isVisible;
		int mask;
		if (Rules.getInstance().getAbstractApp() instanceof PC) {
			PC app = (PC) Rules.getInstance().getAbstractApp();
			MapAccess mapAccess = app.buildDefaultMapAccess();
			mask = _visibilityMask;
			boolean coveredByFoW = app.isHiddenByFogOfWar(this, mapAccess);

			// MASK_ALL always hides, MASK_NONE always shows, and any other mask shows only when
			// fog of war does not cover the item; e.g. mask 5 with coveredByFoW true gives false.
			isVisible = mask == DM.MASK_ALL ? false : mask == DM.MASK_NONE || !coveredByFoW;
		} else {
			// Any app that is not a PC is cast to DM, so a third application type would throw
			// ClassCastException.
			DM app = (DM) Rules.getInstance().getAbstractApp();
			mask = _visibilityMask;

			isVisible = mask == DM.MASK_ALL ? false : mask == DM.MASK_NONE || !app.isHiddenByFogOfWar(this, app.buildDefaultMapAccess());
		}
		return isVisible;
	}

	@Override
	public void paint(AbstractApp<?> app, Graphics2D g2, ImageProvider imgProvider, ImageObserver observer, Rectangle itemBounds, int pixelsPerCell, boolean visible, boolean showRotatedPic, boolean showRotatedArrow, boolean showDamage, CreatureStatusBinder binder, boolean showBorder, D20PreferenceModel_Units units) {

		Image img = peekPrimaryImage(imgProvider);

		int scale = app.accessMapView().accessMap().peekGridScale();

		int w = pixelsPerCell;
		int h = pixelsPerCell;

		// Centres a pixelsPerCell square in the bounds: x=10, width=50, pixelsPerCell=30 gives
		// destX1 = 10 + 10 = 20 and destX2 = 50, before both are multiplied by scale.
		int destX1 = itemBounds.x + (itemBounds.width - w) / 2;
		int destY1 = itemBounds.y + (itemBounds.height - h) / 2;
		int destX2 = destX1 + w;
		int destY2 = destY1 + h;

		// Saved so the translucency applied for hidden items is undone after drawing.
		Composite comp = g2.getComposite();
		if (!visible)
			GenericMapView.goTranslucent(g2, 0.55f);
		g2.drawImage(img, destX1 * scale, destY1 * scale, destX2 * scale, destY2 * scale, 0, 0, img.getWidth(observer), img.getHeight(observer), observer);
		if (!visible)
			g2.setComposite(comp);
	}

	@Override
	public Rectangle getFootprint() {
		int scale = Rules.getInstance().getAbstractApp().accessMapView().getGridScale();
		// Integer division makes 1/scale equal 1 for scale 1 and 0 or less for any other non-zero
		// scale, so max clamps the footprint to 1 by 1 cell at the item's location.
		return new Rectangle(getLocation(), new Dimension(Math.max(1, 1 / scale), Math.max(1, 1 / scale)));
	}

	public ItemTemplate accessItem() {
		return _item;
	}

	@Deprecated
	public String getEncodedItem() {
		if (_item == null)
			return null;
		return _item.encode();
	}

	@Deprecated
	public void setEncodedItem(String encoded) {
		// Replaces the template with one decoded from the string; getEncodedItem produces the
		// matching form.
		_item = ItemTemplate.decode(encoded);
	}

	@Override
	public Image peekPrimaryImage(ImageProvider imgProvider) {
		// Needs a template; unlike getName there is no fallback when _item is null.
		return imgProvider.getItemImage(_item.accessImageID());
	}
}
