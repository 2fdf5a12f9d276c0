/*
 * Shows a creature's inventory as a filterable item table with an encumbrance total beneath it,
 * and keeps one money field per coin type. The constructor reads the coin names from the rules,
 * builds the coin fields, lays out the panel and then computes encumbrance. Editing a coin field
 * commits the whole panel to the live creature and recomputes the total. Subclasses supply the
 * footer buttons, usually from the destroy, sync, equip and drop actions defined here. refresh
 * reloads the table and the coin fields from the creature, and commit writes them back.
 */
package com.calsatro.d20.common.creature.view;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ApproveItemsDrop;
import com.ralvavia.temp_extraction.feature.library.ui.fx.sync.PlayerSyncTriggerConflict;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.GenericItemInventoryTable;
import com.calsatro.d20.common.item.GenericItemInventoryTableModel;
import com.calsatro.d20.common.item.ItemInventoryTable;
import com.calsatro.d20.common.item.ItemTableWithFilterArea;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.lf.res.CategoryEntityChooser_PC;
import com.calsatro.d20.dm.DM;
import com.calsatro.res.server.RESEntity;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.Logger;

public abstract class Content_Items<A extends AbstractApp<?>> extends AbstractCreatureContent {
    
	private static final long serialVersionUID = 1364988427054117969L;

	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.5 prints "12.5" and 3.456 prints
	 * "3.46".
	 */
	private static final NumberFormat ENC_F = new DecimalFormat("0.##");
	private static final Logger lg = LoggingManager.getLogger(Content_Items.class);
	
	/**
	 * Maps each coin name to the byte id passed to getMoney and setMoney. The map is static and
	 * every constructor call reassigns it, so calculateMoneyEncumbrance uses the names from the
	 * most recently built panel.
	 */
	private static HashMap<String, Byte> _coins;
	/**
	 * Holds one text field per coin, under the same keys as _coins.
	 */
	private final HashMap<String, JTextField> _textCoins;
	/**
	 * Holds the full coin names that buildContent_Money uses as tooltips, matched by index. The
	 * field is set only when the rules supply them.
	 */
	private String[] _tooltips;

	protected final A _app;
	protected final Content_Items instance;
	protected GenericItemInventoryTable _table;
	private JTextField _textEncumbrance;
	protected ItemTableWithFilterArea _tableWithFilter;
	/**
	 * Holds the id of the creature this sheet belongs to. EquipItemAction treats 0 as meaning
	 * there is none.
	 */
	private long _originalUIN;
	
	public Content_Items(A app, AbstractCreatureInPlay template, long originalUIN, boolean editable){
		super(template, editable);
		
		_app = app;
		
		_originalUIN = originalUIN; 
	
		// These defaults remain if the rules lookup throws before names is reassigned.
		String[] names = { "PP", "GP", "SP", "CP" };
		try{
			// Both lookups share one try block, so if NAMES fails, FULL_NAMES is never read.
			names = (String[])Rules.getInstance().getFieldValue("Rules.Money.NAMES");
			_tooltips = (String[])Rules.getInstance().getFieldValue("Rules.Money.FULL_NAMES");
		}catch(Exception e){
			//Assume that the Rules don't have this default defined, ignore
		}

		_coins = new HashMap<String, Byte>();
		_textCoins = new HashMap<String, JTextField>();
		// The array position becomes the coin id, so with the defaults PP is 0 and CP is 3.
		for(byte i = 0; i < names.length; i++){
			_coins.put(names[i], i);
			_textCoins.put(names[i], buildText(editable, true));
		}

		instance = this;
		
		// buildContent must run first because it creates _table and _textEncumbrance, which
		// refreshEncumbrance reads.
		buildContent(editable);
		refreshEncumbrance();

		// The listener is attached after building, so text set while building does not trigger a
		// commit.
		applyListenerToTextFields(new EncumbranceUpdater());
	}

	/**
	 * Any nonzero value below 0.01 is raised to 0.01 so that a small load does not print as "0".
	 * For example, 0.004 prints "0.01".
	 */
	private static String formatEncumbrance(float encumbrance) {
		if(encumbrance != 0 && encumbrance < 0.01)
			encumbrance = 0.01f;
		return ENC_F.format(encumbrance);
	}

	/**
	 * Adds up every coin count regardless of type and charges one unit per 50 coins, so 120 coins
	 * weigh 2.4.
	 */
	private static float calculateMoneyEncumbrance(CreatureTemplate template) {
		int count = 0;
		for(Map.Entry<String, Byte> c: _coins.entrySet()){
			count += template.getMoney(c.getValue());
		}
		return count / 50f;
	}
	
	/**
	 * The returned function ignores the current id and opens a fresh item browser on each call.
	 */
	public static Optional<Function<Short,Optional<Short>>> callItemBrowser(AbstractApp abstractApp, JComponent anchor) {
		return Optional.of(currentID->buildItemBrowser(abstractApp, anchor));
	}
	
	/**
	 * A DM app gets the plain chooser view, and any other app gets the player variant.
	 */
	private static CategoryEntityChooserView getChooser(final AbstractApp dm, String category, Collection<RESEntity> entities) {
		if(dm instanceof DM) {
			return new CategoryEntityChooserView(dm, category, entities);
		} else {
			return new CategoryEntityChooser_PC(dm, category, entities, null);
		}
	}

	protected Optional<Function<Short,Optional<Short>>> buildImageChooser(){
		return callItemBrowser(_app,this);
	}
	
	/**
	 * Lists the ITEM entities from RES and returns the picked id, or empty if the dialog is
	 * cancelled. If the listing throws IOException, the method logs it, shows an error and returns
	 * empty.
	 */
	private static Optional<Short> buildItemBrowser(final AbstractApp dm, JComponent anchor) {
		//Get entities from RES
		Collection<RESEntity> entities = null;
		
		final String category = "ITEM";
		try{
			entities = dm.accessRES().getListing(category);
		}catch(IOException ioe){
			final String msg = "Failed to get entity listing";
			lg.warn(msg, ioe);
			D20LF.Dlg.showError(anchor, msg+" - see log");
			return Optional.empty();
		}
		
		CategoryEntityChooserView view = getChooser(dm, category, entities);
		view.showDialog(anchor);
		if(!view.isCancelled())
			return Optional.of(view.getSelectedID());
		else return Optional.empty();
	}
	
	/**
	 * Blank, non-numeric or out-of-range text leaves the stored amount unchanged and is only
	 * logged.
	 */
	private static void commitMoney(CreatureTemplate template, byte id, JTextField text){
		try{
			template.setMoney(id, Integer.parseInt(text.getText()));
		}catch(NumberFormatException nfe){
			LoggingManager.info(Content_Items.class, "Unrecognized money text: "+text.getText());
		}
	}
	
	protected void applyListenerToTextFields(ContentChangedAdapter listener){
		for(JTextField jt: _textCoins.values()){
			jt.getDocument().addDocumentListener(listener);
		}
	}

	@SuppressWarnings("serial")
	protected void buildContent(boolean editable){
		// The table is built on the creature's template, with the item browser as its chooser.
		_table = new ItemInventoryTable(_app, buildImageChooser(), accessCreature().getTemplate());

		updateTable(_table);
		// Any change to the table model recomputes the encumbrance total.
		_table.getModel().addTableModelListener(new TableModelListener(){

			@Override
			public void tableChanged(TableModelEvent e){
				refreshEncumbrance();
			}});
		
		_tableWithFilter = new ItemTableWithFilterArea(_table);


		setLayout(new BorderLayout(2, 2));
		
		add(_tableWithFilter, BorderLayout.CENTER);
		add(buildContent_Footer(), BorderLayout.SOUTH);

		setPreferredSize(new Dimension(0, 0));
	}
	
	/**
	 * Sub-class must ensure this method set up SOUTH region
	 */
	protected JComponent buildContent_Footer(){
		// This field is read-only. Only refreshEncumbrance fills it.
		_textEncumbrance = buildText(false, false);
		_textEncumbrance.setColumns(5);
		
		JPanel areaEncumbrance = PanelFactory.newClearPanel(new BorderLayout(2,0));
		areaEncumbrance.add(D20LF.L.labelCommon("Encumbrance"), BorderLayout.WEST);
		areaEncumbrance.add(_textEncumbrance);
		
		JPanel area = PanelFactory.newClearPanel();
		area.add(buildContent_Footer_Console());
		area.add(areaEncumbrance, BorderLayout.EAST);
		return area;
	}
	
	/**
	 * Row i pairs the i-th coin label, the i-th field and the i-th tooltip.
	 */
	protected JComponent buildContent_Money(){
		JTextField[] texts = _textCoins.values().toArray(new JTextField[_textCoins.values().size()]);
		String[] labels = _coins.keySet().toArray(new String[_coins.values().size()]);
		JComponent[] matchers = new JComponent[labels.length];

		JPanel areaMoney = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));

		for(int i = 0; i < texts.length; i++){
			matchers[i] = D20LF.L.shadedBox_Default(labels[i]);
			matchers[i].setToolTipText(_tooltips[i]);
			
			JComponent row = PanelFactory.newClearPanel(new BorderLayout(2,0));
			row.add(matchers[i], BorderLayout.WEST);
			row.add(texts[i], BorderLayout.CENTER);
			areaMoney.add(row);
		}

		PanelFactory.matchSize(matchers);
		// Fills each coin field from the creature's stored money.
		updateMoney();

		JLabel labelMoney = D20LF.L.labelCommon("Money");

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 0));
		area.add(labelMoney, BorderLayout.NORTH);
		area.add(areaMoney, BorderLayout.SOUTH);
		area.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

		return PanelFactory.newHuggingPanelN(area);
	}

	/**
	 * Subclasses return the actions shown as footer buttons, in display order.
	 */
	protected abstract Action[] defineFooterConsole();
	
	protected final JComponent buildContent_Footer_Console(){
		JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for(Action action: defineFooterConsole())
			area.add(reduceButton(LAF.Button.common(action)));

		return area;
	}
	
	public void refreshEncumbrance(){
		// The total is the table model's item encumbrance plus the coin weight.
		float encumbrance = ((GenericItemInventoryTableModel) _table.getModel()).calculateEncumbrance();
		encumbrance += calculateMoneyEncumbrance(accessCreature().getTemplate());
		_textEncumbrance.setText(formatEncumbrance(encumbrance));
		// Resetting the caret keeps the start of the number visible in the five-column field.
		_textEncumbrance.setCaretPosition(0);
	}

	protected void updateTable(GenericItemInventoryTable table){
		// The table receives a copy of the creature's item list.
		ArrayList<ItemTemplate> items = new ArrayList<ItemTemplate>(accessCreature().getTemplate().getItems().accessItems());
		table.refreshItems(items);
	}
	
	protected void updateTable(GenericItemInventoryTable table, List<ItemTemplate> items){
		table.refreshItems(items);
	}
	
	protected void updateMoney(){
		CreatureTemplate template = accessCreature().getTemplate();
		for(Map.Entry<String,JTextField> entry: _textCoins.entrySet()){
			entry.getValue().setText(Integer.toString(template.getMoney(_coins.get(entry.getKey()))));
		}
	}
	
	public void refresh(){
		updateTable(_table);
		updateMoney();
	}
	
	public void commit(AbstractCreatureInPlay template){
		// A copy of the table's list replaces the creature's items, then each coin field is parsed
		// into the money for its id.
		List<ItemTemplate> items = _table.accessModel().accessList();
		template.getTemplate().getItems().assignItems(new ArrayList<ItemTemplate>(items));
		for(Map.Entry<String, JTextField> entry: _textCoins.entrySet()){
			commitMoney(template.getTemplate(), _coins.get(entry.getKey()), entry.getValue());
		}
	}
	
	protected void addItems(ItemTemplate... items){
		_table.addItems(items);

		// An active filter can hide the newly added rows, so the user is told to clear it.
		if(_tableWithFilter.isFilterActive())
			D20LF.Dlg.showInfo(this, "Clear your filter if the newly added Item(s) are not visible");
	}

	@SuppressWarnings("unused")
	private class EncumbranceUpdater extends ContentChangedAdapter {
		protected void recognizeChange(){
			commit(accessCreature());
			refreshEncumbrance();
		}
	}
	
	@SuppressWarnings("serial")
	public class DestroySelectedItemsAction extends AbstractAction{
	
		public DestroySelectedItemsAction(){
			super("Destroy");
			putValue(SHORT_DESCRIPTION, "Destroy the selected item(s).");
		}
	
		public void actionPerformed(ActionEvent ae){
			int[] selectedRows = _table.getSelectedModelRows();
			// The selected model rows are sorted ascending before they are passed to removeItems.
			Arrays.sort(selectedRows);
			
			if(selectedRows.length == 0){
				D20LF.Dlg.showInfo(instance, "Select at least 1 Item first");
				return;
			}
			
			if(D20LF.Dlg.showConfirmation(instance, "The selected Item(s) will be removed from Game. Are you sure? "))
				_table.accessModel().removeItems(selectedRows);;
		}
	}
	
	@SuppressWarnings("serial")
	public class SyncItemAction extends AbstractAction{
	
		public SyncItemAction(){
			super("Sync");
			putValue(SHORT_DESCRIPTION, "Synchronize selected local items with library");
		}
	
		public void actionPerformed(ActionEvent ae){
			
			int[] selectedRows = _table.getSelectedModelRows();
			
			if(selectedRows.length == 0){
				D20LF.Dlg.showInfo(instance, "Select at least 1 Item first");
				return;
			}
			
			if(D20LF.Dlg.showConfirmation(_table, "Pull selected items from library?")) {
				// One candidate syncs the item at once. Several candidates open a conflict window
				// on the JavaFX thread, and its first selected trigger is applied there. With
				// none, the item is left unchanged.
				for(ItemTemplate template : _table.accessModel().accessItems(selectedRows)) {
					List<FeatureTrigger> toSync = _app.accessFeatureTriggerLibrary().findCandidatesToSyncWith(template);
					if(toSync.size() == 1) {
						template.syncPropertiesFrom(toSync.get(0));
					} else if(toSync.size() > 1) {
						//create conflict table
						JFXThread.runSafe(()->{
							PlayerSyncTriggerConflict window = new PlayerSyncTriggerConflict(toSync, null);
							window.showdAndWait();
							template.syncPropertiesFrom(window.getSelected().get(0));
							_table.repaint();
						});			
					}
				}
			}
			
			// This repaint shows the direct syncs. The conflict case repaints again once a choice
			// is made.
			_table.repaint();
		}
	}
	
	
	public class EquipItemAction extends AbstractAction{

		public EquipItemAction(){
			super("Equip/Unequip");
			putValue(SHORT_DESCRIPTION, "Equip or Unequip an item.");
		}

		public void actionPerformed(ActionEvent ae){
			int[] selectedRows = _table.getSelectedModelRows();
			ArrayList<ItemTemplate> itemsChanged = new ArrayList<ItemTemplate>();
			if(selectedRows.length == 0){
				D20LF.Dlg.showInfo(instance, "Select at least 1 Item first");
				_table.clearSelection();
				return;
			}
			
			for(ItemTemplate itemTemplate : _table.accessSelected(selectedRows)) {
				// When an original creature id is set, only items already stored on that creature
				// are toggled, there on the creature in play (which the sheet's Apply keeps), and the
				// sheet then shows that creature again. Any others are counted and reported.
				if (_originalUIN != 0) { 
					AbstractCreatureInPlay original = _app.accessCreature(_originalUIN);
					List<ItemTemplate> stored = original.getTemplate().getItems().accessItems();
					// The table's item is matched to the stored item through indexOf, which uses
					// equals.
					int at = stored.indexOf(itemTemplate);
					if(at >= 0) {
						ItemTemplate storedItem = stored.get(at);
						boolean equipped = !storedItem.isEquipped();
						storedItem.setEquipped(equipped);
						if (equipped) {
							_app.accessFeatureBehaviorManager().runApplySilentProcedure(original, storedItem);
						}else{
							_app.accessFeatureBehaviorManager().runSilentCancelProcedure(original, storedItem);
						}
						_app.accessManager_CreatureView().refresh(_originalUIN, original);
					}else{
						// This item was not found on the stored creature, so it is only counted
						// for the message below.
						itemsChanged.add(itemTemplate);
					}	
				}else{
					// With no original id, the table's own item is toggled, and its features are
					// applied or cancelled on this panel's creature.
					boolean equipped = !itemTemplate.isEquipped();
					itemTemplate.setEquipped(equipped);
					if (equipped) {
						_app.accessFeatureBehaviorManager().runApplySilentProcedure(Content_Items.this.accessCreature(), itemTemplate);
					}else{
						_app.accessFeatureBehaviorManager().runSilentCancelProcedure(Content_Items.this.accessCreature(), itemTemplate);
					}
				}
			}
			if (itemsChanged.size() > 0){
				D20LF.Dlg.showInfo(_table,itemsChanged.size() + " items could not be equippad as they"
						+ " have not been commited to this character yet.  "
						+ "Please apply your changes before using equip/unequip.");
			}
			notifyCreatureContentChangedListener();
			_table.repaint();
		}
	}
	
	
	@SuppressWarnings("serial")
	public class DropItemAction extends AbstractAction{
	
		public DropItemAction(){
			super("Drop");
			putValue(SHORT_DESCRIPTION, "Drop the selected item(s) to this creature's location on the map.  Items dropped in Limbo will be lost.");
		}
	
		public void actionPerformed(ActionEvent ae){
			// After confirmation and a non-empty selection, the sheet view for _originalUIN is
			// disposed and a drop decision carrying the selected items is raised.
			if(D20LF.Dlg.showConfirmation(instance, "Character sheet will be closed and all unapplied changes will be lost")) {
				int[] selectedRows = _table.getSelectedModelRows();
				
				if(selectedRows.length == 0){
					D20LF.Dlg.showInfo(instance, "Select at least 1 Item first");
					return;
				}
				
				List<ItemTemplate> itemsDropped = Arrays.asList(_table.accessModel().accessItems(selectedRows));
					
				_app.accessManager_CreatureView().dispose(_originalUIN);
				_app.demandDecision(new DecisionVC_ApproveItemsDrop(_app, _originalUIN, itemsDropped));
						}
		}
	}
}
