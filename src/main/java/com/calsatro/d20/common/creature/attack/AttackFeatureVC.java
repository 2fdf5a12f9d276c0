/*
 * A Swing view that edits a set of feature names for one damage line, shown as a row of tokens
 * followed by a "+ Rule" button. Clicking a token opens a popup to swap that feature for another,
 * and the token's small X button removes it. The add button opens a popup to pick a new feature.
 * Both popups list the available features in sorted order; on commit they change the set in place,
 * rebuild the row and notify change listeners. The set is the caller's own object, so the caller
 * sees every edit without copying it back.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20PopupGumpChild;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.Logger;

public class AttackFeatureVC extends D20AbstractMVC {

    private static final long serialVersionUID = 736132777938539416L;

    /**
     * Caller-owned set; insertion order fixes the token order, and adding a name already present
     * does not duplicate it.
     */
    private final LinkedHashSet<String> _features;

    private JComponent _areaFeatures;

    private final D20PopupGump _parentGump;

    private static final Logger lg = LoggingManager.getLogger(AttackFeatureVC.class);

    /**
     * Static, so it is shared by every instance and replaced by each constructor; the popups read
     * whichever list was set last.
     */
    private static List<String> FEATURES;

    public AttackFeatureVC(LinkedHashSet<String> features, List<String> availableFeatures, D20PopupGump parentGump) {
        _features = features;
        _parentGump = parentGump;
        FEATURES = availableFeatures;
    }

    /**
     * Called by the MVC base to build the view; the box must exist before refreshFeatures fills
     * it.
     */
    @Override
    protected JComponent buildContent_Initial() {
        _areaFeatures = Box.createHorizontalBox();
        refreshFeatures();
        return _areaFeatures;
    }

    private void refreshFeatures() {
        // Clears and rebuilds every token so the row mirrors the set, with the add button kept
        // last.
        _areaFeatures.removeAll();
        String q = "";
        for (Object _feature : _features) {
            if (_feature instanceof String) {
                q = ((String) _feature);

                _areaFeatures.add(new FeatureToken(q));
                _areaFeatures.add(Box.createHorizontalStrut(2));
            }
        }

        _areaFeatures.add(LAF.Button.common(new NewFeatureAction()));
    }

    /**
     * Rebuilds first so that listeners see the updated row.
     */
    private void refresh() {
        refreshFeatures();
        notifyChangeListeners();
    }

    private class NewFeatureAction extends AbstractAction {
        private NewFeatureAction() {
            super("+ Rule");
            putValue(SHORT_DESCRIPTION, "Add a new Feature for this line of damage");
        }

        public void actionPerformed(ActionEvent ae) {
            // The popup anchors on the clicked button.
            _parentGump.showChild(new NewFeatureGump_New(), (JComponent) ae.getSource());
        }

    }

    private class FeatureToken extends JComponent implements ActionListener {
        private final String _feature;

        private FeatureToken(String feature) {
            super();
            _feature = feature;
            this.setLayout(new BorderLayout());
            this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            this.add(buildContent_Label(feature));
            this.add(LAF.Button.miniXInWrapper(new RemoveFeatureAction()), BorderLayout.EAST);
        }

        protected JComponent buildContent_Label(String quality) {
            JLabel label = D20LF.L.labelCommon(quality);
            label.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // The adapter receives this token as its ActionListener, which is how the change popup
            // in actionPerformed is reached from the label.
            new ButtonMimicAdapter(label, this);
            return label;
        }

        protected void paintComponent(Graphics g) {
            Dimension size = this.getSize();
            // A translucent black fill (alpha 50 of 255) shades the token behind its label and
            // button.
            g.setColor(new Color(0, 0, 0, 50));
            g.fillRect(0, 0, size.width, size.height);
            g.drawRect(0, 0, size.width, size.height);
        }

        public void actionPerformed(ActionEvent ae) {
            _parentGump.showChild(new NewFeatureGump_Change(_feature), (JComponent) ae.getSource());
        }

        private class RemoveFeatureAction extends AbstractAction {
            public void actionPerformed(ActionEvent ae) {
                // remove the feature from the set
                _features.remove(_feature);
                refresh();
            }
        }
    }

    private class NewFeatureGump_Change extends NewFeatureGump {
        private final String _featureToReplace;

        private NewFeatureGump_Change(String featureToReplace) {
            _featureToReplace = featureToReplace;
        }

        /**
         * Remove, then add: the replacement goes to the end of the set, so a changed feature moves
         * to the last position, even when the same name is chosen again.
         */
        protected void commit(D20PopupGump parentGump) {
            String feature = accessSelected();
            if (null != feature) {
                _features.remove(_featureToReplace);
                _features.add(feature);
                refresh();
            } else {
                LoggingManager.severe(AttackFeatureVC.class, "Ignoring attempt to add feature when none are selected");
            }
        }

    }

    private abstract class NewFeatureGump extends D20PopupGumpChild {
        private JList<String> _listFeatures;

        private NewFeatureGump() {
            super(_parentGump);
        }

        /**
         * Copies the list before sorting so the shared available list keeps its order; with
         * nothing to offer, the popup calls markForDeath and returns an empty panel.
         */
        protected JComponent buildContent() {
            ArrayList<String> features = new ArrayList<String>();
            features.addAll(FEATURES);
            Collections.sort(features);
            if (features.isEmpty()) {
                this.markForDeath();
                return new JPanel();
            }

            _listFeatures = D20LF.Spcl.list(features.toArray(new String[0]));
            _listFeatures.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _listFeatures.getSelectionModel().addListSelectionListener(new Gopher());
            return new JScrollPane(_listFeatures, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        protected JComponent buildContent_Console() {
            return null;
        }

        private class Gopher extends D20PopupGump.SelectionGopher {
            /**
             * Commit is valid only once a list item is selected.
             */
            protected boolean isSelectionValid() {
                return null != accessSelected();
            }
        }

        /**
         * Returns null when nothing is selected; both commit methods log that case and ignore it.
         */
        protected String accessSelected() {
            return _listFeatures.getSelectedValue();
        }
    }

    private class NewFeatureGump_New extends NewFeatureGump {

        /**
         * Adding a name already in the set leaves the set unchanged, but the row is still rebuilt
         * and listeners are still notified.
         */
        protected void commit(D20PopupGump parentGump) {
            String feature = accessSelected();
            if (null != feature) {
                _features.add(feature);
                refresh();
            } else {
                LoggingManager.severe(NewFeatureGump.class, "Ignoring attempt to add feature when none are selected");
            }
        }
    }
}
