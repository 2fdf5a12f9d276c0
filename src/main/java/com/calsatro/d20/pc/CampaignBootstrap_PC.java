/*
 * Sets up a player-side campaign whose files live under a relative player/campaigns/<campaignID>
 * folder, with preferences under player. It also builds two icon buttons for the campaign root:
 * one asks the desktop to open the folder, and the other deletes its res and temp subfolders after
 * a confirmation. Static variants take a supplier of the root, and instance variants pass getRoot.
 */
package com.calsatro.d20.pc;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.CampaignBootstrap_Abstract;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

import org.apache.commons.io.FileUtils;

public class CampaignBootstrap_PC extends CampaignBootstrap_Abstract {
    public static final String PLAYER = "player";

    public CampaignBootstrap_PC(String campaignID) {
        super(defineRoot(campaignID));
    }

    private static File defineRoot(String campaignID) {
        // Relative to the working directory: campaign ID "abc" gives player/campaigns/abc.
        return new File(PLAYER + "/campaigns", campaignID);
    }

    @Override
    protected File getPrefFolderParent() {
        return new File(PLAYER);
    }

    public static JButton buildOpenRootButton(final Supplier<File> fileSupplier) {
        class ShowInFolderAction extends AbstractAction {

            ShowInFolderAction() {
                putValue(Action.SHORT_DESCRIPTION, "ADVANCED: Ask the operating system to show the folder containing this Campaign");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {

                // The supplier is asked on every click, so the button follows whatever root it
                // reports at that moment.
                File root = fileSupplier.get();

                try {
                    Desktop desktop = Desktop.getDesktop();
                    desktop.open(root);
                } catch (Exception e) {
                    // Any failure, including a platform where Desktop is unsupported, becomes an
                    // error dialog anchored to the clicked button.
                    D20LF.Dlg.showError((Component) ae.getSource(), "Failed to show Campaign folder: " + root.getAbsolutePath(), e);
                }
            }
        }
        return LAF.Button.icon(LAF.Icons.loadFolder(), new ShowInFolderAction());
    }

    public JButton buildOpenRootButton() {
        return buildOpenRootButton(() -> getRoot());
    }

    public static JButton buildClearDownloadedContentButton(final Supplier<File> fileSupplier) {
        class ClearDownloadedContentAction extends AbstractAction {

            ClearDownloadedContentAction() {
                putValue(Action.SHORT_DESCRIPTION, "ADVANCED: Ask the operating system to remove the current downloaded campaign data.");
            }

            @Override
            public void actionPerformed(ActionEvent ae) {

                File root = fileSupplier.get();

                try {
                    // Nothing is deleted unless the user confirms in a dialog parented on the
                    // app's tabletop. Only the res and temp subfolders are removed; the rest of
                    // the root stays.
                    if (D20LF.Dlg.showConfirmation(Rules.getInstance().getAbstractApp().accessTabletop(), "You are about to delete the downloaded player cache of your current campaign. Are you sure you wish to continue?")) {
                        FileUtils.deleteDirectory(new File(root.getAbsolutePath()+File.separator+"res"));
                        FileUtils.deleteDirectory(new File(root.getAbsolutePath()+File.separator+"temp"));
                    }
                } catch (Exception e) {
                    D20LF.Dlg.showError((Component) ae.getSource(), "Failed to show Campaign folder: " + root.getAbsolutePath(), e);
                }
            }
        }
        return LAF.Button.icon(LAF.Icons.loadFolderRemove(), new ClearDownloadedContentAction());
    }

    public JButton buildClearDownloadedContentButton() {
        return buildClearDownloadedContentButton(() -> getRoot());
    }
}
