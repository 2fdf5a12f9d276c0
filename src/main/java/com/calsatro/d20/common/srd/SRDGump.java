/*
 * A permanent tabletop gump titled "Reference" that shows the content of the app's reference
 * plugin. The constructor takes the app's current plugin or, if there is none, an inner fallback
 * whose buildContent returns null. The gump's content comes from the plugin's buildContent, which
 * is given the app's SRD services. Its default placement is centred horizontally at the bottom of
 * the view.
 */
package com.calsatro.d20.common.srd;

import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.ralvavia.plugin.api.srd.SRDServices;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javafx.collections.ObservableList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class SRDGump extends AbstractTabletopGump {

    private final AbstractApp<?> _app;
    private final SRDPlugin _plugin;

    public SRDGump(AbstractApp<?> app) {
        _app = app;
        // peekSRD is read only here, and _plugin is final, so a plugin chosen later is not picked
        // up by this instance.
        if (app.peekSRD() != null){
            _plugin = app.peekSRD();
        } else {
            _plugin = new DefaultSRDPlugin();
        }
    }

    /**
     * Fallback that provides no content, no search and no known creatures.
     */
    private class DefaultSRDPlugin implements SRDPlugin {

        @Override
        public String peekName() {
            return "D20PRO Guide";
        }

        @Override
        public JComponent buildContent(SRDServices services) {
            return null;
        }

        @Override
        public void searchSRD(String term) {
            // Not Implemented
        }

        @Override
        public ObservableList<String> peekKnownCreatures() {
            return null;
        }

        protected String peekHomeURL() {
            return "http://guide.example";
        }
    }

    @Override
    public String accessTitle() {
        return "Reference";
    }

    @Override
    public Dimension defineMinimumSize() {
        return new Dimension(100, 100);
    }

    @Override
    public Icon defineStartMenuIcon() {
        return LAF.StartMenu.DECISIONS_ICON;
    }

    @Override
    public ArrayList<JMenuItem> buildContextMenu() {
        return null;
    }

    @Override
    public boolean isPermanent() {
        return true;
    }

    @Override
    public JComponent declarePrimaryFocus() {
        return null;
    }

    @Override
    protected JComponent buildGumpContent() {
        return _plugin.buildContent(_app.peekSRDServices());
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView brain) {
        Dimension viewDim = brain.getSize();

        // Starts from getGumpPrefSizeWithMinBound with 0.4 of the view in each direction, then
        // raises the height to at least 410.
        Dimension maxGumpDims = getGumpPrefSizeWithMinBound(viewDim, 0.4, 0.4);
        maxGumpDims.height = Math.max(maxGumpDims.height, 410);
        // x centres the gump: a 1000-wide view and a 400-wide gump give x = 500 - 200 = 300, and y
        // puts the gump's bottom edge on the view's bottom.
        return new TabletopGumpModel(new Rectangle(viewDim.width / 2 - maxGumpDims.width / 2, viewDim.height - maxGumpDims.height, maxGumpDims.width, maxGumpDims.height));
    }

}
