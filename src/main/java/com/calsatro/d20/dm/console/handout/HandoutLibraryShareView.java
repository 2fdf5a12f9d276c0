/*
 * Lets the DM choose which session players a stored handout is shared with, as a small OK/Cancel
 * panel. On construction it reads the current share state from the DM's handout memory. It then
 * builds an "All Players" checkbox followed by one checkbox per player username. Checking "All
 * Players" disables and clears the per-player boxes. On OK the checkbox state is written back to
 * handout memory as share-with-all, a set of names, or none, and the library is then asked to
 * refresh its handout list.
 */
package com.calsatro.d20.dm.console.handout;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.HandoutMemory;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

@SuppressWarnings("serial")
public class HandoutLibraryShareView extends D20OKCancelReadyPanel {
    private final StoredHandoutReference _reference;
    private final Console_HandoutLibrary _library;
    /**
     * Per-player checkboxes in the order the usernames were resolved; filled by buildContent, and
     * on OK each box's text is read back as the username.
     */
    private final ArrayList<JCheckBox> _checkItems;
    /**
     * Shown first in the list; its action turns the per-player boxes on or off.
     */
    private final JCheckBox _checkShareAll;
    private final HandoutMemory _memory;

    public HandoutLibraryShareView(Console_HandoutLibrary library, StoredHandoutReference reference) {
        // Pull needed handout resources.
        DM dm = library.accessDM();
        this._memory = dm.accessHandoutMemory();

        this._reference = reference;
        this._library = library;

        this._checkShareAll = D20LF.Bttn.check(new ShareWithAllAction());
        this._checkItems = new ArrayList<>();

        setLayout(new BorderLayout());
        // buildContent reads _memory and _checkShareAll, so both must be assigned before this
        // call.
        add(buildContent(), BorderLayout.CENTER);
        setPreferredSize(new Dimension(300, 300));
        setHovering(true);
        setVisible(true);
    }

    @Override
    public String getTitle() {
        return "Share list for " + this._reference.getName();
    }

    private JComponent buildContent() {
        // A single-column grid gives each checkbox its own full-width row.
        JComponent display = PanelFactory.newClearPanel(new GridLayout(0, 1));

        // Needed to know which players are checked.
        List<String> playerNames = this._library.accessDM().resolveAllPlayerUsernames();

        // When the handout is shared with all, every player box starts unchecked and disabled
        // regardless of individual shares, the same state the All Players toggle produces.
        boolean isShareAll = this._memory.isSharedWithAll(this._reference
                .accessID());
        if (isShareAll) {
            this._checkShareAll.setSelected(true);
        }
        display.add(this._checkShareAll);

        if (!playerNames.isEmpty()) {
            final short handoutID = this._reference.accessID();

            for (String playerName : playerNames) {
                JCheckBox checkBox = D20LF.Bttn.check(playerName);
                // The 8-pixel left inset indents player names under the All Players box.
                checkBox.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
                checkBox.setSelected(!isShareAll
                        && this._memory.isSharedWith(handoutID, playerName));
                checkBox.setEnabled(!isShareAll);

                JComponent item = PanelFactory.newClearPanel();
                item.setLayout(new BoxLayout(item, BoxLayout.LINE_AXIS));
                item.setAlignmentY(Component.TOP_ALIGNMENT);

                this._checkItems.add(checkBox);
                item.add(checkBox);

                display.add(item);
            }
        } else {
            // With no players, only All Players and this notice are shown, so OK can only save
            // share-with-all or share-with-none.
            display.add(D20LF.L.labelCommon("No players have joined this session"));
        }

        return D20LF.Spcl.sPane(PanelFactory.newHuggingPanelN(display),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    private boolean isSharedWithAll() {
        return this._checkShareAll.isSelected();
    }

    @Override
    protected void recognizePressedOK() {
        updateTemplateShareList();
        this._library.updateHandoutsList();
    }

    /**
     * Updates the SharedList in reference to the state of recognized Check Boxes.
     */
    private void updateTemplateShareList() {
        final short handoutID = this._reference.accessID();
        if (isSharedWithAll()) {
            this._memory.shareWithAll(handoutID);
        } else {
            // Names come from the checkbox labels; the set drops a name that appears on more than
            // one box.
            Set<String> selectedNames = new HashSet<>();

            for (JCheckBox check : getCheckBoxes()) {
                if (check.isSelected()) {
                    selectedNames.add(check.getText());
                }
            }

            // An empty selection is saved through shareWithNone rather than as an empty set.
            if (!selectedNames.isEmpty()) {
                this._memory.shareWith(handoutID, selectedNames);
            } else {
                this._memory.shareWithNone(handoutID);
            }
        }
    }

    private ArrayList<JCheckBox> getCheckBoxes() {
        return this._checkItems;
    }

    /**
     * Disabling also unchecks every box, so after All Players is cleared the player list starts
     * with nothing selected.
     */
    private void enablePlayerSelection(boolean enabled) {
        for (JCheckBox box : getCheckBoxes()) {
            box.setEnabled(enabled);
            if (!enabled) {
                box.setSelected(false);
            }
        }
    }

    private class ShareWithAllAction extends AbstractAction {
        private ShareWithAllAction() {
            super("All Players");
        }

        /**
         * Swing toggles the checkbox before firing its action, so isSelected already holds the new
         * state here.
         */
        public void actionPerformed(ActionEvent e) {
            boolean isShareAll = HandoutLibraryShareView.this._checkShareAll
                    .isSelected();
            enablePlayerSelection(!isShareAll);
        }
    }
}
