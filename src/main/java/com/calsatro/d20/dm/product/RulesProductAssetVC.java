/*
 * Edits a product blueprint's rule set as one checkbox per key in ProductBlueprintModel.KEYS, kept
 * in key order. Loading checks the boxes named in the blueprint, and saving writes back the set of
 * checked keys. size and isEmpty both count checked boxes, and every box reports clicks through
 * the base class's action listener.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

final
class RulesProductAssetVC
        extends ProductAssetVC<Set<String>> {

    private static final Logger lg = LoggingManager.getLogger(RulesProductAssetVC.class);

    /**
     * Insertion-ordered so the boxes appear in KEYS order, and keyed by rule name for lookup when
     * loading.
     */
    private final Map<String, JCheckBox> _checks = new LinkedHashMap<>();

    RulesProductAssetVC() {
        final ActionListener actionListener = this.useAsActionListener();
        for (final String key : ProductBlueprintModel.KEYS) {
            final JCheckBox checkBox = LAF.Check.common(key);

            this._checks.put(key, checkBox);

            checkBox.addActionListener(actionListener);
        }
    }

    /**
     * Selection is applied later on the Swing event thread. Rule names with no matching box are
     * logged and skipped, so they drop out the next time writeToBlueprint runs. Boxes are only set
     * here, never cleared.
     */
    void initAdditional(final DM dm, final ProductBlueprintModel blueprint) throws UserVisibleException {
        final Set<String> selectedRules = readFromBlueprint(dm, blueprint);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (final String select : selectedRules) {
                    final JCheckBox checkBox = _checks.get(select);
                    if (null != checkBox) {
                        checkBox.setSelected(true);
                    } else {
                        lg.error("No checkbox for: " + select);
                    }
                }
            }
        });
    }

    protected Set<String> readFromBlueprint(final DM dm, final ProductBlueprintModel blueprint) throws UserVisibleException {
        return blueprint.getRules();
    }

    /**
     * Builds a new set from the checked boxes and replaces the blueprint's rules with it. With
     * nothing checked it writes an empty set.
     */
    protected void writeToBlueprint(final ProductBlueprintModel blueprint) {
        final Set<String> selected = new HashSet<>();

        for (final Map.Entry<String, JCheckBox> entry : this._checks.entrySet()) {
            if (entry.getValue().isSelected()) {
                selected.add(entry.getKey());
            }
        }

        blueprint.setRules(selected);
    }

    boolean isEmpty() {
        for (final JCheckBox value : this._checks.values()) {
            if (value.isSelected()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Single-column grid with a vertical gap of 2, pinned to the top inside a scroll pane so a
     * short list isn't stretched.
     */
    protected JComponent buildContent_Initial() {
        final JComponent area = LAF.Area.clear(new GridLayout(0, 1, 0, 2));
        area.setBorder(D20LF.Brdr.padded(2));

        for (final JCheckBox value : this._checks.values()) {
            area.add(value);
        }

        return LAF.Area.sPane(LAF.Area.Hugging.top(area));
    }

    @Override
    protected String peekType() {
        return "Rule";
    }

    @Override
    int size() {
        int count = 0;

        for (final JCheckBox value : _checks.values()) {
            if (value.isSelected()) {
                count++;
            }
        }

        return count;
    }
}
