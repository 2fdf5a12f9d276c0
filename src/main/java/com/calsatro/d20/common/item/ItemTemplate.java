/*
 * Holds one item's data as a FeatureTrigger subclass and converts it to and from a single text
 * line. encode writes ten URL-encoded fields joined by the separator. decode builds a default item
 * and overwrites whichever fields are present, so shorter lines still read. splitOff reuses that
 * pair to copy an item. syncPropertiesFrom copies the library's descriptive fields and leaves the
 * bearer's own ones alone.
 */
package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * An item: what it is called, how many there are, what one weighs, its picture and notes, and
 * whether its bearer has it equipped. As a feature trigger it may start features when equipped.
 * One item encodes to one line of the item catalog.
 */
public class ItemTemplate extends FeatureTrigger implements Comparable<ItemTemplate>, Serializable {
	private static final long serialVersionUID = -1755946426549627155L;

	public static final String TYPE_ITEM = "Item";

	/**
	 * Separates the fields of an encoded item; the fields are URL-encoded, so it never occurs in
	 * them.
	 */
	private static final String FIELD_SEPARATOR = "|";

	/**
	 * These defaults hold for new items and for any field a catalog line lacks.
	 */
	private String _quantity = "1";
	private float _weight = 0f;
	private short _imageID = 0;
	private String _info = "";
	private boolean _equipped = false;
	private String _ammunitionType = "";

	public ItemTemplate() {
		super();
		setName("Item");
		setSource("");
		setTab(TYPE_ITEM);
	}

	@Override
	public String getType() {
		return TYPE_ITEM;
	}

	public void assignName(String name) {
		setName(name);
	}

	public String accessQuantity() {
		return _quantity;
	}

	public void assignQuantity(String quantity) {
		// A null quantity resets to "1", so resolveQuantity and encode always find text.
		_quantity = null == quantity ? "1" : quantity;
	}

	public String getQuantity() {
		return _quantity;
	}

	public void setQuantity(String quantity) {
		assignQuantity(quantity);
	}

	/**
	 * The quantity as a count; text that is no number counts as one.
	 */
	public int resolveQuantity() {
		try {
			// Surrounding spaces are ignored, so " 12 " gives 12, and a negative number such as
			// "-2" is returned as it is.
			return Integer.parseInt(_quantity.trim());
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * The weight of one.
	 */
	public float accessWeight() {
		return _weight;
	}

	public void assignWeight(float weight) {
		_weight = weight;
	}

	public float getWeight() {
		return _weight;
	}

	public void setWeight(float weight) {
		assignWeight(weight);
	}

	public short accessImageID() {
		return _imageID;
	}

	public void assignImageID(short imageID) {
		_imageID = imageID;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		assignImageID(imageID);
	}

	public String accessInfo() {
		return null == _info ? "" : _info;
	}

	public void assignInfo(String info) {
		_info = null == info ? "" : info;
	}

	public String getInfo() {
		return _info;
	}

	public void setInfo(String info) {
		assignInfo(info);
	}

	public boolean isEquipped() {
		return _equipped;
	}

	public void setEquipped(boolean equipped) {
		_equipped = equipped;
	}

	/**
	 * What the item is used with or how it is held, e.g. "Arrow" or "2-hand".
	 */
	public String accessAmmunitionType() {
		return _ammunitionType;
	}

	public void assignAmmunitionType(String ammunitionType) {
		_ammunitionType = null == ammunitionType ? "" : ammunitionType;
	}

	public String getAmmunitionType() {
		return _ammunitionType;
	}

	public void setAmmunitionType(String ammunitionType) {
		assignAmmunitionType(ammunitionType);
	}

	/**
	 * The total weight of the items, each weighed times its quantity: 3 arrows of 0.1 and a bow of
	 * 3 give 3.3.
	 */
	public static float calculateEncumbrance(List<ItemTemplate> items) {
		float total = 0f;
		for (ItemTemplate item : items)
			total += item.accessWeight() * item.resolveQuantity();
		return total;
	}

	/**
	 * A copy of this item holding the given quantity, as when part of a stack is taken.
	 */
	public ItemTemplate splitOff(int quantity) {
		// Pools are not part of the encoded line, so they are set on the copy. Splitting 5 off a
		// stack of "20" gives a copy of "5", and this item still says "20".
		ItemTemplate copy = decode(encode());
		copy.setId(getId());
		copy.setPools(getPools());
		copy.assignQuantity(Integer.toString(quantity));
		return copy;
	}

	/**
	 * Takes the library's item data; the quantity and whether it is equipped are the bearer's and
	 * stay.
	 */
	@Override
	public void syncPropertiesFrom(FeatureTrigger trigger) {
		super.syncPropertiesFrom(trigger);
		// A trigger that is no ItemTemplate gets only the superclass copy.
		if (trigger instanceof ItemTemplate) {
			ItemTemplate item = (ItemTemplate) trigger;
			_weight = item._weight;
			_imageID = item._imageID;
			_info = item._info;
			_ammunitionType = item._ammunitionType;
		}
	}

	// ================================================
	// one line of the item catalog

	/**
	 * name|quantity|weight|imageID|equipped|info|ammunition|source|tab|id, each field URL-encoded.
	 */
	public String encode() {
		// A name "Long Sword" with quantity "2" starts the line "Long+Sword|2|", because URL
		// encoding turns a space into + and a | inside a field into %7C.
		String[] fields = { getName(), _quantity, Float.toString(_weight), Short.toString(_imageID), Boolean.toString(_equipped),
				accessInfo(), _ammunitionType, getSource(), getTab(), getId() };
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			// The separator goes only between fields, so ten fields give nine separators.
			if (i > 0)
				buf.append(FIELD_SEPARATOR);
			buf.append(encodeField(fields[i]));
		}
		return buf.toString();
	}

	/**
	 * Reads what encode wrote. Missing trailing fields keep their defaults, and a field that is no
	 * number keeps the default of that field.
	 */
	public static ItemTemplate decode(String encoded) {
		ItemTemplate item = new ItemTemplate();
		if (null == encoded)
			return item;
		// The separator is escaped because split takes a regular expression, and the -1 limit
		// keeps trailing empty fields so positions stay aligned. "Rope|2" gives two fields and
		// leaves the weight at 0.
		String[] fields = encoded.split("\\" + FIELD_SEPARATOR, -1);
		// An empty name, tab or id is skipped, so the item keeps "Item", the item tab, and
		// whatever id it was made with.
		if (fields.length > 0 && !fields[0].isEmpty())
			item.setName(decodeField(fields[0]));
		if (fields.length > 1)
			item.assignQuantity(decodeField(fields[1]));
		try {
			if (fields.length > 2)
				item._weight = Float.parseFloat(decodeField(fields[2]));
			if (fields.length > 3)
				item._imageID = Short.parseShort(decodeField(fields[3]));
		} catch (NumberFormatException nfe) {
			LoggingManager.warn(ItemTemplate.class, "Unreadable number in item: " + encoded);
		}
		if (fields.length > 4)
			item._equipped = Boolean.parseBoolean(decodeField(fields[4]));
		if (fields.length > 5)
			item.assignInfo(decodeField(fields[5]));
		if (fields.length > 6)
			item.assignAmmunitionType(decodeField(fields[6]));
		if (fields.length > 7)
			item.setSource(decodeField(fields[7]));
		if (fields.length > 8 && !fields[8].isEmpty())
			item.setTab(decodeField(fields[8]));
		if (fields.length > 9 && !fields[9].isEmpty())
			item.setId(decodeField(fields[9]));
		return item;
	}

	private static String encodeField(String field) {
		// A null field is written as an empty one.
		if (null == field)
			return "";
		try {
			return URLEncoder.encode(field, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception is not expected.
			throw new IllegalStateException(e);
		}
	}

	private static String decodeField(String field) {
		try {
			return URLDecoder.decode(field, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * By name, ignoring case.
	 */
	@Override
	public int compareTo(ItemTemplate other) {
		// String.valueOf turns a null name into "null", so sorting never dereferences null.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getName()), String.valueOf(other.getName()));
	}

	@Override
	public String toString() {
		// The quantity shows as stored text, for example "Arrow x20".
		return getName() + " x" + _quantity;
	}
}
