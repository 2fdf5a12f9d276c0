/*
 * Builds a dialog body that lists a creature's current inventory with multiple selection and
 * preselects the entries passed in. On commit it sends the chosen items, together with their list
 * positions, to the drop operation. The inventory is read once, from the creature found by its
 * UIN, when the body is built. Commit reads the selection back from that same list, so it relies
 * on buildContent_Body having run first. The game master's app drops directly, while a player's
 * app goes through its stub.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Drops items of a creature's inventory onto the map where it stands. The items asked for are
 * preselected; the game master's app drops them, a player's app asks the game master to.
 */
public class DecisionVC_ApproveItemsDrop extends DecisionVC {

	private final AbstractApp _app;
	private final long _uin;
	/**
	 * Items to preselect; they are matched against the inventory by reference, not by equals.
	 */
	private final List<ItemTemplate> _requested;
	private JList<ItemTemplate> _list;

	public DecisionVC_ApproveItemsDrop(AbstractApp app, long uin) {
		// With an empty requested list nothing is preselected.
		this(app, uin, Collections.<ItemTemplate>emptyList());
	}

	public DecisionVC_ApproveItemsDrop(AbstractApp app, long uin, List<ItemTemplate> items) {
		super("Drop Items");
		_app = app;
		_uin = uin;
		_requested = items;
	}

	/**
	 * A fresh copy of the creature's item list, or an empty list when no creature has this UIN, so
	 * the dialog still opens with nothing to pick.
	 */
	private List<ItemTemplate> accessInventory() {
		AbstractCreatureInPlay creature = _app.accessCreature(_uin);
		if (creature == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(creature.getTemplate().getItems().accessItems());
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		areaNorth.add(new ActorBannerView(_app, _uin), BorderLayout.NORTH);

		List<ItemTemplate> inventory = accessInventory();
		_list = new JList<>(inventory.toArray(new ItemTemplate[0]));
		_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		List<Integer> preselected = new ArrayList<>();
		// Matching is by identity, so an item counts as requested only if it is the very object
		// held in the inventory. For example, inventory [A, B, C] with requested [C, A] gives
		// indices [0, 2], in inventory order.
		for (int i = 0; i < inventory.size(); i++) {
			for (ItemTemplate requested : _requested) {
				if (inventory.get(i) == requested) {
					preselected.add(i);
				}
			}
		}
		// JList takes a primitive int array, so the boxed list is unpacked here.
		int[] indices = new int[preselected.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = preselected.get(i);
		}
		_list.setSelectedIndices(indices);

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(areaNorth, BorderLayout.NORTH);
		area.add(LAF.Area.sPane(_list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		area.setPreferredSize(new Dimension(280, 220));
		return area;
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		List<ItemTemplate> items = new ArrayList<>();
		// The positions go along with the items in ascending order, as JList.getSelectedIndices
		// returns them.
		List<Integer> indexes = new ArrayList<>();
		for (int index : _list.getSelectedIndices()) {
			items.add(_list.getModel().getElementAt(index));
			indexes.add(index);
		}
		// An empty selection is refused with a message the user sees, and nothing is dropped.
		if (items.isEmpty()) {
			throw new UserVisibleException("Select at least 1 Item first");
		}
		// An app that is neither a DM nor a PC drops nothing.
		if (_app instanceof DM) {
			((DM) _app).dropItems(_uin, items, indexes);
		} else if (_app instanceof PC) {
			((PC) _app).accessStub().dropItems(_uin, items, indexes);
		}
	}

	@Override
	public void cleanup() {
	}
}
