/*
 * A tabletop panel that shows a dice-rolling page for one creature in an embedded, transparent
 * browser, optionally preloaded with a roll. setDice, setResults and setRoll stage a query string.
 * panel appends it when the browser is first built, and reloadBrowser appends it on each reload.
 * Only reloadBrowser clears the staged values afterwards. The base address comes from the
 * customRollURL preference or the app's local Jetty server. Fido finds the dice gump that belongs
 * to a given creature.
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

public class CustomDiceGump extends AbstractTabletopGump implements GroupableGump {
    private final CreatureReference ctr;
    private final AbstractApp app;

    private JxBrowserBasicPanel browser;
    /**
     * The staged roll: dice holds the full "?notation=" prefix plus notation, results holds a
     * space-separated list, and isRoll says whether to append "&roll". results and isRoll are
     * ignored while dice is empty.
     */
    private String dice = "";
    private String results = "";
    private boolean isRoll = false;

    public CustomDiceGump(AbstractApp app, AbstractCreatureInPlay ctr) {
        this.ctr = new CreatureReference(ctr, app);
        this.app = app;
    }

    @Override
    public Color accessTint() {
        return new Color(24, 24, 24, 80);
    }

    public CreatureReference getCtr() {
        return ctr;
    }

    @Override
    protected JComponent buildGumpContent() {
        JFXPanel jfx = new JFXPanel();
        jfx.setName("Dice Box");
        JFXLAF.pokeTransparentScene(jfx, this::panel);
        return jfx;
    }

    private Parent panel() {
        Platform.setImplicitExit(false);
        // Unlike CardGump, transparency is also switched on in the browser settings, not only in
        // the panel style.
        browser = new JxBrowserBasicPanel(false);
        browser.setStyle("-fx-background-color: rgba(100, 100, 100, 0.00); -fx-background-radius: 10;");
        browser.getBrowser().settings().enableTransparentBackground();

        String url;
        String fromPrefs = (String) app.accessPreferences().accessObject("customRollURL");
        if (fromPrefs != null && !fromPrefs.isEmpty() && fromPrefs != "") {
            url = fromPrefs;

        } else {
            url = "http://localhost:" + app.getJettyPort() + "/dice/dice/index.html";
        }

        // Example: dice "?notation=2d6", results "3 5" and isRoll true give "?notation=2d6@3
        // 5&roll". With dice empty, nothing is appended even if results or isRoll are set.
        String rollString = "";
        if (!dice.isEmpty()) {
            rollString = dice;

            if (!results.isEmpty()) {
                rollString += "@" + results;
            }

            if (isRoll) {
                rollString += "&roll";
            }
        }

        url += rollString;

        browser.loadURL(url);

        browser.initBridge(app, ctr);
        browser.getBrowser().on(BrowserClosed.class, event -> {
            browser.getBrowser().close();
            browser.close();
        });
        return browser;
    }

    @Override
    public void deactivate() {
        // Same teardown order as CardGump: the engine browser, then the panel's close,
        // closeBrowser and deactivate hooks.
        browser.getBrowser().close();
        browser.close();
        browser.closeBrowser();
        browser.deactivate();
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
        Dimension size = tabletop.getSize();
        Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2, 0.6);

        // Top-right placement: x is the tabletop width minus the gump width, and y is 0.
        return new TabletopGumpModel(new Rectangle(size.width - gumpSize.width,
                0,
                gumpSize.width,
                gumpSize.height));
    }

    @Override
    public String defineGroup() {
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

    public void setDice(String dice) {
        // Adds the query prefix itself, so callers pass only the notation. Even an empty argument
        // makes dice non-empty, so the prefix is always sent.
        this.dice = "?notation="+dice;
    }

    public void setResults(String results) {
        this.results = results;
    }

    /**
     * Joins the rolls with single spaces in list order, for example [3, 5, 1] becomes "3 5 1". An
     * empty list clears results.
     */
    public void setResults(ArrayList<Integer> rolls) {
        if (rolls.isEmpty()) {
            this.results = "";
            return;
        }

        String results = "" + rolls.get(0);

        for (int i = 1; i < rolls.size(); i++)
            results += " " + rolls.get(i);

        this.results = results;
    }

    public void setRoll(boolean roll) {
        isRoll = roll;
    }

    /**
     * Builds the URL the same way as panel and loads it into the existing browser, so panel must
     * already have run.
     */
    public void reloadBrowser() {
        System.out.println("in rest/CoreDiceGump");
        String url;
        String fromPrefs = (String) app.accessPreferences().accessObject("customRollURL");
        if (fromPrefs != null && !fromPrefs.isEmpty() && fromPrefs != "") {
            url = fromPrefs;

        } else {
            url = "http://localhost:" + app.getJettyPort() + "/dice/dice/index.html";
        }

        String rollString = "";
        if (dice != null && !dice.isEmpty()) {
            rollString = dice;

            if (results != null && !results.isEmpty()) {
                rollString += "@" + results;
            }

            if (isRoll) {
                rollString += "&roll";
            }
        }

        url += rollString;

        browser.loadURL(url);
        // Clears the staged roll after loading, so a later reload shows the bare page instead of
        // repeating this roll.
        dice = "";
        results = "";
        isRoll = false;
    }

    public static class Fido implements GumpRetrieverStrategy {
        private final AbstractCreatureInPlay _ctr;

        public Fido(AbstractCreatureInPlay ctr) {
            _ctr = ctr;
        }

        @Override
        public boolean wantsGump(TabletopGump gump) {
            // The cast assumes only CustomDiceGump instances arrive, as allowedGumps declares. It
            // matches when the gump's creature is the one given to Fido.
            return _ctr.matches(((CustomDiceGump) gump).getCtr().ctr());
        }

        @Override
        public Class[] allowedGumps() {
            return new Class[]{CustomDiceGump.class};
        }
    }
}
