/*
 * Builds the "Developer" tab of the options console for either a DM or a PC session, chosen by
 * which constructor ran. buildContent stacks a campaign row from buildContent_Campaign above the
 * experimental-feature panel and wraps both in a vertical-only scroll pane. Each checkbox is a
 * ToggleTrigger bound to a preference key, and it saves the application preferences whenever it is
 * toggled. The two timeout fields write their preference on every edit. A read-only block shows
 * Java2D, font, network and browser system properties as they were when the panel was built.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.options.BasicPreferenceToggleAction;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.CampaignBootstrap_PC;
import com.calsatro.d20.pc.PC;
import com.calsatro.util.BrowserLauncher;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.ScrollPaneConstants;

public class Console_OptionsContent_Developer extends TabbedStackContent {
    /**
     * Exactly one of _dm and _pc is non-null; buildContent_Campaign and the DM-only toggles branch
     * on _dm being null.
     */
    private final DM _dm;
    private final PC _pc;
    /**
     * Assigned by buildContent_EnableFeaturesButtons, so each rebuild replaces the previous
     * timeout rows.
     */
    private JComponent _contentDownloadTimeout;
    private JComponent _contentNetworkTimeout;

    public Console_OptionsContent_Developer(DM dm) {
        _dm = dm;
        _pc = null;
    }

    public Console_OptionsContent_Developer(PC pc) {
        _pc = pc;
        _dm = null;
    }

    @Override
    public String getName() {
        return "Developer";
    }

    public JComponent buildContent() {
        JComponent box = Box.createVerticalBox();

        box.add(buildContent_Campaign());
        box.add(Box.createVerticalStrut(4));

        box.add(buildContent_EnableFeaturesButtons());
        box.add(Box.createVerticalStrut(4));

        box.setBorder(D20LF.Brdr.padded(2));

        final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 8));
        area.add(box, BorderLayout.NORTH);

        // Horizontal scrolling is disabled, so the content must fit the width, and the hugging
        // panel keeps the stacked rows at the top instead of stretching them to the viewport
        // height.
        final JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(area), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sPane.setBorder(null);
        return sPane;
    }

    protected JComponent buildContent_EnableFeaturesButtons() {
        final JComponent opt = PanelFactory.newClearPanel(new GridLayout(0, 1));
        opt.add(new ToggleTrigger("Enable additional logging [wip]", "enableVerboseDispatchLogging")
                .wrapInCheck());
        opt.add(new ToggleTrigger("Log Frames Per Second (FPS)", "showFPS")
                .wrapInCheck());
        opt.add(Box.createVerticalStrut(5));
        opt.add(new ToggleTrigger("Show All Roster Entries", "enableVerboseRoster")
                .wrapInCheck());
        opt.add(new ToggleTrigger("Use docking UI panels", "useDockableUI")
                .wrapInCheck());
        opt.add(new ToggleTrigger("Use TORG D20 Rules (open 10/20 Rolls)", "useTorgDice")
                .wrapInCheck());
        opt.add(new ToggleTrigger("Use Vertical top button layout (requires App restart)",
                "useVerticalTopMenuLayout")
                .wrapInCheck());
        opt.add(Box.createVerticalStrut(5));
        opt.add(new ToggleTrigger("Enable Exploration Mode option on maps", "isUseExplorationMode")
                .wrapInCheck());
        opt.add(new ToggleTrigger("Use movement mouse reticle", "enableMovementMouseReticle").wrapInCheck());

        // Kept in a variable rather than added inline because a listener must be attached before
        // it is wrapped in a checkbox.
        final ToggleTrigger eui = new ToggleTrigger("Use Experimental UI [very wip] (note: restart required)",
                "enableExperimentalUI");
        // Attached after the constructor has set SHORT_DESCRIPTION, so that setup does not trigger
        // the theme toggle; any later property change on this action does call
        // toggleMaterialTheme.
        eui.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Rules.getInstance().getAbstractApp().accessTabletop().toggleMaterialTheme();
            }
        });
        opt.add(eui.wrapInCheck());

        opt.add(new JSeparator());

        _contentNetworkTimeout = buildContent_CustomNetworkTimeout();
        _contentDownloadTimeout = buildContent_CustomDownloadTimeout();

        opt.add(_contentNetworkTimeout);
        opt.add(_contentDownloadTimeout);

        opt.add(new JSeparator());

        // DM Options
        if (_dm != null) {
            opt.add(new ToggleTrigger("Toggle FoW region highlighting (debugging view)", "enableFOWDebug")
                    .wrapInCheck());
            opt.add(new ToggleTrigger("Render FoW", "showAFOW")
                    .wrapInCheck());
            opt.add(new ToggleTrigger("Enable Map Browser Layers", "enableBrowserLayers")
                    .wrapInCheck());
        }


        // An empty label adds one more row to the single-column grid, which leaves a blank gap
        // under the last option.
        opt.add(D20LF.L.labelCommon(""));
        opt.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

        JComponent area = PanelFactory.newClearPanel();
        area.add(new JLabel("Features in development (Experimental)"), BorderLayout.NORTH);
        area.add(opt, BorderLayout.CENTER);

        JComponent status = PanelFactory.newClearPanel(new GridLayout(0, 1));
        status.add(D20LF.L.labelCommon("SYSTEM PROPERTIES"));

        // Each status line is computed once at build time, so changing a system property later is
        // not reflected until the panel is rebuilt; an unset property reads as DISABLED or FALSE.
        status.add(D20LF.L.labelCommon("Direct 3D  "
                +
                ("true".equalsIgnoreCase(System.getProperty("sun.java2d.d3d")) ? "ENABLED" : "DISABLED")));

        status.add(D20LF.L.labelCommon("OpenGL " +
                ("true".equalsIgnoreCase(System.getProperty("sun.java2d.opengl")) ? "ENABLED" : "DISABLED")));

        status.add(D20LF.L.labelCommon("Use System Anti-Aliased Font Settings " +
                ("on".equalsIgnoreCase(System.getProperty("awt.useSystemAAFontSettings")) ? "ENABLED" : "DISABLED")));

        status.add(D20LF.L.labelCommon("Enable Swing Anti-Aliased Text Settings " +
                ("true".equalsIgnoreCase(System.getProperty("swing.aatext")) ? "ENABLED" : "DISABLED")));

        status.add(D20LF.L.labelCommon("Enable Preference for IPv4 Network Stack " +
                ("true".equalsIgnoreCase(System.getProperty("java.net.preferIPv4Stack")) ? "ENABLED" : "DISABLED")));

        status.add(D20LF.L.labelCommon("jxbrowser.jsaccessible.off set to " +
                ("true".equalsIgnoreCase(System.getProperty("jxbrowser.jsaccessible.off")) ? "TRUE" : "FALSE")));

        area.add(status, BorderLayout.SOUTH);
        return area;
    }

    protected JComponent buildContent_CustomDownloadTimeout() {

        // The field starts from the stored preference turned into a string by String.valueOf, so a
        // missing preference would show the text "null".
        final JTextField url = D20LF.T.fieldNonNegInt(String.valueOf(Rules.getInstance()
                .getAbstractApp().accessPreferences().accessObject("defaultEntityDownloadTimeout")), D20LF.T.DEFAULT_FONT_SIZE);
        // Every insert, remove or attribute change re-runs saveValue, so typing a number commits
        // intermediate values as the user types.
        url.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                saveValue();
            }

            public void removeUpdate(DocumentEvent e) {
                saveValue();
            }

            public void changedUpdate(DocumentEvent e) {
                saveValue();
            }

            public void saveValue() {
                // An empty field, for example after select-all and delete, leaves the stored
                // preference unchanged.
                if (url.getText() == null || url.getText().isEmpty())
                    return;
                Long value = Long.parseLong(url.getText());
                // Values below 2000 ms are not stored
                if (value >= 2000) {
                    Rules.getInstance().getAbstractApp().accessPreferences().assignObject("defaultEntityDownloadTimeout", value);
                    Rules.getInstance().getAbstractApp().savePreferences();
                }
            }
        });

        final JComponent area = Box.createHorizontalBox();

        area.add(D20LF.Pnl.labeled("Content download timeout in milliseconds (default 60000)", url));
        return area;
    }

    protected JComponent buildContent_CustomNetworkTimeout() {

        final JTextField url = D20LF.T.fieldNonNegInt(String.valueOf(Rules.getInstance().getAbstractApp().accessPreferences().accessObject("defaultRemoteInvocationTimeout")), D20LF.T.DEFAULT_FONT_SIZE);
        // Unlike the download timeout, low values here are raised and stored rather than skipped,
        // so every non-empty edit writes a preference.
        url.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                saveValue();
            }

            public void removeUpdate(DocumentEvent e) {
                saveValue();
            }

            public void changedUpdate(DocumentEvent e) {
                saveValue();
            }

            public void saveValue() {
                if (url.getText() == null || url.getText().isEmpty())
                    return;
                Long value = Long.parseLong(url.getText());
                // Clamp to the 6000 ms minimum
                if (value < 6000) {
                    value = 6000L;
                }
                Rules.getInstance().getAbstractApp().accessPreferences().assignObject("defaultRemoteInvocationTimeout", value);
                Rules.getInstance().getAbstractApp().savePreferences();
            }
        });

        final JComponent area = Box.createHorizontalBox();

        area.add(D20LF.Pnl.labeled("General network timeout in milliseconds (minimum 6000)", url));
        return area;
    }


    /**
     * Binds a checkbox to a boolean preference key of the running application and shows that key
     * in the tooltip.
     */
    private class ToggleTrigger extends BasicPreferenceToggleAction {
        private ToggleTrigger(String name, String key) {
            super(Rules.getInstance().getAbstractApp(), name, key);
            putValue(SHORT_DESCRIPTION, "Enable usage of feature: " + key + ".");
        }

        /**
         * The repaint happens once, when the action is created, not each time the toggle changes.
         */
        private ToggleTrigger(String name, String key, boolean refresh) {
            super(Rules.getInstance().getAbstractApp(), name, key);
            putValue(SHORT_DESCRIPTION, "Enable usage of feature: " + key + ".");
            if (refresh) {
                Rules.getInstance().getAbstractApp().accessMainView().repaint();
                Rules.getInstance().getAbstractApp().accessTabletop().repaint();
            }
        }

        @Override
        protected void performAdditional(boolean isOn) {
            Rules.getInstance().getAbstractApp().savePreferences();
        }
    }

    private JComponent buildContent_Campaign() {

        // The PC branch labels the row "Player Folder..." and puts the folder path in the tooltip,
        // while the DM branch shows the campaign name.
        if (_dm == null) {

            CampaignBootstrap_PC campaign = _pc.accessCampaign();
            String campaignName = _pc.accessCampaign().getGameFolder().toString();

            JLabel labelCampaign = D20LF.L.labelCommon_Left("Player Folder...");
            D20LF.F.goBold(labelCampaign);

            labelCampaign.setToolTipText(campaignName);


            // Three columns for the open-folder, game-log and clear-downloads buttons; the DM
            // branch below uses two and puts the game-log button first.
            JComponent areaE = LAF.Area.clear(new GridLayout(1, 3, 2, 0));
            areaE.add(campaign.buildOpenRootButton());

            class ShowGameLogAction extends AbstractAction {
                ShowGameLogAction() {
                    putValue(SHORT_DESCRIPTION, "Ask the operating system to view the complete game log history in a browser.");
                }

                public void actionPerformed(ActionEvent e) {
                    try {
                        // The folder is looked up again when the button is clicked, so the log
                        // path follows the campaign current at click time.
                        File file = new File(_pc.accessCampaign().getGameFolder(),
                                "Game.html");

                        // A missing Game.html is reported as an empty history instead of asking
                        // the browser to open a file that does not exist.
                        if (file.isFile())
                            BrowserLauncher.openURL(file);
                        else
                            D20LF.Dlg.showInfo(_pc.accessFrame(), "Your game log history is empty.");
                    } catch (BrowserLauncher.BrowserNotAvailbleException bnae) {
                        // A failure to launch a browser is shown as an error dialog on the
                        // player's frame rather than being thrown.
                        D20LF.Dlg.showError(_pc.accessFrame(), bnae);
                    }
                }
            }

            areaE.add(LAF.Button.icon(LAF.Icons.loadList(),
                    new ShowGameLogAction()));

            areaE.add(campaign.buildClearDownloadedContentButton());

            JComponent area = LAF.Area.clear();
            area.add(D20LF.Pnl.labeled("Campaign:", labelCampaign));
            area.add(areaE, BorderLayout.EAST);
            return area;

        } else {

            // The concrete DM campaign is needed here for its campaign name and its open-root
            // button.
            CampaignBootstrap_DM campaign = _dm.accessCampaignConcrete();
            String campaignName = campaign.accessCampaignName();

            JLabel labelCampaign = D20LF.L.labelCommon_Left(campaignName);
            D20LF.F.goBold(labelCampaign);

            labelCampaign.setToolTipText(campaignName);


            JComponent areaE = LAF.Area.clear(new GridLayout(1, 2, 2, 0));

            class ShowGameLogAction extends AbstractAction {
                ShowGameLogAction() {
                    putValue(SHORT_DESCRIPTION, "Ask the operating system to view the complete game log history in a browser.");
                }

                public void actionPerformed(ActionEvent e) {
                    try {
                        // Game.html is resolved against the DM campaign's game folder at click
                        // time, as in the PC branch.
                        File file = new File(_dm.accessCampaignConcrete().getGameFolder(),
                                "Game.html");

                        if (file.isFile())
                            BrowserLauncher.openURL(file);
                        else
                            D20LF.Dlg.showInfo(_dm.accessFrame(), "Your game log history is empty.");
                    } catch (BrowserLauncher.BrowserNotAvailbleException bnae) {
                        D20LF.Dlg.showError(_dm.accessFrame(), bnae);
                    }
                }
            }
            areaE.add(LAF.Button.icon(LAF.Icons.loadList(),
                    new ShowGameLogAction()));

            // The DM row has no clear-downloaded-content button, only the log and open-folder
            // buttons.
            areaE.add(campaign.buildOpenRootButton());

            JComponent area = LAF.Area.clear();
            area.add(D20LF.Pnl.labeled("Campaign:", labelCampaign));
            area.add(areaE, BorderLayout.EAST);
            return area;
        }
    }


}
