/*
 * Base for product asset tables whose rows are stored-object references. The available list comes
 * from the subclass's allItems with encrypted entries dropped, and rows already assigned are
 * removed by equality. On save each row is reduced to its short id and the subclass stores that
 * list. readReferences turns stored ids back into references by scanning the full list.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.storedobject.StoredObjectRef;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class LibraryProductAssetVC<R extends CryptUtil.Encryptable, T extends StoredObjectRef<R>> extends TabularProductAssetVC<T> {
	private class LibraryEntityTableModel extends AbstractTableModelBackedByList<T> {
		@Override
		public Object resolveValue(T row, int column) {
			// Index 0 gives the name, 1 the module, 2 the CR, and any other index gives "?".
			switch (column) {
			case 0:
				return resolveName(row);
			case 1:
				return resolveModule(row);
			case 2:
				return resolveCR(row);
			default:
				return "?";
			}
		}

		@Override
		public String[] declareColumns() {
			return new String[] { "Name", "Module" };
		}
	}

	protected abstract String resolveName(T ref);
	protected abstract String resolveModule(T ref);
	protected abstract String resolveCR(T ref);

	@Override
	protected AbstractTableModelBackedByList<T> buildTableModel() {
		return new LibraryEntityTableModel();
	}

	@Override
	protected void writeToBlueprint(ProductBlueprintModel model) {
		List<T> items = peekItems();
		ArrayList<Short> ids = new ArrayList<Short>(items.size());
		// Row order is kept, so the id list matches the table order.
		for (T ref : items)
			ids.add(ref.accessIDAsShort());

		writeToBlueprint(model, ids);
	}

	protected abstract void writeToBlueprint(ProductBlueprintModel model, List<Short> ids);

	@Override
	protected final List<T> availableItems(DM dm) throws UserVisibleException {
		List<T> allItems = allItems(dm);
		ArrayList<T> items = new ArrayList<T>(allItems.size());
		for (T item : allItems) {
			if (item.isEncrypted()) {
			//Do not include entities which are encrypted
				continue;
			}

			items.add(item);
		}

		return items;
	}

	protected abstract List<T> allItems(DM dm) throws UserVisibleException;

	@Override
	protected final List<T> removeSuperfluousItems(List<T> availItems, List<T> alreadyAssigned) {
		// The copy leaves availItems untouched, and removeAll matches rows through T's equals.
		ArrayList<T> items = new ArrayList<T>(availItems);

		items.removeAll(alreadyAssigned);

		return items;
	}

	static <T extends StoredObjectRef<?>> List<T> readReferences(List<T> allItems, List<Short> ids) throws UserVisibleException {
		// Ids are deduplicated, and ids with no match in allItems are ignored. The result follows
		// allItems order: ids [5, 3, 5] against items with ids 3, 4 and 5 give the refs for 3 and
		// 5, in that order.
		Set<Short> idSet = new HashSet<Short>(ids);

		ArrayList<T> assignedItems = new ArrayList<T>(idSet.size());
		for (T item : allItems) {
			if (idSet.contains(item.accessIDAsShort()))
				assignedItems.add(item);
		}
		return assignedItems;
	}
}
