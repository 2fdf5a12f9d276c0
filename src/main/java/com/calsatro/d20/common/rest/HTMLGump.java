/*
 * A tabletop panel that embeds a browser showing one fixed web address. It is tied to a creature
 * only for its title and for lookup by Fido. Unlike the card and dice gumps, it uses an opaque
 * scene, reads no address from preferences and sets up no bridge. On deactivate it only calls the
 * panel's own deactivate.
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

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class HTMLGump extends AbstractTabletopGump implements GroupableGump {
    private final CreatureReference ctr;
    private final AbstractApp app;

    private JxBrowserBasicPanel browser;

    public HTMLGump(AbstractApp app, AbstractCreatureInPlay ctr) {
        this.ctr = new CreatureReference(ctr, app);
        this.app = app;
    }

    public CreatureReference getCtr() {
        return ctr;
    }

    @Override
    protected JComponent buildGumpContent() {
        JFXPanel jfx = new JFXPanel();
        JFXLAF.pokeScene(jfx, this::panel);
        return jfx;
    }

    private Parent panel() {
        // Keeps JavaFX running after its last window closes, so other embedded panels survive this
        // one closing.
        Platform.setImplicitExit(false);
        browser = new JxBrowserBasicPanel();
        browser.loadURL("https://discordapp.com/channels/@me");
        return browser;
    }

    @Override
    public void deactivate() {
        // browser is assigned only in panel, so this relies on the scene supplier having run
        // first.
        browser.deactivate();
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
        Dimension size = tabletop.getSize();
        Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2, 0.6);

        // Top-right placement: x is the tabletop width minus the gump width, and y is 0. For
        // example, 1200 and 240 give x = 960.
        return new TabletopGumpModel(new Rectangle(size.width - gumpSize.width,
                0,
                gumpSize.width,
                gumpSize.height));
    }

    @Override
    public String defineGroup() {
        // Its own group, separate from the group shared by the card and dice gumps.
        return "Discord";
    }

    @Override
    public String accessTitle() {
        // The title is the name on the creature's template, so gumps for different creatures can
        // be told apart.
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
            // The cast assumes only HTMLGump instances arrive, as allowedGumps declares. It
            // matches when the gump's creature is the one given to Fido.
            return _ctr.matches(((HTMLGump) gump).getCtr().ctr());
        }

        @Override
        public Class[] allowedGumps() {
            return new Class[]{HTMLGump.class};
        }
    }
}
