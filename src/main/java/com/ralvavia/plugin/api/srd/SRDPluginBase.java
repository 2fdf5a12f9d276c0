/*
 * Builds a JavaFX panel, embedded in Swing, for a rules-reference plugin: a search bar over a tab
 * pane that holds a home browser tab, a rules tab of tables and one browser tab per search.
 * buildContent(SRDServices) stores the services and hands scene building to the private builder.
 * Typed terms and rules-table clicks both go through searchSRD, which turns the term into a URL
 * with generateURL and then opens or reuses a tab. Subclasses supply the home URL and the search
 * site, and may override the adapter, redirect and web-engine hooks.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.jfx.node.web.HyperlinkRedirect;
import com.evrenix.jfx.node.web.JFXWebCommon;
import com.evrenix.jfx.node.web.WebEngineOverride;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.event.KeyKiller;

import java.util.ArrayList;
import java.util.LinkedList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public abstract class SRDPluginBase implements SRDPlugin {

	private static final Logger lg = LoggingManager.getLogger(SRDPluginBase.class);

	/**
	 * Created by the private buildContent; searchSRD reads it, so searches work only after the
	 * scene has been built.
	 */
	private TabPane _tabPane;

	private SRDBrowserTabWrap _www;
	private SRDJxBrowserTabWrap _jxwww;

	private SRDBrowserTabWrap _homeTab;
	private SRDPluginRulesTabWrap _rulesTab;

	/**
	 * Static, so every plugin instance shares it; deactivate walks this list.
	 */
	private static ArrayList<SRDJxBrowserTabWrap> _browsers = new ArrayList<>();
	private JFXPanel _jfx;

	@Override
	public JComponent buildContent(SRDServices svc) {
		// Must be set before the scene is built, because the rules tab reads the services through
		// peekServices while it creates its tables.
		_svc = svc;

		_jfx = new JFXPanel();
		JFXLAF.pokeScene(_jfx, this::buildContent);
		_jfx.addKeyListener(new KeyKiller());
		return _jfx;
	}

	private SRDServices _svc;

	public final SRDServices peekServices() {
		return _svc;
	}

	private Parent buildContent() {
		final TextField textCatSearch = new TextField();
		EventHandler<ActionEvent> searchHandler = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ae) {
				// Trimmed, so input of only spaces counts as empty and shows the error instead of
				// searching.
				final String term = textCatSearch.getText().trim();
				if (!term.isEmpty())
					searchSRD(term);
				else {
					D20LF.Dlg.showError(_jfx, "Please enter a search term.");
					JFXThread.runSafe(new Runnable() {
						@Override
						public void run() {
							textCatSearch.requestFocus();
						}
					});
				}
			}
		};
		textCatSearch.setOnAction(searchHandler);

		Button buttonSearch = new Button("Search");
		// Enter in the field and the button share one handler, so both check the term the same
		// way.
		buttonSearch.setOnAction(searchHandler);

		BorderPane header = new BorderPane();
		BorderPane.setMargin(textCatSearch, new Insets(0, 4, 0, 4));
		header.setCenter(textCatSearch);
		header.setRight(buttonSearch);
		header.setPadding(new Insets(4));

		_tabPane = new TabPane();
		_tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);

		// The rules tab is built first but added after the home tab, so the tab order is home,
		// then rules.
		Tab rulesTab = buildRulesTab();
		final ObservableList<Tab> tabs = _tabPane.getTabs();

		Tab homeTab = buildHomeTab();
		if (homeTab.getText().contains("D20PRO Guide"))
		{
			tabs.addAll(homeTab, rulesTab);
			// The rules tab starts selected, so the home URL is not loaded until the home tab is
			// first picked.
			_tabPane.getSelectionModel().select(rulesTab);
		}
		else
		{
			tabs.addAll(homeTab, rulesTab);
			_tabPane.getSelectionModel().select(rulesTab);
		}
		
		// Relies on buildHomeTab, called just above, having set _homeTab.
		_homeTab.peekWebView().getEngine().reload();
		
		// On the first change of the home tab's selected state, it loads the home URL and removes
		// itself. Later visits keep the page, and only the refresh button reloads it.
		class LoadHomeAdapter implements ChangeListener<Boolean> {

			@Override
			public void changed(ObservableValue<? extends Boolean> val, Boolean old, Boolean neo) {
				goHome();
				homeTab.selectedProperty().removeListener(this);
			}
		}
		homeTab.selectedProperty().addListener(new LoadHomeAdapter());

		BorderPane pane = new BorderPane();
		pane.setTop(header);
		pane.setCenter(_tabPane);
		return pane;
	}

	/**
	 * Null by default; it is passed to the home tab wrapper as its HTML adapter.
	 */
	protected SRDBrowserTabWrap.HTMLAdapter peekHomeTabAdapter() {
		return null;
	}

	protected SRDGuideTabWrap.HTMLAdapter peekGuideTabAdapter() {
		return null;
	}

	private Tab buildWWWTab() {
		_www = new SRDBrowserTabWrap("Search", new WWWHomeAdapter());
		JFXWebCommon.redirectHyperlinksToOS(_www.peekWebView(), peekWebEngineOverride());

		Tab tab = _www.peekTab();
		tab.setClosable(false);

		Button wwwButton = buildRefreshButton();
		wwwButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ae) {
				goWWW();
			}
		});
		tab.setGraphic(wwwButton);
		return tab;
	}

	/**
	 * Rewrites HTML line by line. A line holding the matched address is replaced by a link line
	 * and an image line, and the line after it is dropped, since sink counts the lines still to
	 * skip. Lines A, match, B, C become A, link, image, C. Splitting uses the platform separator,
	 * so HTML with other line endings is treated as one line.
	 */
	private class WWWHomeAdapter implements SRDBrowserTabWrap.HTMLAdapter {

		@Override
		public String adapt(String html) {
			String[] lines = html.split(System.lineSeparator());
			LinkedList<String> result = new LinkedList<>();
			int sink = 0;
			for (String line : lines) {
				if (line.indexOf("http://www.epictable.com") != -1) {
					result.add("<a href=\"http://d20pfsrd.com\">");
					result.add("<img src=\"http://www.d20pfsrd.com/_/rsrc/1443212700456/config/customLogo.gif?revision=40\"/>");
					sink = 1;
				} else {
					if (sink > 0)
						sink--;
					else
						result.add(line);
				}
			}
			StringBuilder out = new StringBuilder();
			for (String line : result)
				out.append(line).append(System.lineSeparator());
			return out.toString();
		}
	}

	private Tab buildHomeTab() {
		_homeTab = new SRDBrowserTabWrap(peekName(), peekHomeTabAdapter());
		JFXWebCommon.redirectHyperlinksToOS(_homeTab.peekWebView(), peekWebEngineOverride());

		Tab tab = _homeTab.peekTab();
		tab.setClosable(false);

		Button homeButton = buildRefreshButton();
		homeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ae) {
				goHome();
			}
		});
		tab.setGraphic(homeButton);
		return tab;
	}
	
	/**
	 * Each call makes a new override that sends clicked hyperlinks to the OS browser, so each tab
	 * gets its own.
	 */
	protected WebEngineOverride peekWebEngineOverride(){
		return new WebEngineOverride(HyperlinkRedirect.REDIRECT_TO_OS_BROWSER);
	}

	private Tab buildRulesTab() {
		_rulesTab = new SRDPluginRulesTabWrap(this);
		Tab tab = _rulesTab.peekTab();
		tab.setClosable(false);
		return tab;
	}

	private void goHome() {
		final String url = peekHomeURL();
		lg.debug("Going home: " + url);
		_homeTab.loadURL(url, _jfx);
	}

	private void goWWW() {
		String url = "https://guide.vendor.example/";
		lg.debug("Going www: " + url);
		_www.loadURL(url, _jfx);
	}

	protected abstract String peekHomeURL();

	protected SRDBrowserTabWrap.HTMLRedirect peekSearchRedirect() {
		return null;
	}

	/**
	 * Terms that start with http in any case come back unchanged. Otherwise spaces become %20 and
	 * a Google query is built: a site naming google gets the quoted term plus the rules system,
	 * and any other site gets a site: filter. For example, magic missile gives
	 * q=magic%20missile%20site%3A followed by the site. Only spaces are encoded.
	 */
	protected String generateURL(String searchTerm) {
		if (searchTerm.regionMatches(true, 0, "http", 0, 4)) {
			return searchTerm;
		}
		StringBuilder url = new StringBuilder("https://www.google.com/search?q=");
		String term = searchTerm.replace(" ", "%20");
		if (peekSiteForSearch().toLowerCase().contains("google")) {
			url.append("\"" + term + "\"").append("%20").append(Rules.getInstance().SYSTEM);
		} else {
			url.append(term).append("%20site%3A").append(peekSiteForSearch());
		}
		return url.toString();
	}

	protected abstract String peekSiteForSearch();

	@Override
	public void searchSRD(final String searchTerm) {
		final String url = generateURL(searchTerm);
		lg.info("categoryLookup: " + url);

		JFXThread.runSafe(new Runnable() {
			@Override
			public void run() {
				final ObservableList<Tab> tabs = _tabPane.getTabs();
				for (Tab tab : tabs) {
					// An existing tab whose title matches the term, ignoring case, is selected
					// instead of a new one being opened. Any tab counts, not only search tabs.
					if (tab.getText().equalsIgnoreCase(searchTerm)) {
						_tabPane.getSelectionModel().select(tab);
						lg.debug("Reusing Tab");
						return;
					}
				}


				SRDBrowserTabWrap tabWrap = new SRDBrowserTabWrap(searchTerm, peekSearchRedirect());
				JFXWebCommon.redirectHyperlinksToOS(tabWrap.peekWebView(), peekWebEngineOverride());
				
				Tab tab = tabWrap.peekTab();
				// Search tabs keep their default closable setting, while the home and rules tabs
				// are pinned.
				tabs.add(tab);

				tabWrap.loadURL(url, _jfx);

				_tabPane.getSelectionModel().select(tab);
				lg.debug("Adding Tab: " + tab.getText() + '(' + tab.getId() + ')');
			}
		});
	}

	/**
	 * If the home.png graphic cannot be found or loaded, the error is logged and the button falls
	 * back to a plain Refresh label.
	 */
	public static Button buildRefreshButton() {
		final Button buttonRefresh = JFXLAF.Bttn.normal();
		try {
			final String url = LAF.peekURL("home.png").toString();
			buttonRefresh.setGraphic(new ImageView(url));
			JFXLAF.Bttn.undecorate(buttonRefresh);
		} catch (Exception e) {
			lg.error("Failed to load refresh graphic", e);
			buttonRefresh.setText("Refresh");
		}
		return buttonRefresh;
	}

	/**
	 * Closes each listed browser that exists and is still open, so browsers that are already
	 * closed are skipped.
	 */
	public static void deactivate() {
		for (int i = 0; i < _browsers.size(); i++) {
			if (!(null == _browsers.get(i).accessPanel().getBrowser()) && !_browsers.get(i).accessPanel().getBrowser().isClosed()){
				_browsers.get(i).accessPanel().getBrowser().close();
			}
		}

	}
}
