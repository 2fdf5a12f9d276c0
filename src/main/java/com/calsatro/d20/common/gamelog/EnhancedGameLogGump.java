/*
 * Hosts the game log as a tabletop gump whose body overlays a transparent embedded browser showing
 * dice on top of the log's scroller. Callers set the notation, results and roll flag through
 * setDice, setResults and setRoll, then call reloadBrowser. reloadBrowser builds a query string
 * from those fields and from preferences, brings the dice pane to the front, loads the page,
 * clears the fields and schedules the pane's return to the back. The gump also shares an input
 * footer, a participants panel and a toolbar with the other gumps in its group, and walk clears
 * the log of every gump in a group.
 */
package com.calsatro.d20.common.gamelog;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserSwingBasicPanel;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.lf.CanReplaceBodyPanel;
import com.calsatro.d20.common.options.dice.DiceLAF;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.ConfirmOnCloseGroupableGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GroupedGumpWalker;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.SharedEastPopGroupableGump;
import com.calsatro.lf.gump.SharedFooterGroupableGump;
import com.calsatro.lf.gump.SharedToolbarGroupableGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.calsatro.lf.gump.ThereMustBeAtLeastOneGroupableGump;
import com.sengent.jadvanced.panel.PanelFactory;
import com.teamdev.jxbrowser.navigation.NavigationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;

public final class EnhancedGameLogGump extends AbstractTabletopGump implements SharedToolbarGroupableGump, SharedFooterGroupableGump, ThereMustBeAtLeastOneGroupableGump,
		ConfirmOnCloseGroupableGump, SharedEastPopGroupableGump, GroupedGumpWalker {
	public static final String STANDARD_STYLE = "standard";
	public static final String BOXEDTEXT_STYLE = "boxedtext";

	private final AbstractApp _app;

	/**
	 * Package-visible subscription model; accessTitle uses its name as the gump title.
	 */
	final EnhancedGameLogSubscriptionModel _model;

	private final EnhancedGameLogPane _gameLogPane;

	private CanReplaceBodyPanel _area;
	private final EnhancedGameLogInputPanel _areaFooter;
	private final EnhancedGameParticipantPanel _areaParticipants;

	private JComponent _dicePane;
	private JxBrowserSwingBasicPanel _browser;

	/**
	 * Holds the query prefix built by setDice, starting with "?notation=". Together with results
	 * and isRoll it is consumed by dicePanelSwing or reloadBrowser, and reloadBrowser resets all
	 * three afterward.
	 */
	private String dice = "";
	private String results = "";
	private boolean isRoll = false;
	/**
	 * True while the dice pane is in front; diceMoveToFront sets it and diceMoveToBack clears it.
	 */
	private boolean isRolling = false;
	/**
	 * Sent as the dieSize parameter. It is reread from the customDiceScale preference on every URL
	 * build, is 100 when that preference is unset, and is left out of the URL when zero or
	 * negative.
	 */
	private int _dieSize = 100;
	
	/**
	 * The log pane is refreshed once before it is registered as a game log observer and image
	 * update listener, so it starts with the existing entries and then follows later changes.
	 */
	public EnhancedGameLogGump(AbstractApp app, EnhancedGameLogSubscriptionModel model, EnhancedGameParticipantPanel participants) {
		_app = app;
		assignHotKey(CommonHotKeys.Gump.GAME_LOG);

		_model = model;
		_areaParticipants = participants;

		_areaFooter = new EnhancedGameLogInputPanel(app.accessGameLogInputController());
		_gameLogPane = new EnhancedGameLogPane(_app, this, model);

		_gameLogPane.refreshLog();

		_app.accessGameLog().addObserver(_gameLogPane);
		
		_app.addRESImageUpdateListener(_gameLogPane);
		
	}

	EnhancedGameLogInputPanel peekFooter() {
		return _areaFooter;
	}

	public EnhancedGameLogSubscriptionModel accessModel() {
		return _model;
	}

	public void assignNetworkBusy(String playerName, boolean busy) {
		_areaParticipants.assignNetworkBusy(playerName, busy);
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		// Default placement is x=200, y=300, with a size of 350 by 425.
		return new TabletopGumpModel(new Rectangle(
                200, 300, 350, 425));
	}
	
	/**
	 * Builds the browser pane at content-build time. Transparency is enabled in the browser
	 * settings and the view gets a fully transparent background, so the log scroller under it in
	 * the overlay stays visible; the enable call is repeated if the setting did not take. The URL
	 * is the customRollURL preference when non-empty, otherwise the dice page on the app's local
	 * Jetty port, with any pending roll appended.
	 */
	private JComponent dicePanelSwing() {
		_browser = new JxBrowserSwingBasicPanel();
		_browser.getBrowser().settings().enableTransparentBackground();
		_browser.getView().setBackground(new Color(0,0,0,0));
		if( !_browser.getBrowser().settings().isTransparentBackgroundEnabled()) {
			_browser.getBrowser().settings().enableTransparentBackground();
		}
		
		CreatureReference ctr = null;
		_browser.initBridge(_app, ctr);
			
		String fromPrefs = (String) _app.accessPreferences().accessObject("customRollURL");
		
		// default is the dice page served by the local Jetty server
		String url = ( ((fromPrefs == null || fromPrefs.isEmpty()) || fromPrefs == "" ) ? ("http://localhost:" + _app.getJettyPort() + "/dice/dice/index.html") : fromPrefs);
		
		// With dice "?notation=2d6", results "4 3", isRoll true and die size 100, the suffix is
		// "?notation=2d6@4 3&roll&dieSize=100". With dice empty, nothing is appended and the bare
		// page loads.
		String rollString="";
		if(!dice.isEmpty()) {
			rollString=dice;
			if(!results.isEmpty() ) rollString+="@" + results;
			if(isRoll) rollString+="&roll";
			if(_app.accessPreferences().accessObject("customDiceScale") != null)
				_dieSize = ((Integer) _app.accessPreferences().accessObject("customDiceScale"));
			else
				_dieSize = 100;
			if ( _dieSize > 0 ) 
				rollString += "&dieSize=" + _dieSize;
		}
		
		// The suffix is appended as-is, to a custom URL as well as to the default page.
		url += rollString;
		_browser.loadUrlAndWait(url);

		return _browser.getView();
	}

	/**
	 * Shows a roll. It brings the dice pane forward and builds the URL as dicePanelSwing does, but
	 * adds color and fade parameters. It recreates the browser if its main frame is gone, loads
	 * the page, clears the pending roll, and hides the pane again after a delay. buildGumpContent
	 * must have run first, since this uses _area, _dicePane and _browser.
	 */
	public void reloadBrowser(String color) {
		isRolling=true;
		diceMoveToFront();

		//load custom URL for dice from preferences
		String fromPrefs = (String) _app.accessPreferences().accessObject("customRollURL");
		String url = ( ( (fromPrefs == null || fromPrefs.isEmpty()) || fromPrefs == "" ) ? ("http://localhost:" + _app.getJettyPort() + "/dice/dice/index.html") : fromPrefs);

		String rollString="";
		// The fade delay comes from the diceFadeSpeed preference, which must hold an Integer, and
		// defaults to 150. It is sent as the fade parameter and, multiplied by 10, gives the
		// milliseconds before the pane goes back.
		Long delay = (_app.accessPreferences().accessObject("diceFadeSpeed")!= null) ? (long) ((int) _app.accessPreferences().accessObject("diceFadeSpeed")) : 150;
		// Example: dice "?notation=1d20", results "17", a null color, delay 150, isRoll false and
		// die size 100 give "?notation=1d20@17&color=" followed by the DiceLAF color name, then
		// "&fade=150&dieSize=100".
		if(dice!=null && ! dice.isEmpty()) {
					rollString=dice;
			if(results!=null && !results.isEmpty() )
				rollString+="@" + results;

			LoggingManager.debug(getClass(), "dice color is " + color);
			// With no explicit color, the DiceLAF color is used minus its first five characters.
			// If that color is null or has no more than five characters, "blue" is used.
			if(color != null)
				rollString+="&color=" + color;
			else
				rollString+="&color=" + _app.accessDiceLAF().accessColorName();
			
			String fade ="&fade=" + delay;
			if(_app.accessPreferences().accessObject("diceFadeSpeed") != null)
				fade =  "&fade=" + delay;
			rollString+=fade;

			if(isRoll)
				rollString+="&roll";
			if(_app.accessPreferences().accessObject("customDiceScale") != null)
				_dieSize = ((Integer) _app.accessPreferences().accessObject("customDiceScale"));
			else
				_dieSize = 100;
			if ( _dieSize > 0 )
				rollString += "&dieSize=" + _dieSize;
					}
		url += rollString;
		// The browser is rebuilt when its main frame is absent or when querying the frame throws
		// IllegalStateException.
		boolean reinit = true;
		try {
			if(_browser.getBrowser().mainFrame().isPresent()) reinit=false;
		} catch (IllegalStateException e) {
			reinit=true;
		}
		if(reinit) {
			System.out.println("****************************************  Reinitializing Dice Roller panel" );
			_browser = new JxBrowserSwingBasicPanel();
			_browser.getBrowser().settings().enableTransparentBackground();
			if( !_browser.getBrowser().settings().isTransparentBackgroundEnabled()) {
				_browser.getBrowser().settings().enableTransparentBackground();
			}
			CreatureReference ctr = null;
			_browser.initBridge(_app, ctr);
			_browser.getView().setBackground(new Color(0,0,0,0));
			// The new view takes the old view's place at index 0 of the overlay, and revalidate
			// lays out the body again.
			_area.remove(_dicePane);
			_dicePane = _browser.getView();
			_area.add(_dicePane, 0);
			_area.revalidate();
			diceMoveToFront();
		}
		try {
			LoggingManager.debug(getClass(), "loading ... " + url);
			// A NavigationException is only logged; the fields below are still cleared and the
			// pane is still scheduled to go back.
			_browser.loadURL(url);
		} catch (NavigationException ne) {
			LoggingManager.debug(EnhancedGameLogGump.class, "There was a problem loading the url " + url + ": " + ne.getStackTrace());
		}
		// clear to allow subsequent roller from default 
		dice = "";
		results ="";
		isRoll = false;
		// The hide runs on the "GameLogBrowser" scheduled pool; with the default delay of 150 it
		// sleeps 1500 ms before calling diceMoveToBack. An interrupt skips the hide, and any
		// exception from getting or using the pool is swallowed, which leaves the pane in front.
		try {
			ScheduledExecutorService threadExecutor = Rules.getInstance().getScheduledThreadPool("GameLogBrowser", null);
			// hide the dice pane again once the fade has had time to finish
			Runnable r = () -> {
				try {
					Thread.sleep(delay*10);
					diceMoveToBack();
				} catch (InterruptedException e) {
				}
			};
			threadExecutor.execute(r);
		} catch (Exception e1) {
		}
	}

	/**
	 * Stores the notation as "?notation=" plus the argument, so "2d6" becomes "?notation=2d6", the
	 * start of the query string that both URL builders append.
	 */
	public void setDice(String dice) {
		DiceLAF laf = _app.accessDiceLAF();
		if (laf.getDiceColor() != null && laf.getDiceColor().length() >= 5)
			laf.getDiceColor().substring(5);
		this.dice =  "?notation="+dice;
	}
	public void setResults(String results) {
		this.results = results;
	}
	/**
	 * Joins at most the first ten rolls with single spaces, so [4, 3, 6] gives "4 3 6"; an empty
	 * list yields "0".
	 */
	public void setResults(ArrayList<Integer> rolls) {
		if(rolls.isEmpty()) this.results = "";
		this.results = "0";
		if (rolls.size() >0) { 
			this.results = "" + rolls.get(0);
		}
		for (int i = 1; i < Math.min(rolls.size() , 10); i++) {
			this.results += " " + rolls.get(i);
		}
		this.results = this.results;
	}
	public void setRoll(boolean roll) {
		isRoll = roll;
	}

	/**
	 * Stacks the dice pane and the log scroller in an OverlayLayout on one body panel. The dice
	 * page loads here with whatever roll is pending, normally none. The dice pane is then put
	 * behind and the scroller in front, so the log is visible until a roll.
	 */
	@Override
	protected JComponent buildGumpContent() {
		_scroller = _gameLogPane.getScroller();
		 _area = new CanReplaceBodyPanel(_scroller);
		_area.setLayout(new OverlayLayout(_area));

		_dicePane = dicePanelSwing();
		_area.add(_dicePane, 0);
		diceMoveToBack();
		scrollerMoveToFront();
		return _area;
		
	}

	public void scrollerMoveToFront() {
		_area.moveToFront(_scroller);
	}
	public void scrollerMoveToBack() {
		_area.moveToBack(_scroller);
	}
	/**
	 * Enables the dice pane and raises it above the scroller; diceMoveToBack lowers and disables
	 * it, so the pane is disabled while it sits behind the log.
	 */
	public void diceMoveToFront() {
		isRolling=true;
		_dicePane.setEnabled(true);
		_area.moveToFront(_dicePane);
	}
	public void diceMoveToBack() {
		isRolling=false;
		_area.moveToBack(_dicePane);
		_dicePane.setEnabled(false);
	}

	public boolean isRolling() {
		return isRolling;
	}

	/**
	 * The log pane's scroller, assigned in buildGumpContent; the scroller move methods need it set
	 * first.
	 */
	private JScrollPane _scroller;

	@Override
	public String accessTitle() {
		return _model.getName();
	}

	public EnhancedGameLogPane accessGameLogPane() {
		return _gameLogPane;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(200, 120);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	private boolean _virgin = true;

	@Override
	public void activate() {
		// The first activation scrolls the log with pushScrollerToButton; every later one puts
		// keyboard focus in the footer's input field.
		if (_virgin) {
			_gameLogPane.pushScrollerToButton();
			_virgin = false;
		} else {
			_areaFooter.getInputText().requestFocus();
			_virgin = false;
		}
	}

	@Override
	public String defineGroup() {
		return "Game Log";
	}

	@Override
	public JComponent defineSharedToolbar() {
		return LAF.Button.png("gumpTabAdd", _gameLogPane.getNewTabAction());
	}
	
	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	public CanReplaceBodyPanel accessBody() {
		return _area;
	}

	public EnhancedGameParticipantPanel accessParticipatePanel() {
		return _areaParticipants;
	}
	
	public GameLogStorageManager accessGameLogStorageManager() {
		return _app.accessGameLogStorageManager();
	}

	@Override
	public JComponent defineSharedFooter() {
		JComponent area = LAF.Area.clear();
		area.add(_areaFooter, BorderLayout.CENTER);
		area.add(LAF.Button.edit(new ShowContextMenuAction()), BorderLayout.WEST);
		area.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		return area;
	}

	/**
	 * The popup is built by this gump's log pane for the frame's active gump, cast to this class,
	 * and is shown at the button's top-left corner.
	 */
	private class ShowContextMenuAction extends AbstractAction {
		private ShowContextMenuAction() {
			putValue(SHORT_DESCRIPTION, "Show a context menu");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			EnhancedGameLogGump gump = (EnhancedGameLogGump) (accessFrame().accessActiveGump());

			_gameLogPane.buildPopup(gump).show((Component) ae.getSource(), 0, 0);
		}
	}

	@Override
	public boolean confirmOnClose(JComponent anchor) {
		// Closing goes ahead only if the user confirms deleting the subscription.
		return D20LF.Dlg.showConfirmation(anchor, "Are you sure you want to delete this Subscription?");
	}

	@Override
	public Color accessTint() {
		return D20LF.C.Tint.overlayBG();
	}

	@Override
	public JComponent defineSharedEastPop() {
		// Widens the participants panel to 5 pixels more than its current width before placing it
		// in a clear panel.
		JComponent ap = PanelFactory.ensureWidth(_areaParticipants, _areaParticipants.getWidth() + 5);

		JComponent area = PanelFactory.newClearPanel();
		area.add(ap, BorderLayout.CENTER);
		return area;
	}

	/**
	 * Clears the log of every gump in the group. Each entry is cast to this class, so a group
	 * holding any other gump type throws ClassCastException.
	 */
	@Override
	public void walk(List<GroupableGump> gumps) {
		for (GroupableGump agump : gumps) {
			EnhancedGameLogGump gump = (EnhancedGameLogGump) agump;
			gump.accessGameLogPane().clearLog();
		}
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.GAMELOG_ICON;
	}

	public void refreshFont() {
		_gameLogPane.refreshFont();
	}

	/**
	 * A retriever strategy that accepts any gump offered to it and lists this class as the only
	 * allowed gump type.
	 */
	public static class Fido implements GumpRetrieverStrategy {
		@Override
		public boolean wantsGump(TabletopGump gump) {
			return true;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Class[] allowedGumps() {
			return new Class[] { EnhancedGameLogGump.class };
		}
	}
}
