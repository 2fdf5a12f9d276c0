/*
 * Wraps a public item in play directly, with no UIN lookup, and passes name, image and footprint
 * through to it. It is always visible.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;
import java.awt.Rectangle;

public class Target_ItemInPlay extends Target_Abstract {
	private PublicItemInPlay _item;

	public Target_ItemInPlay(PublicItemInPlay item) {
		_item = item;
	}

	public String getName() {
		return _item.getName();
	}

	public PublicItemInPlay getItem() {
		return _item;
	}

	public String declareName() {
		return _item.getName();
	}

	public Image declareImage(ImageProvider imgProvider) {
		// The image ID comes from the item's underlying item, not from the in-play wrapper.
		return imgProvider.getItemImage(_item.accessItem().accessImageID());
	}

	public Rectangle accessFootprint() {
		return _item.getFootprint();
	}

	public boolean isVisible() {
		return true;
	}
}
