/*
 * Represents a card as a feature trigger whose attributes are held as strings in a Properties
 * table, keyed by the names in Keys. The constructor gives the card a random UUID if none is set,
 * fills in default name, source, product and tab, and copies these into the table along with empty
 * or default values for deck, hand, owner, images, size and quantity. Every card compares equal to
 * every other, and its type is null.
 */
package com.calsatro.d20.common.game.cards;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.io.Serializable;
import java.util.Properties;
import java.util.UUID;

public class GenericCard extends FeatureTrigger implements Comparable, Serializable {
	public static final String TYPE_CARD = "Card";

	/**
	 * Created in the constructor; assignProperty needs it non-null, and every value in it is a
	 * string.
	 */
	public Properties _properties;

	// Define Fields
	public static final String[] KEYS = new String[]{
			Keys.CARD_ID,
			Keys.CARD_SEQUENCE,
			Keys.BACK_IMAGE_ID,
			Keys.FACE_IMAGE_ID,
			Keys.DECK_ID,
			Keys.HAND_ID,
			Keys.OWNER_UIN,
			Keys.NAME,
			Keys.TAGS,
			Keys.INFO,
			Keys.INFO_BYTE_ARRAY,
			Keys.WIDTH,
			Keys.HEIGHT,
			Keys.ROTATION,
			Keys.POS_X,
			Keys.POX_Y,
			Keys.ORIENTATION,
			Keys.WEIGHT,
			Keys.QUANTITY,
			Keys.AMMO,
			Keys.RECHARGE
	};

	public GenericCard() {
		super();
		// Keeps an id the superclass already has and only generates one when it is null or empty.
		if (getId() == null || getId().isEmpty())
			setId(UUID.randomUUID().toString());
		setName("Unknown Card");
		setSource(TYPE_CARD);
		setProduct(TYPE_CARD);
		setTab(TYPE_CARD);

		// Must come before assignQuantity and every assignProperty call below, which write into
		// this table.
		_properties = new Properties();
		this.assignQuantity("1");

		// Copies the values just set into the table under the Keys names.
		assignProperty(Keys.NAME,getName());
		assignProperty(Keys.SOURCE,getSource());
		assignProperty(Keys.PRODUCT,getProduct());
		assignProperty(Keys.TAB,getTab());

		assignProperty(Keys.CARD_ID, getId());
		assignProperty(Keys.CARD_SEQUENCE, "0");

		assignProperty(Keys.ORIENTATION, "0");
		assignProperty(Keys.OWNER_UIN, "");
		assignProperty(Keys.HAND_ID, "");
		assignProperty(Keys.DECK_ID, "");
		assignProperty(Keys.BACK_IMAGE_ID, "");
		assignProperty(Keys.FACE_IMAGE_ID, "");
		assignProperty(Keys.INFO, "");
		assignProperty(Keys.INFO_BYTE_ARRAY, "");
		assignProperty(Keys.TAGS, "");

		// Default size is 1 wide by 2 high, stored as strings.
		assignProperty(Keys.WIDTH, "1");
		assignProperty(Keys.HEIGHT, "2");
	}

	public void assignProperty(String key, String value){
		_properties.setProperty(key,value);
	}

	public void assignQuantity(String quantity){
		assignProperty(Keys.QUANTITY,quantity);
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public int compareTo(Object o) {
		// Every card ties, so a stable sort such as Collections.sort leaves cards in their
		// existing order.
		return 0;
	}

	/**
	 * Property names used as keys in _properties; the constant names and stored strings do not
	 * always match.
	 */
	public static class Keys {
		//CARD
		public static final String CARD_ID = "cardId";
		public static final String CARD_SEQUENCE = "cardSequence";
		public static final String FACE_IMAGE_ID = "faceImageId";
		public static final String NAME = "name";
		public static final String DECK_ID = "deckId";
		public static final String OWNER_UIN = "ownerUIN";
		public static final String HAND_ID = "handId";
		public static final String INFO = "info";
		public static final String INFO_BYTE_ARRAY = "infoByteArray";
		public static final String TAGS = "tags";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String WEIGHT = "weight";
		public static final String SIZE = "size";
		public static final String USES = "uses";
		public static final String QUANTITY = "Quantity";
		public static final String PRODUCT = "Product";
		public static final String SOURCE = "Source";
		public static final String TAB = "Tab";
		public static final String BACK_IMAGE_ID = "backImageId";
		public static final String DMG = "dmg";
		public static final String CRIT = "crit";
		public static final String RANGE = "range";
		public static final String RECHARGE = "recharge";
		public static final String WTYPE = "wtype";
		public static final String AMMO = "ammo";
		public static final String STACKABLE = "stackable";
		/**
		 * ORIENTATION is stored under the key "flipped".
		 */
		public static final String ORIENTATION = "flipped";
		public static final String ROTATION = "rotation";
		public static final String POS_X = "positionX";
		public static final String POX_Y = "positionY";
		public static final String ZINDEX = "zindex";

	}
}
