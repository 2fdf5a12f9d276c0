/*
 * Hosts a web page for one creature in a translucent tabletop gump, embedding a browser in a
 * transparent JavaFX panel. It loads the URL stored under the "customRollURL" preference and
 * exposes the creature, its template, the app, the game log and the channels to the page's window
 * object. buildGumpContent hands panel() to the look-and-feel helper to build the scene, and the
 * browser field is set only once panel() runs. The nested Fido strategy finds an open gump by its
 * creature.
 */
package com.calsatro.d20.common.rest;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.js.JsObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class OverlayGumpTemplate extends AbstractTabletopGump implements GroupableGump {

	private final CreatureReference _ctr;
	private final AbstractApp _app;
	private JxBrowserBasicPanel browser;

	public OverlayGumpTemplate(AbstractApp app, AbstractCreatureInPlay aCtr) {
		_ctr = new CreatureReference(aCtr, app);
		_app = app;
	}

	@Override
	public Color accessTint(){
		// Dark translucent tint: each RGB channel is 24, and alpha is 80 of 255.
		return new Color(24, 24, 24, 80);
	}

	public CreatureReference getCtr(){
		return _ctr;
	}

	@Override
	protected JComponent buildGumpContent() {
		JFXPanel jfx = new JFXPanel();
		jfx.setName("Dice Box");

		// The scene root comes from panel(), passed as a method reference rather than built here.
		JFXLAF.pokeTransparentScene(jfx, this::panel);
		return jfx;
	}

	private Parent panel() {
		// Keeps the JavaFX runtime alive after its last window closes, so later gumps can still
		// create scenes.
		Platform.setImplicitExit(false);
		browser = new JxBrowserBasicPanel();
		// The preference value is cast to String, so any other stored type throws
		// ClassCastException.
		String url = (String) _app.accessPreferences().accessObject("customRollURL");
		browser.loadURL(url);

		// The browser keeps one InjectJsCallback, so a single one puts every property; failures
		// while registering it are ignored
		try {
			browser.getBrowser().set(InjectJsCallback.class, params -> {
				JsObject window = (JsObject) params.frame().executeJavaScript("window");
				if(_ctr != null){
					window.putProperty("template", _ctr.template());
					window.putProperty("creature", _app.accessCreature(_ctr.getUIN()));
				}
				if(_app != null){
					window.putProperty("abstractApp", _app);
					window.putProperty("gamelog", _app.accessGameLog());
					// DM apps expose their channels, and every other app is cast to PC to expose
					// its stub instead.
					if(_app instanceof DM)
						window.putProperty("channels", ((DM)_app).accessChannels());
					else
						window.putProperty("channels", ((PC)_app).accessStub());
				}
				return InjectJsCallback.Response.proceed();
			});
		} catch (Exception e1) {
		}
		// When the underlying browser reports that it has closed, the wrapping panel is closed as
		// well.
		browser.getBrowser().on(BrowserClosed.class, event -> {
			browser.getBrowser().close();
			browser.close();
        });

		return browser;
	}

	@Override
	public void deactivate() {
		// Expects panel() to have run, because that is where browser is assigned.
		browser.deactivate();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		final Dimension size = tabletop.getSize();
		final Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2, 0.6);

		// Anchors the gump to the top-right corner: a 1000-wide tabletop and a 300-wide gump give
		// x = 700, y = 0.
		return new TabletopGumpModel( new Rectangle(size.width - gumpSize.width, 0, gumpSize.width, gumpSize.height));
	}

	@Override
	public String defineGroup(){
		return "Dice Box";
	}

	@Override
	public String accessTitle() {
		return getCtr().template().getName();
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(100, 25);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.ROSTER_ICON;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	/**
	 * Finds the gump that is already showing a given creature.
	 */
	public static class Fido implements GumpRetrieverStrategy{

		private final AbstractCreatureInPlay _ctr;

		public Fido(AbstractCreatureInPlay aCtr) {
			_ctr = aCtr;
		}

		@Override
		public boolean wantsGump(TabletopGump gump){
			// The cast relies on allowedGumps offering only this class, and the held creature is
			// matched against the gump's referenced one.
			return _ctr.matches(((OverlayGumpTemplate)gump).getCtr().ctr());
		}

		@Override
		public Class[] allowedGumps(){
			return new Class[] {OverlayGumpTemplate.class};
		}
	}


}
