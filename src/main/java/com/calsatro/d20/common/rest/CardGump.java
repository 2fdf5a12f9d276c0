/*
 * A tabletop panel that shows a card page for one creature in an embedded, transparent browser.
 * The address comes from the customCardURL preference or, when that is null or empty, from the
 * app's local Jetty server. The browser is bridged to the app and creature after the page load
 * starts. The browser is created only when the scene supplier from buildGumpContent runs, and
 * deactivate relies on it. Fido lets the gump framework find the card gump that belongs to a given
 * creature.
 */
package com.calsatro.d20.common.rest;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;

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

public class CardGump extends AbstractTabletopGump implements GroupableGump {
    /**
     * Wraps the creature together with the app instead of holding it directly; Fido compares
     * creatures through this reference.
     */
    private final CreatureReference ctr;
    private final AbstractApp app;

    private JxBrowserBasicPanel browser;

    public CardGump(AbstractApp app, AbstractCreatureInPlay ctr) {
        this.ctr = new CreatureReference(ctr, app);
        this.app = app;
    }

    @Override
    public Color accessTint() {
        // Near-black tint with alpha 80 of 255, so it is mostly see-through.
        return new Color(24, 24, 24, 80);
    }

    public CreatureReference getCtr() {
        return ctr;
    }

    @Override
    protected JComponent buildGumpContent() {
        JFXPanel jfx = new JFXPanel();
        jfx.setName("Deck-of-Cards");
        JFXLAF.pokeTransparentScene(jfx, this::panel);
        return jfx;
    }

    private Parent panel() {
        // Keeps the JavaFX runtime alive when its last window closes, so closing this gump does
        // not stop JavaFX for other embedded panels.
        Platform.setImplicitExit(false);
        browser = new JxBrowserBasicPanel(true);
        browser.setStyle("-fx-background-color: rgba(100, 100, 100, 0.00); -fx-background-radius: 10;");

        String url;
        String fromPrefs = (String) app.accessPreferences().accessObject("customCardURL");
        if (fromPrefs != null && !fromPrefs.isEmpty() && fromPrefs != "") {
            url = fromPrefs;

        } else {
            // With the Jetty port at 8080, for example, this points at the /cards/index.html path
            // on localhost port 8080.
            url = "http://localhost:" + app.getJettyPort() + "/cards/index.html";
        }

        browser.loadURL(url);

        browser.initBridge(app, ctr);
        // Closing from inside the page also closes the engine browser and this panel, not only the
        // page.
        browser.getBrowser().on(BrowserClosed.class, event -> {
            browser.getBrowser().close();
            browser.close();
        });
        return browser;
    }

    @Override
    public void deactivate() {
        // Teardown order: the engine browser, then the panel's close, closeBrowser and deactivate
        // hooks.
        browser.getBrowser().close();
        browser.close();
        browser.closeBrowser();
        browser.deactivate();
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
        Dimension size = tabletop.getSize();
        Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2, 0.6);

        // Pins the gump to the top-right corner. For a 1000-pixel-wide tabletop and a
        // 300-pixel-wide gump, x = 700 and y = 0.
        return new TabletopGumpModel(new Rectangle(size.width - gumpSize.width,
                0,
                gumpSize.width,
                gumpSize.height));
    }

    @Override
    public String defineGroup() {
        // The same group name as CustomDiceGump, so the two gumps share a group.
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

    public static class Fido implements GumpRetrieverStrategy {
        private final AbstractCreatureInPlay _ctr;

        public Fido(AbstractCreatureInPlay ctr) {
            _ctr = ctr;
        }

        @Override
        public boolean wantsGump(TabletopGump gump) {
            // The cast assumes only gumps of the class named in allowedGumps are passed in. A
            // match means the gump's creature is the one given to Fido.
            return _ctr.matches(((CardGump) gump).getCtr().ctr());
        }

        @Override
        public Class[] allowedGumps() {
            return new Class[]{CardGump.class};
        }
    }
}
