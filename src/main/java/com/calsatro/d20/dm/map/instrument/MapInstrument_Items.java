/*
 * Lets the DM place, move, copy and remove items on the map, and change their visibility or edit
 * them through a right-click menu. A left press records the item under the cursor and which
 * modifier keys are down. A drag either moves that item or, with Ctrl+Shift, clears items from
 * each cell crossed. The release then picks one action by testing the modifiers in a fixed order.
 * Right press and release open a popup whose actions apply to the clicked item, or to the whole
 * selection when that item is selected. Most changes reach other clients through the DM's channels
 * (sendItem) and broadcastMap.
 */
package com.calsatro.d20.dm.map.instrument;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_ExpandingMessage;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.HTMLBuilder;
import com.sengent.common.ObjectLibrary;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class MapInstrument_Items extends MapInstrument_Default {

	private final DM _dm;
	private final Console_ItemsLibrary _console;

	/**
	 * Created empty here and only read by launchPopup to decide between one item and the full
	 * selection.
	 */
	private final MobSelectionModel _selected;

	/**
	 * Assigned only when the press lands on a grid cell; it is set back to null only at the end of
	 * a plain release.
	 */
	private ItemInPlay _itemUnderLeftClick;
	private ItemInPlay _itemUnderRightClick;

	/**
	 * Set by dragItem so that the moved item is sent once at release instead of on every drag
	 * step.
	 */
	private boolean _itemChanged;
	private boolean isCtrl = false;
	private boolean isAlt = false;
	private boolean isShift = false;
	private boolean isDrag = false;

	public MapInstrument_Items(DM dm,Console_ItemsLibrary console_ItemLibrary){
		super(dm.accessMapView());
		_dm = dm;
		_console = console_ItemLibrary;
		if(_dm.accessMainView() != null)
			_dm.accessMainView().accessTopRight().setPingState(false);
		_selected = new MobSelectionModel();
	}
	
	@Override
	public String getName() {
		return "Items";
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public Console_Abstract accessLinkedConsole() {
		return _console;
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		_itemChanged=false;
		Point location=resolveLocation_Cell(me, false);
		if(null!=location)
		{
			_itemUnderLeftClick=(ItemInPlay)accessMapView().accessMap().getItem(location);
		}
		// Flags are cleared and set again at each press.
		isDrag=false;
		isAlt=false;
		isCtrl=false;
		isShift=false;
		if(me.isAltDown()){
			isAlt=true;
		}
		if(me.isControlDown()){
			isCtrl=true;
		}
		if(me.isShiftDown()){
			isShift = true;
		}
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		GenericMapView mapView=accessMapView();
		// The order of these tests decides the action: Ctrl+Shift removes, then Alt removes, then
		// Ctrl copies. For example, a Ctrl+Alt release on an item removes it rather than copying
		// it.
		if(_itemUnderLeftClick!=null && isCtrl && isShift){
			DMMapModel map=(DMMapModel)mapView.accessMap();
			if(_itemUnderLeftClick!=null) {
				map.removeItem(_itemUnderLeftClick);
			}
			_dm.broadcastMap(false, false);
			isShift=false;
			isCtrl=false;
			return;
		}
		if(_itemUnderLeftClick!=null && isAlt){
			DMMapModel map=(DMMapModel)mapView.accessMap();
			map.removeItem(_itemUnderLeftClick);
			_dm.broadcastMap(false, false);
			isAlt=false;
			return;
		}
		if(_itemUnderLeftClick!=null && isCtrl){
			Point location=resolveLocation_Cell(me, false);
			// A copy is made only when the release lands on a different grid cell; releasing on
			// the item's own cell or off the grid just repaints.
			if(location!=null && !location.equals(_itemUnderLeftClick.getLocation())){
				ItemInPlay item=_itemUnderLeftClick.makeCopy();
				((DMMapModel)mapView.accessMap()).addItem(item,location);
				_dm.accessChannels().sendItem(item);
				_dm.broadcastMap(false, false);
			}
			mapView.repaint();
			isCtrl = false;
			return;
		}
		// isDrag stops a Shift-drag from placing items when the button is released.
		if(isShift && !isDrag){
			List<ItemTemplate> _items = _console.getSelected();
			if (!_items.isEmpty()){
				// Each template is deep-cloned through serialization, so placed items share no
				// state with the library entry or with each other. All of them go to the same
				// cell.
				Point location = resolveLocation_Cell(me, true);
				for(ItemTemplate i : _items){
					ItemInPlay item = new ItemInPlay( ObjectLibrary.deepCloneUsingSerialization(i) );
					((DMMapModel)mapView.accessMap()).addItem(item, location);
					_dm.accessChannels().sendItem(item);
				}
				_dm.broadcastMap(false, false);
			}
			isShift = false;
			return;
		}
		// A plain release ends a move; the item is sent only if dragItem actually changed its
		// cell.
		isDrag = false;
		isAlt=false;
		isCtrl=false;
		isShift=false;
		if(_itemChanged){
			_dm.accessChannels().sendItem(_itemUnderLeftClick);
		}
		_itemUnderLeftClick=null;
		_itemChanged=false;
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
		accessMapView().repaint_Instrument();
	}
	
	@Override
	protected void mouseDraggedLogic(MouseEvent me){
		Point location=resolveLocation_Cell(me, false);
		// Set on every drag event, even one that resolves to no cell.
		isDrag = true;
		if(_itemUnderLeftClick!=null && location != null){
			// A plain drag moves the item and a Ctrl+Shift drag clears items. A Ctrl-only drag
			// does nothing here, because the copy is made at release.
			if(!isCtrl && !isShift)
				dragItem(location);
			else if(isCtrl && isShift)
				bulldoze(location);
		}else if(isCtrl && isShift && location != null){
			// Clearing also works when the press did not start on an item.
			bulldoze(location);
		}
	}

	private void dragItem(Point location) {
		GenericMapView mapView=accessMapView();
		// Example: an item at (2,3) dragged to a pointer at (5,3) gives a delta of (3,0). The
		// Point returned by getLocation is translated to (5,3) and passed to assignMobLocation.
		Point origin=_itemUnderLeftClick.getLocation();
		Point destination=location;
		Point delta=new Point(destination.x-origin.x,destination.y-origin.y);
		if(delta.x!=0||delta.y!=0){
			origin.translate(delta.x, delta.y);
			mapView.assignMobLocation(_itemUnderLeftClick, destination);
			
			mapView.makeBufferDirty();
			_itemChanged=true;
			// No sendItem here; the leftReleasedLogic path sends the item once, guarded by
			// _itemChanged.
			mapView.repaintFloor();
		}
	}

	private void bulldoze(Point location) {
		GenericMapView mapView=accessMapView();
		DMMapModel map = (DMMapModel)mapView.accessMap();
		// Removes every item whose footprint contains the cell, going through the iterator so the
		// list can change while it is walked. This method only repaints afterwards.
		for(Iterator i=map.getItems().iterator();i.hasNext();){
			ItemInPlay item = (ItemInPlay)i.next();
			if(item.getFootprint().contains(location))
				i.remove();
		}
		mapView.repaint();
	}

	@Override
	protected void rightPressedLogic(MouseEvent me){
		Point location=resolveLocation_Cell(me, false);
		_itemUnderRightClick=(ItemInPlay)accessMapView().accessMap().getItem(location);
	}

	@Override
	protected void rightReleasedLogic(MouseEvent me){
		// Clearing after the popup means a later right release without a press on an item shows no
		// menu.
		launchPopup(me);
		_itemUnderRightClick=null;
	}

	@Override
	public void launchPopup(MouseEvent me) {
		if(null!=_itemUnderRightClick){
			List items;
			if(_selected.isSelected(_itemUnderRightClick))
				// Item at right click location is selected, so work with all selected items
				items = _selected.accessSelectedItems(accessMapView().accessMap().getItems());
			else
				items = Collections.singletonList(_itemUnderRightClick);
			
			buildAndShowPopUp(me, items);
		}
	}

	public void buildAndShowPopUp(MouseEvent me, List items) {
		JPopupMenu menu=buildMenu(items);
		Point location=resolveLocation_Cell(me, true);
		GenericMapView mapView=accessMapView();
		// The menu opens at the top-right corner of the clicked cell's on-screen bounds (x +
		// width, y).
		Rectangle bounds=mapView.getFootprintBounds(new Rectangle(location.x,location.y,1,1));
		menu.show(mapView, bounds.x+bounds.width, bounds.y);
	}
	
	public JPopupMenu buildMenu(List<ItemInPlay> items) {
		JPopupMenu menu=D20LF.Mn.popup();
		// The three visibility actions go into a submenu between Edit and Destroy. Every action
		// holds the same item list captured when the menu is built.
		AbstractAction[] actions=new AbstractAction[]{
				new ItemCommandAction_Visible(items),new ItemCommandAction_Invisible(items),
				new ItemCommandAction_Dynamic(items)
		};
		JMenu menuViz=D20LF.Mn.menu("Visiblity");
		for(int i=0;i<actions.length;i++)
			menuViz.add(D20LF.Mn.menuItem(actions[i]));

		menu.add(D20LF.Mn.menuItem(new ItemCommandAction_Edit(items)));
		menu.addSeparator();
		menu.add(menuViz);
		menu.addSeparator();
		menu.add(D20LF.Mn.menuItem(new ItemCommandAction_Destroy(items)));
		return menu;
	}

	@Override
	public void draw(Graphics2D g2,GenericMapView mapView){
		Dimension size=mapView.getSize();
		for(Iterator i=mapView.accessMap().getItems().iterator();i.hasNext();){
			ItemInPlay item=(ItemInPlay)i.next();

			Rectangle itemBounds=mapView.getFootprintBounds(item.getFootprint());
			// Only items whose footprint bounds overlap the visible area of the view get a target
			// marker.
			if(itemBounds.intersects(0, 0, size.width, size.height))
				D20ImageEffects.drawTarget(g2, mapView, item.getLocation());
		}
	}

	@Override
	public void drawNotOver(Graphics2D g2,GenericMapView mapView){
		// The same markers are drawn here as in draw.
		draw(g2,mapView);
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		DropBar dropBar=new DropBar(this._dm, this);
		// Fills both panes before the bar is first shown, so each state already has help text.
		dropBar.updateDropbarHidden();
		return dropBar;
	}

	/**
	 * Help bar with two lazily created HTML panes, one for the expanded state and one for the
	 * collapsed state.
	 */
	private class DropBar extends MapInstrumentDropBar_ExpandingMessage{
		private JEditorPane _areaShown;
	
		private JEditorPane _areaHidden;
	
		DropBar(AbstractApp app,MapInstrument_Default instrument){
			super(app,instrument,true);
	    }
	
		private JEditorPane accessShow(){
			// Creating the pane on first access means setDropbarMessage and the content getters
			// always use the same pane instance.
			if(null==_areaShown)
				_areaShown=LAF.Text.htmlDropBar(null);
			return _areaShown;
		}
	
		private JEditorPane accessHide(){
			if(null==_areaHidden)
				_areaHidden=LAF.Text.htmlDropBar(null);
			return _areaHidden;
		}
	
		@Override
		protected JComponent accessContent_BodyShown(){
			return accessShow();
		}
	
		@Override
		protected JComponent accessContent_BodyHidden(){
			return accessHide();
		}
	
		public void updateDropbarHidden() {
			HTMLBuilder html=new HTMLBuilder();
			html.append("<center>Perform the following actions</center>").br();
			html.ulOn();
			html.li().append("        Click + Drag - move items around the map");
			html.li().append("       Shift + Click - place all selected items on the map");
			html.li().append("         Ctrl + Drag - duplicate item selected on map to new location");
			html.li().append("Shift + Ctrl + Click - destroy item selected on map");
			html.ulOff();
		
			// The first argument is the expanded HTML list; the second is the one-line summary
			// shown when the bar is collapsed.
			setDropbarMessage(html.conclude(),"Drag = move items; Shift = place; Ctrl = dupe; Shift + Ctrl = destroy");
		}
	
		public void setDropbarMessage(String show, String hide) {
			accessShow().setText(show);
			accessHide().setText(hide);
		}
	
		/**
		 * The new messages go into the two panes this bar shows, after the base class stores them.
		 */
		@Override
		public void assignMessage(String msgShown,String msgHidden){
			super.assignMessage(msgShown, msgHidden);
			setDropbarMessage(msgShown, msgHidden);
		}
	}
	
	/**
	 * Runs doAction_Item on each item in the captured list, then does a single repaint and a
	 * single broadcastMap for the whole batch.
	 */
	private abstract class ItemCommandAction_Selected extends AbstractAction{
		private final List _items;
		private ItemCommandAction_Selected(String name,List items){
			super(name);
			_items=items;
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			GenericMapView mapView=accessMapView();
			for(Iterator i=_items.iterator();i.hasNext();){
				ItemInPlay item=(ItemInPlay)i.next();
				doAction_Item(item);
			}
			mapView.repaint();
			_dm.broadcastMap(false, false);
		}

		protected abstract void doAction_Item(ItemInPlay item);
	}

	private class ItemCommandAction_Edit extends ItemCommandAction_Selected{
		private ItemCommandAction_Edit(List items){
			super("Edit", items);
		}

		@Override
		protected void doAction_Item(ItemInPlay item) {

			final AbstractApp app = Rules.getInstance().getAbstractApp();

			// The edit window is built inside JFXThread.runSafe. The feature list comes from the
			// app's cloned behaviors at that moment, and the window starts with an empty pool
			// list.
			JFXThread.runSafe(() -> {
				List<Feature> featureList = new ArrayList<>();

				for (FeatureBehavior behavior : app.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors()) {
					featureList.add(behavior.getFeature());
				}

				List<Pool> localPools = new ArrayList<>();

				AssignAndEditPoolWindow poolWindow = new AssignAndEditPoolWindow(item.accessItem(), localPools, featureList, app, false);
				poolWindow.build();

			});
		}
	}

	private class ItemCommandAction_Destroy extends ItemCommandAction_Selected{
		private ItemCommandAction_Destroy(List items){
			super("Destroy", items);
		}

		@Override
		protected void doAction_Item(ItemInPlay item) {
			GenericMapView mapView=accessMapView();
			DMMapModel map = (DMMapModel)mapView.accessMap();
			map.removeItem(item);
		}
	}

	private class ItemCommandAction_Invisible extends ItemCommandAction_Selected{
		private ItemCommandAction_Invisible(List items){
			super("Invisible", items);
		}
		
		@Override
		protected void doAction_Item(ItemInPlay item){
			// Each item gets the full mask and is set invisible, then it is sent individually
			// before the batch broadcast.
			item.setVisibilityMask(DM.MASK_ALL);
			item.setVisible(false);
			_dm.accessChannels().sendItem(item);
		}
	}

	private class ItemCommandAction_Visible extends ItemCommandAction_Selected{
		private ItemCommandAction_Visible(List items){
			super("Visible", items);
		}
		
		@Override
		protected void doAction_Item(ItemInPlay item){
			// The inverse of Invisible: mask none and visible true.
			item.setVisibilityMask(DM.MASK_NONE);
			item.setVisible(true);
			_dm.accessChannels().sendItem(item);
		}
	}

	private class ItemCommandAction_Dynamic extends ItemCommandAction_Selected{
		private ItemCommandAction_Dynamic(List items){
			super("Dynamic", items);
			putValue(Action.SHORT_DESCRIPTION,"Control visiblity by Fog of War");
		}

		@Override
		protected void doAction_Item(ItemInPlay item) {
			// Only the mask changes; the item's visible flag is left as it was.
			item.setVisibilityMask(DM.MASK_FOW);
			_dm.accessChannels().sendItem(item);
		}
	}
}
