/*
 * Hosts extension plugins in a permanent tabletop gump. The first activate starts a background
 * RefreshLogic, which closes any open plugins while saving their state, collects plugins from the
 * extensions folder's jars if the locator reports changes, opens each with its own services and
 * saved state, and then on the event thread stacks one header-and-content holder per plugin in a
 * scroll pane inside the blocker view. The context menu offers each plugin's own menu plus a
 * Reload entry that repeats the refresh, disabled through _isRefreshing while a reload runs.
 */
package com.calsatro.d20.common.extensions;

import com.ralvavia.plugin.api.ExtensionPlugin;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.plugin.Factory;
import com.calsatro.common.plugin.HotFactoryLocator;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ExtensionsGump extends AbstractTabletopGump {

    /**
     * Preferred width and height serve both as the minimum size and as the size of the default
     * model, which is centred on the tabletop.
     */
    private static final int PREF_W = 126;

    private static final int PREF_H = 75;

    private final AbstractApp<?> _app;

    /**
     * Null until the first activate; refresh and dispose then change this one list in place.
     */
    private List<ExtensionPlugin> _plugins;

    /**
     * Built by buildGumpContent; RefreshLogic shows its loading message on it and replaces its
     * content when loading ends.
     */
    private BlockerView _blocker;

    /**
     * A relative path, resolved against the working directory for detection and jar scanning but
     * against the campaign root for plugin state files.
     */
    public static final String PLUGIN_DIR = "extensions";

    public ExtensionsGump(AbstractApp<?> app) {
        super();
        _app = app;
        _plugins = null;
    }

    @Override
    public void activate() {
        super.activate();

        // The flag is set inside the lock and the load started outside it, so however many
        // activations happen, only the one that creates the list starts a RefreshLogic.
        boolean virgin = false;
        synchronized (this) {
            if (null == _plugins) {
                _plugins = new ArrayList<ExtensionPlugin>();
                virgin = true;
            }
        }

        if (virgin)
            new RefreshLogic();
    }

    /**
     * Checks the folder under the working directory only, not the campaign's.
     */
    public static boolean areExtensionsPresent() {
        return new File(PLUGIN_DIR).isDirectory();
    }

    private File determinePluginStateFile(ExtensionPlugin ext) {
        File file = new File(_app.accessCampaign().getRoot(), PLUGIN_DIR);
        // Example: a plugin class named Foo stores its state in <campaign
        // root>/extensions/state/Foo.state.
        return new File(file, "state" + File.separator + ext.getClass().getSimpleName() + ".state");
    }

    private byte[] loadState(ExtensionPlugin ext) {
        File file = determinePluginStateFile(ext);
        // Returns null when the file is absent or cannot be read, logging the failure; the plugin
        // is then opened with null state.
        if (file.isFile())
            try {
                return FileLibrary.getBytesFromSmallFile(file);
            } catch (Exception e) {
                LoggingManager.warn(ExtensionsGump.class, "Failed to load file: " + file.getAbsolutePath(), e);
                return null;
            }
        else
            return null;
    }

    /**
     * Runs a full reload on its own thread through BlockerControl, with the blocker showing
     * "Loading Extensions..." while work runs.
     */
    private class RefreshLogic extends BlockerControl {

        RefreshLogic() {
            super(RefreshLogic.class, "Loading Extensions...", _blocker);

            // The thread starts in the constructor, so creating an instance is enough to reload
            // and callers keep no reference.
            startThread();
        }

        @Override
        protected void work() {
            try {
                MinPause paws = MinPause.quick();

                // Closing first saves the state of plugins already open and empties the shared
                // list before it is refilled.
                disposeExtensions();

                HotFactoryLocator<ExtensionPlugin> locator = new HotFactoryLocator<ExtensionPlugin>(PLUGIN_DIR);
                // Plugins are collected only when the locator reports jar changes; otherwise the
                // list stays empty after the dispose.
                if (locator.scanForJarChanges()) {
                    for (Factory<ExtensionPlugin> fac : locator.getFactories()) {
                        _plugins.addAll(fac.getPlugins());
                    }
                }

                for (ExtensionPlugin ext : _plugins) {
                    // Each plugin gets its own services object tied to this gump and to itself,
                    // plus the bytes its last close saved, or null.
                    ext.openExtension(new ExtensionServicesImpl(_app, ExtensionsGump.this, ext), loadState(ext));
                }

                paws.conclude();

                // Swing components are built on the event thread, only after every plugin has been
                // opened.
                SwingSafe.runLater(new SafeRunnable("Extensions Bootstrap") {

                    @Override
                    protected void safeRun() {
                        JComponent area = Box.createVerticalBox();

                        boolean isFirst = true;

                        for (ExtensionPlugin ext : _plugins) {
                            area.add(new ExtensionHolder(ext));

                            if (!isFirst)
                                area.add(Box.createHorizontalStrut(4));

                            isFirst = false;
                        }

                        // Kept in _content so pack can revalidate the whole extension area later.
                        _content = LAF.Area.Hugging.top(area);
                        _blocker.setContent(LAF.Area.sPane(_content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
                    }
                });
            } catch (Exception e) {
                // On failure the blocker shows an error label in place of plugin content.
                LoggingManager.severe(RefreshLogic.class, "Failed to bootstrap", e);
                _blocker.setContent(LAF.Label.common("Unexpected error please see log"));
            } finally {
                // Runs whether loading succeeded or failed, so Reload is enabled again in the next
                // context menu.
                SwingUtilities.invokeLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        _isRefreshing = false;
                    }
                });
            }
        }

    }

    /**
     * Set by the refresh's event-thread step; pack works on it.
     */
    private JPanel _content;

    /**
     * Revalidates and repaints the whole area holding all extensions, whichever plugin asked.
     */
    void pack(ExtensionPlugin ext) {
        _content.validate();
        _content.repaint();
    }

    /**
     * Does nothing before the first activate; otherwise a failed state write is logged and the
     * next plugin continues, while an exception from closeExtension ends the loop, yet the list is
     * cleared either way.
     */
    public void disposeExtensions() {
        if (null != _plugins) {
            try {
                for (ExtensionPlugin ext : _plugins) {
                    byte[] data = ext.closeExtension();

                    // A null return means the plugin has nothing to keep, and any earlier state
                    // file is left as is.
                    if (null != data) {
                        File file = determinePluginStateFile(ext);

                        try {
                            FileLibrary.ensurePathExists(file);
                            FileLibrary.writeDataToFile(data, file);
                        } catch (Exception e) {
                            LoggingManager.warn(ExtensionsGump.class, "Failed to save Extension state to file: " + file.getAbsolutePath(), e);
                        }
                    }
                }
            } catch (Exception e) {
                LoggingManager.severe(ExtensionsGump.class, "Failed to dispose", e);
            }

            _plugins.clear();
        }
    }

    /**
     * Stacks a header bar with the plugin's name, the plugin's own content and a 2-pixel line in
     * the header's background colour.
     */
    private class ExtensionHolder extends JComponent {
        ExtensionHolder(ExtensionPlugin ext) {
            JLabel labelHeader = LAF.Label.left(ext.getPluginName());
            labelHeader.setName("ExtensionFG");

            JComponent areaHeader = LAF.Area.synth("ExtensionBG");
            areaHeader.add(labelHeader);

            JComponent areaExtension;
            try {
                areaExtension = ext.buildExtensionContent();
            } catch (Exception e) {
                // If the plugin fails to build its content, its exception message is shown in a
                // small scroll pane instead, so the loop in the refresh still reaches the
                // remaining plugins.
                JScrollPane sPane = LAF.Area.sPane(D20LF.T.info(ObjectLibrary.buildCollapsedExceptionMessage(e), 12));
                sPane.setPreferredSize(new Dimension(10, 50));
                areaExtension = sPane;
            }

            JPanel bottomLine = LAF.Area.color(areaHeader.getBackground());
            PanelFactory.fixHeight(bottomLine, 2);

            setLayout(new BorderLayout());
            add(areaHeader, BorderLayout.NORTH);
            add(areaExtension, BorderLayout.CENTER);
            add(bottomLine, BorderLayout.SOUTH);
        }
    }

    @Override
    public String accessTitle() {
        return "Extensions";
    }

    @Override
    public Dimension defineMinimumSize() {
        return new Dimension(PREF_W, PREF_H);
    }

    @Override
    public Icon defineStartMenuIcon() {
        return LAF.StartMenu.HELP_ICON;
    }

    /**
     * Set by Reload and cleared after RefreshLogic finishes; the first load started by activate
     * never sets it.
     */
    private boolean _isRefreshing = false;

    @Override
    public ArrayList<JMenuItem> buildContextMenu() {
        ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

        // Plugin menus are left out during a reload and before the first activate, when the list
        // may be changing or absent.
        if (!_isRefreshing && null != _plugins) {
            int count = 0;
            for (ExtensionPlugin plugin : _plugins) {
                List<JMenuItem> extMenuItems = plugin.buildExtensionContextMenu();

                // A plugin returning null gets no submenu; null items within its list become
                // separators.
                if (null != extMenuItems) {
                    JMenu menuExt = D20LF.Mn.menu(plugin.getPluginName());

                    for (JMenuItem item : extMenuItems) {
                        if (null != item)
                            menuExt.add(item);
                        else
                            menuExt.addSeparator();
                    }

                    menu.add(menuExt);
                    count++;
                }
            }

            // A null entry is appended after the plugin submenus, only when at least one was
            // added, ahead of the Reload item.
            if (count > 0) {
                menu.add(null);
            }
        }

         // Built afresh for each menu, so its label and enabled state reflect _isRefreshing at the
         // moment the menu opens.
         class ReloadAction extends AbstractAction {

            ReloadAction() {
                if (_isRefreshing) {
                    putValue(NAME, "Reloading...");
                    putValue(SHORT_DESCRIPTION, "Please wait for the current loading to complete.");
                    setEnabled(false);
                } else {
                    putValue(NAME, "Reload");
                    putValue(SHORT_DESCRIPTION, "Reloads all Extensions from disk.");
                }
            }
            
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Set before the refresh starts, so a menu opened mid-reload shows a disabled
                // "Reloading...".
                _isRefreshing = true;
                new RefreshLogic();
            }
        }
        menu.add(D20LF.Mn.menuItem(new ReloadAction()));

        return menu;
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
        // The blocker starts empty and animated until RefreshLogic fills it.
        _blocker = D20LF.Spcl.blocker(LAF.Area.clear());
        _blocker.setAnimated(true);
        return _blocker;
    }

    @Override
    protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
        // Example: on a 1000x800 tabletop the gump is placed at (437, 363) with size 126x75, since
        // 75 / 2 rounds down to 37.
        Dimension size = tabletop.getSize();
        return new TabletopGumpModel(new Rectangle(
                size.width / 2 - PREF_W / 2,
                size.height / 2 - PREF_H / 2,
                PREF_W,
                PREF_H));
    }

}
