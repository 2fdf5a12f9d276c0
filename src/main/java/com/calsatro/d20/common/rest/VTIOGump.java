/*
 * A permanent "Game Board" gump that shows a JxBrowser page whose address combines a session key
 * with the app's username. The constructor takes the key from the game session's private key when
 * one is present. buildGumpContent hands panel() to JFXLAF.pokeScene, which creates the browser
 * and loads the first address. setKey and refreshBrowser rebuild that same address and reload it,
 * but only once the browser exists. Fido finds the board gump whose key equals a given key.
 */
package com.calsatro.d20.common.rest;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Objects;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class VTIOGump extends AbstractTabletopGump implements GroupableGump {
	
	private final AbstractApp _app;
	private JxBrowserBasicPanel browser;
	/**
	 * Stays null when there is no session or the private key is null or empty. String
	 * concatenation then puts the text "null" into the address.
	 */
	private String key;
	
	public VTIOGump(AbstractApp app){
		_app = app;
		// The checks run left to right and short-circuit, so getPrivKey is never called on a null
		// session and isEmpty is never called on a null key.
		if(_app.getGameSession() != null && _app.getGameSession().getPrivKey() != null && !_app.getGameSession().getPrivKey().isEmpty())
			key = _app.getGameSession().getPrivKey();
	}
	
	public String getKey(){
		return key;
	}
	
	public void setKey(String key){
		this.key = key;
		// The key is stored before this check, so if the browser does not exist yet, panel() will
		// still load the address with the new key.
		if(browser != null)
			browser.loadURL("http://board-host.example:8272/" + key + "?playerName=" + _app.accessUsername());
	}

	public void refreshBrowser(){
		if(browser != null)
			browser.loadURL("http://board-host.example:8272/" + key + "?playerName=" + _app.accessUsername());
	}
	
	@Override
	protected JComponent buildGumpContent() {
		JFXPanel jfx = new JFXPanel();
		JFXLAF.pokeScene(jfx, this::panel);
		return jfx;
	}

	private Parent panel() {
		// Keeps the JavaFX runtime alive after its last window closes, so the embedded browser
		// panels can keep working.
		Platform.setImplicitExit(false);
		browser = new JxBrowserBasicPanel();
		browser.loadURL("http://board-host.example:8272/" + key + "?playerName=" + _app.accessUsername());
		return browser;
	}
	
	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		final Dimension size = tabletop.getSize();
		// The gump sits at the top-right of the tabletop, at x = tabletop width minus gump width
		// and y = 0.
		final Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2, 0.6);

		return new TabletopGumpModel( new Rectangle(size.width - gumpSize.width, 0, gumpSize.width, gumpSize.height));
	}
	
	@Override
	public String defineGroup(){
		return "Game Board";
	}

	@Override
	public String accessTitle() {
		return "Primary Board";
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(100, 25);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.DICE_ICON;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		// Returns true, unlike the creature-bound gumps, because this board gump is meant to stay
		// open.
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}
	
	public static class Fido implements GumpRetrieverStrategy{

		private final String _key;

		public Fido(String key) {
			_key = key;
		}

		@Override
		public boolean wantsGump(TabletopGump gump){
			// Objects.equals lets a null key match a board whose key was never set, instead of
			// throwing.
			return Objects.equals(_key, ((VTIOGump)gump).getKey());
		}

		@Override
		public Class[] allowedGumps(){
			return new Class[] {VTIOGump.class};
		}
	}

}
