/*
 * Shows a creature's items in a sortable table with a small icon column, and merges two item lists
 * by adding incoming items that match nothing in the existing list. peekData records the template
 * it reads, so a later double click can offer that creature's local pools. A double click works on
 * the JavaFX thread. For the gm role it opens a pool assignment editor; for other roles it opens
 * an info window. The row stays locked against a second window until the open one hides.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.WebViewWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Items;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.lf.ScaledIconByItemImageIDCellRenderer;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.stage.WindowEvent;

import javax.swing.table.TableColumn;

import org.apache.logging.log4j.Logger;

final
class MergeableItems
extends MergeableTable<CreatureTemplate_Items, ItemTemplate> {

	private static final Logger lg = LoggingManager.getLogger(MergeableItems.class);
	private AbstractTableModelBackedByList<ItemTemplate> itemTable;
	private CreatureTemplate creatureTemplate;
	/**
	 * Row indexes that have an open editor or info window. The set is created in initializeTable,
	 * so that method must run before any double click.
	 */
	private Set<Integer> linesLockedByEditor;

	@Override
	protected void initializeTable(MultiSortTable table) {

		ScaledIconByItemImageIDCellRenderer renderer = new ScaledIconByItemImageIDCellRenderer(peekApp().accessImageProvider(), 22);

		// The picture column gets the icon renderer and is capped at 23 pixels, which matches the
		// row height so that 22-pixel icons fit.
		TableColumn colPic = table.getColumnModel().getColumn(ItemTableModel.Col.PIC);
		colPic.setCellRenderer(renderer);
		colPic.setMaxWidth(23);
		table.setRowHeight(23);
		linesLockedByEditor = new HashSet<>();
	}

	@Override
	protected final ArrayList<ItemTemplate> buildListForTable(CreatureTemplate_Items data) {
		return new ArrayList<>(data.accessItems());
	}

	@Override
	protected final AbstractTableModelBackedByList<ItemTemplate> buildTableModel() {
		itemTable = new ItemTableModel();
		return itemTable;
	}

	@Override
	final CreatureTemplate_Items peekData(CreatureTemplate template) {
		creatureTemplate = template;
		return template.getItems();
	}

	@Override
	final void pokeData(CreatureTemplate template, CreatureTemplate_Items data) {
		template.setItems(data);
	}

	@Override
	final MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	final CreatureTemplate_Items merge(CreatureTemplate_Items incoming, CreatureTemplate_Items existing) {
		ArrayList<ItemTemplate> existingItems = existing.accessItems();

		int numExistingItems = existingItems.size();
		// One flag per existing item, so each existing item absorbs at most one equal incoming
		// item.
		boolean[] isHit = new boolean[numExistingItems];

		ArrayList<ItemTemplate> toAdd = new ArrayList<>();
		// Example: existing [Rope, Rope] and incoming [Rope, Rope, Rope, Torch]. The first two
		// Ropes mark both existing slots. The third Rope and the Torch find no free match and are
		// appended, giving [Rope, Rope, Rope, Torch].
		for (ItemTemplate incomingItem: incoming.accessItems()){
			boolean hit = false;
			for (int i = 0; i < numExistingItems; i++){
				ItemTemplate existingItem = existingItems.get(i);
				if (!isHit[i] && incomingItem.equals(existingItem)) {
					lg.debug("Absorbing: " + incomingItem + " at index: " + i);
					isHit[i] = true;
					hit = true;
					break;
				}
			}

			if (!hit)
				toAdd.add(incomingItem);
		}

		// Existing items keep their order and come first; unmatched incoming items follow in their
		// incoming order.
		ArrayList<ItemTemplate> mergedItems = new ArrayList<>(existingItems);
		mergedItems.addAll(toAdd);

		CreatureTemplate_Items items = new CreatureTemplate_Items();
		items.assignItems(mergedItems);

		return items;
	}

	@Override
	public String peekTitle() {
		return "Items";
	}

	@Override
	protected void recognizeTableDoubleClick() {
		int line = super.getSelected();
		if (linesLockedByEditor.contains(line))
			return;

		ItemTemplate itemTemplate = itemTable.accessRow(line);

		AbstractApp abstractApp = Rules.getInstance().getAbstractApp();
		if (abstractApp.accessRole().equalsIgnoreCase("gm")) {
			JFXThread.runSafe(() -> {
				// The editor receives the Feature of every cloned behavior in the app's library,
				// plus a fresh list holding the creature's local pools.
				List<Feature> featureList = new ArrayList<>();
				for (FeatureBehavior behavior : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors())
					featureList.add(behavior.getFeature());

				List<Pool> localPools = new ArrayList<>();
				localPools.addAll(creatureTemplate.getCreaturePoolContainer().getLocalPools());

				AssignAndEditPoolWindow poolWindow = new AssignAndEditPoolWindow(itemTemplate, localPools, featureList, abstractApp, false);
				// The row is locked before the window is built, and the hiding handler unlocks it
				// when the window closes.
				linesLockedByEditor.add(line);
				poolWindow.build();
				poolWindow.getStage().setOnHiding(event -> linesLockedByEditor.remove(line));
			});
		} else {
			JFXThread.runSafe(() -> {
				// The image from the provider is cast to BufferedImage so that SwingFXUtils can
				// turn it into a JavaFX Image.
				Image image = SwingFXUtils.toFXImage((BufferedImage) abstractApp.accessImageProvider().getItemImage(itemTemplate.accessImageID()), null);
				WebViewWindow info = new WebViewWindow(itemTemplate.accessInfo(), image);
				info.setTitle(itemTemplate.getName());
				linesLockedByEditor.add(line);

				info.show();

				info.getStage().setOnHiding(event -> linesLockedByEditor.remove(line));
			});
		}
	}

	private
	static
	class ItemTableModel
	extends MergeableTableModel<ItemTemplate> {

		@Override
		public String[] declareColumns() {
			return new String[] { "", "Item Name" };
		}

		@Override
		public Object resolveValue(ItemTemplate row, int column) {
			switch (column) {
			case Col.PIC:
				// Returns the whole item so the icon renderer can pick the image by the item's
				// image ID.
				return row;
			case Col.NAME:
				return formatName(row);
			default:
				return "?";
			}
		}

		private String formatName(ItemTemplate row) {
			// A null or empty quantity counts as 1, and a weight of zero or less is left out.
			// Example: quantity null, name Dagger and weight 1.5 give "1 Dagger | 1.5 weight".
			StringBuilder msg = new StringBuilder();

			String quantity = row.accessQuantity();
			if (null!=quantity && !quantity.isEmpty())
				msg.append(quantity);
			else
				msg.append('1');

			msg.append(' ').append(row.getName());

			float weight = row.accessWeight();
			if (weight>0f) {
				msg.append(" | ").append(weight).append(" weight");
			}

			return msg.toString();
		}

		private String formatInfo(ItemTemplate row) {
			return row.accessInfo();
		}

		private interface Col {
			int PIC = 0;
			int NAME = 1;
		}
	}
}
