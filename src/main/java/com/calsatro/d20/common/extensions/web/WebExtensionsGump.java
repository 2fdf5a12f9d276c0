/*
 * Hosts the extensions window: a JavaFX tab pane inside a Swing JFXPanel, holding one browser tab
 * for each enabled extension plus the selector tab, which is kept last. The content is built once,
 * on the JavaFX thread, the first time buildGumpContent runs. That build creates the manager,
 * registers this gump as its listener and opens the starting tabs. After that, create, update and
 * delete add or remove tabs as extensions change, and closing a tab disables its extension.
 * Selecting a tab whose content is a browser panel calls init on it, and deactivate saves through
 * the manager.
 */
package com.calsatro.d20.common.extensions.web;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserSwingBasicPanel;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.event.KeyKiller;
import com.calsatro.d20.common.extensions.web.manager.ExtensionUpdatesListener;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.extensions.web.manager.WebExtensionsManager;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingNode;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class WebExtensionsGump extends AbstractTabletopGump implements ExtensionUpdatesListener {

    private final AbstractApp<?> _app;
    private TabPane tabPane;
    /**
     * Keyed by name concatenated with link, so "ab"+"c" and "a"+"bc" produce the same key.
     */
    private Map<String, Tab> tabs;
    private List<Node> panels;
    private ExtensionsSelectorTab selector;
    private WebExtensionsManager manager;


    public WebExtensionsGump(AbstractApp<?> app){
        this._app = app;
    }

    /**
     * Null until buildContent has run on the JavaFX thread.
     */
    public WebExtensionsManager accessManager() {return this.manager;}

    public Map<String, Tab> accessTabs() {return tabs;}

    @Override
    public String accessTitle() {
        return "Extensions";
    }

    @Override
    public Dimension defineMinimumSize() {
        return new Dimension(100, 100);
    }

    @Override
    public Icon defineStartMenuIcon() {
        return LAF.StartMenu.EXTENSIONS_ICON;
    }

    @Override
    public void deactivate() {
        // deactivate can run before the scheduled build has happened; then there is no manager and
        // nothing is saved.
        if (manager != null){
            manager.save();
        } else {
            System.out.println("[WebExtensionsGump] Manager was null when it should not have been.");
        }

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
        // The panel is created only once. Its scene is set later by the queued task, so the panel
        // returned on the first call starts empty.
        if (_jfx == null)
        {
            _jfx = new JFXPanel();

            JFXThread.runSafeLater(() -> {
                Parent content = buildContent();
                Scene scene = new Scene(content);
                try
                {
                    _jfx.setScene(scene);
                    JFXLAF.loadCSS(scene);
                }
                catch (Exception e)
                {
                    // The exception is only printed, so the panel can be left without a scene.
                    System.out.println("[ERROR} in buildGumpContent for WebExtensions->JFXPanel().");
                }
            });

            _jfx.addKeyListener(new KeyKiller());
        }

        return _jfx;
    }

    private JFXPanel _jfx;

    private Parent buildContent(){
        panels = new ArrayList<>();
        // Created here rather than in the constructor, so the manager exists only after the first
        // content build.
        manager = new WebExtensionsManager(_app);
        manager.getListeners().add(this);
        // The selector and the tabs map must both exist before create runs in the loop below,
        // because pushToTabsPane uses selector.peekTab() and createTabFor writes to tabs.
        selector = new ExtensionsSelectorTab(manager);
        tabPane= new TabPane();
        tabs = new HashMap<>();

        tabPane.getTabs().add(selector.peekTab());

        // On Mac, or with no extensions, no tabs are opened; the list is only cleared off Mac so the
        // stored extensions are kept. The selector above already copied its rows, so they remain.
        if (manager.getExtensions().size() > 0 && !Environment.isMac()) {
            for (final WebExtension extension : manager.getExtensions()) {
                    create(extension);
            }
        } else if (!Environment.isMac()) {
            manager.getExtensions().clear();
        }

        // Tracks the newly selected index and looks up that tab's content to check whether it is a
        // browser panel.
        tabPane.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Node node = tabPane.getTabs().get(
                        newValue.intValue()).getContent();
                if (node instanceof JxBrowserBasicPanel) {
                    System.out.println("found jxbrowserbasicpanel in tab");
                    JxBrowserBasicPanel panel = (JxBrowserBasicPanel) node;
                    // init runs on every selection of the tab, not only the first one.
                    panel.init();
                }
            }
        });

        return tabPane;
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
        Dimension size = tabletop.getSize();

        Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.4, 0.4);
        // The height is at least 410. If the helper returned 400x320 for an 1000x800 tabletop, the
        // height becomes 410 and the rectangle is x=300, y=390: centred horizontally and resting
        // on the bottom edge.
        gumpSize.height = Math.max(gumpSize.height, 410);

        return new TabletopGumpModel(new Rectangle(size.width / 2 - gumpSize.width / 2,
                size.height - gumpSize.height, gumpSize.width, gumpSize.height));
    }


    private void createFloatingFor(WebExtension extension){
    }

    public static class ExtensionHelloWorld {

        public void print(final String message){

        }
    }

    /**
     * The component is handed to the SwingNode on the Swing event thread through invokeLater.
     */
    private static void createAndSetSwingContent(final SwingNode swingNode, final JComponent viewerComponentPanel) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                swingNode.setContent(viewerComponentPanel);
            }
        });
    }

    private Tab createTabFor(final WebExtension extension){
        final Tab tab = new Tab();
        tab.setText(extension.getName());

        final boolean useSwing = false;

        final Node panel;
        if (useSwing) {
            final JxBrowserSwingBasicPanel browser = new JxBrowserSwingBasicPanel();
            panel = new SwingNode();


            if (extension.getUIN() != null && extension.getUIN() != 0) {
                browser.initBridge(_app, new CreatureReference(extension.getUIN(), _app));
            } else if (_app.getUnderMouseCreature() != null) {
                //init to the thing they are hovering over.
                CreatureReference ctr = new CreatureReference(_app.getUnderMouseCreature().getUIN(), _app);
                //just in case it was removed from the encounter
                if (_app.accessCreature(ctr.getUIN()) != null){
                    browser.initBridge(_app, ctr);
                } else {
                    browser.initBridge(_app, null);
                }

            } else {
                browser.initBridge(_app, null);
            }

            try {
                browser.loadUrlAndWait(extension.getLink());
            } catch (Exception e) {
                e.printStackTrace();
            }
            createAndSetSwingContent((SwingNode) panel, browser.getView());

        } else {
            panel = new JxBrowserBasicPanel();
            // The bridge target is picked in order. A stored UIN that is non-null and non-zero
            // wins. Otherwise the creature under the mouse is used, but only if the app can still
            // resolve it. Otherwise the target is null. For example, with UIN 0 and the mouse over
            // creature 42, which the app still finds, the bridge is bound to 42.
            if (extension.getUIN() != null && extension.getUIN() != 0) {
                ((JxBrowserBasicPanel)panel).initBridge(_app, new CreatureReference(extension.getUIN(), _app));
            } else if (_app.getUnderMouseCreature() != null) {
                //init to the thing they are hovering over.
                CreatureReference ctr = new CreatureReference(_app.getUnderMouseCreature().getUIN(), _app);
                //just in case it was removed from the encounter
                if (_app.accessCreature(ctr.getUIN()) != null){
                    ((JxBrowserBasicPanel)panel).initBridge(_app, ctr);
                } else {
                    ((JxBrowserBasicPanel)panel).initBridge(_app, null);
                }

            } else {
                ((JxBrowserBasicPanel)panel).initBridge(_app, null);
            }


            // A load failure is only printed, and the tab is still returned and added.
            try {
                ((JxBrowserBasicPanel)panel).loadURL(extension.getLink());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        tab.setContent(panel);
        tab.setClosable(true);
        // Closing marks the extension disabled and calls manager.update before removing the map
        // entry, and then shuts down the browser content.
        tab.setOnCloseRequest(event -> {
            extension.setEnabled(false);
            manager.update(extension);
            tabs.remove(extension.getName()+extension.getLink());

            if (useSwing) {
                ((BrowserView) ((SwingNode) panel).getContent()).getBrowser().close();
            } else {
                ((JxBrowserBasicPanel)panel).deactivate();
            }
        });

        // A second tab with the same name and link replaces the map entry, so a later delete looks
        // up only the newer tab.
        tabs.put(extension.getName()+extension.getLink(), tab);

        return tab;
    }

    /**
     * Removes the selector and appends it again after the new tab, so "+" stays last: [A, +]
     * becomes [A, B, +].
     */
    public void pushToTabsPane(Tab tab){

        tabPane.getTabs().remove(selector.peekTab());
        tabPane.getTabs().add(tab);
        tabPane.getTabs().add(selector.peekTab());

        // Selection goes back to the "+" tab, not the new tab, and this fires the selection
        // listener.
        tabPane.getSelectionModel().select(selector.peekTab());
    }

    @Override
    public void update(WebExtension extension) {
        // An enabled extension always goes to create, which does not check for an existing tab. A
        // disabled one is deleted only when its name+link key is in the map.
        if (extension.isEnabled()){
            create(extension);
        } else {
            if (tabs.containsKey(extension.getName()+extension.getLink()))
                delete(extension);
        }

    }

    @Override
    public void create(WebExtension extension) {
        // Disabled extensions are skipped, so the startup loop opens tabs only for the enabled
        // ones.
        if (extension.isEnabled()) {
            pushToTabsPane(createTabFor(extension));
        }
    }

    @Override
    public void delete(WebExtension extension) {
        // The map entry is left in place here. If the key is missing, get returns null and nothing
        // is removed.
        tabPane.getTabs().remove(tabs.get(extension.getName()+extension.getLink()));
    }


}
