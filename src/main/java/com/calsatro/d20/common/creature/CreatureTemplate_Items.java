/*
 * Keeps the list of items a creature carries; consumeItem spends one unit of a held item by
 * reading and rewriting its quantity text. Equality follows the list.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.item.ItemTemplate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items a creature carries.
 */
public class CreatureTemplate_Items implements Serializable {
	private static final long serialVersionUID = 4733290919036208719L;

	private ArrayList<ItemTemplate> _items = new ArrayList<ItemTemplate>();

	public ArrayList<ItemTemplate> accessItems() {
		return _items;
	}

	public void assignItems(ArrayList<ItemTemplate> items) {
		_items = items == null ? new ArrayList<ItemTemplate>() : items;
	}

	public ArrayList<ItemTemplate> getItems() {
		return _items;
	}

	public void setItems(ArrayList<ItemTemplate> items) {
		assignItems(items);
	}

	public void addItem(ItemTemplate item) {
		_items.add(item);
	}

	/**
	 * Uses up one of the item: a quantity above one goes down by one, else the item is gone.
	 * False when the creature does not hold the item.
	 */
	public boolean consumeItem(ItemTemplate item) {
		int at = _items.indexOf(item);
		if (at < 0)
			return false;
		// Works on the held instance found by equals, so its quantity changes even when the caller
		// passed a different but equal object.
		item = _items.get(at);
		int quantity = 1;
		try {
			quantity = Integer.parseInt(item.accessQuantity().trim());
		} catch (Exception e) {
			// an unreadable quantity counts as one
		}
		// A quantity of "3" becomes "2"; "1", "0", a negative value or an unreadable quantity
		// removes the item.
		if (quantity > 1)
			item.assignQuantity(Integer.toString(quantity - 1));
		else
			_items.remove(item);
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CreatureTemplate_Items && _items.equals(((CreatureTemplate_Items) o)._items);
	}

	@Override
	public int hashCode() {
		return _items.hashCode();
	}
}
