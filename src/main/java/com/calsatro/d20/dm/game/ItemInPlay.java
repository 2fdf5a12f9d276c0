/*
 * Turns an item template into an item the game master can place on a map, with its own object UIN,
 * and makes copies that share no template with the original.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;

/**
 * An item lying on one of the game-master's maps. It takes a UIN of its own, starts seen by every
 * player, and the players receive it as a PublicItemInPlay.
 */
public class ItemInPlay extends PublicItemInPlay {
	private static final long serialVersionUID = 2790214744521624917L;

	public ItemInPlay(ItemTemplate item) {
		super(item);
		setUIN(GameModel.generateUIN(GameModel.UINType.Object));
		// MASK_NONE lets publicizeForUser send the item to players without a fog-of-war check.
		setVisibilityMask(DM.MASK_NONE);
		setVisible(true);
	}

	/**
	 * Another item like this one, with a UIN of its own and its own copy of the template, not yet
	 * placed on a map.
	 */
	public ItemInPlay makeCopy() {
		// The copy gets no location or map here; addItem assigns both when the copy is placed.
		ItemInPlay copy = new ItemInPlay(ObjectLibrary.deepCloneUsingSerialization(accessItem()));
		copy.setVisibilityMask(getVisibilityMask());
		copy.setVisible(isVisible());
		copy.setRotated(isRotated());
		return copy;
	}
}
