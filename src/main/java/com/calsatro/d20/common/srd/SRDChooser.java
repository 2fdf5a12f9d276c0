/*
 * A Swing panel that lets the user pick one reference plugin from a fixed list, or none. The combo
 * built by buildContent_Initial starts with a "<None>" entry followed by one entry per plugin, and
 * a user's selection fires the change listeners. update selects the entry whose plugin class name
 * matches, with _updating set so that selecting from code does not notify listeners.
 * peekSelectedSRD reports the selected plugin's class name. Plugins are identified by their fully
 * qualified class name throughout.
 */
package com.calsatro.d20.common.srd;

import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SRDChooser extends D20AbstractMVC {

    private final List<SRDPlugin> _srds;

    /**
     * Holds the class name of the last plugin whose lowercased class name contains "google"; it is
     * set only while the content is built.
     */
    private String _guide;

    private JComboBox _comboSRD;

    /**
     * While true, the combo's action listener stays silent, so changes made by update do not reach
     * the change listeners.
     */
    private boolean _updating;

    /**
     * Read only when the content is built, so setShowLabel has to come before that to take effect.
     */
    private boolean _showLabel;

    public SRDChooser(List<SRDPlugin> srds) {
        _srds = srds;

        _updating = false;
        _showLabel = true;
    }

    private static class SRDChoice {

        private final SRDPlugin _srd;

        SRDChoice(SRDPlugin srd) {
            this._srd = srd;
        }

        @Override
        public String toString() {
            return isInert() ? "<None>" : _srd.peekName();
        }

        public boolean isInert() {
            return null == _srd;
        }

    }

    public void setShowLabel(boolean show) {
        _showLabel = show;
    }

    @Override
    protected JComponent buildContent_Initial() {
        D20TintPanel area = new D20TintPanel(192 - 1);

        // With no plugins the combo is never created and _comboSRD stays null; the other methods
        // check for that.
        if (!_srds.isEmpty()) {
            Vector<SRDChoice> choices = new Vector<>();
            // First entry stands for "no plugin selected"
            choices.add(new SRDChoice(null));
            for (SRDPlugin srd : _srds) {
                choices.add(new SRDChoice(srd));
                if (srd.getClass().getName().toLowerCase().contains("google")){
                    _guide = srd.getClass().getName();
                }
            }

            _comboSRD = D20LF.Spcl.combo(choices);
            _comboSRD.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (!_updating)
                        notifyChangeListeners();
                }
            });
            if (_showLabel)
                area.add(LAF.Label.dialog("Reference "), "West");
            area.add(_comboSRD, "Center");
        } else {
            area.add(LAF.Label.dialog("No Reference Plugins found."), "Center");
        }

        return area;
    }

    public String peekSelectedSRD() {
        // Null before the content is built, or when there were no plugins.
        if (null == _comboSRD)
            return null;

        SRDChoice srdChoice = (SRDChoice) _comboSRD.getSelectedItem();
        // Choosing "<None>" returns null.
        return srdChoice.isInert() ? null : srdChoice._srd.getClass().getName();
    }

    public void update(Optional<String> optSrd) {
        // A null Optional, unlike an empty one, only disables the combo and leaves its selection
        // alone.
        if (null == optSrd) {
            if (null != _comboSRD)
                _comboSRD.setEnabled(false);
            return;
        }

        // An empty Optional becomes null here and selects the "<None>" entry below.
        String srd = optSrd.isPresent() ? optSrd.get() : null;

        // Update the selected SRD.
        if (!_srds.isEmpty()) {
            boolean valid = false;
            try {
                _updating = true;
                if (null != srd) {
                    // Starts at 1 to skip the "<None>" entry, whose _srd is null.
                    int i = 1, num = _comboSRD.getItemCount();
                    for (; i < num; ++i) {
                        SRDChoice choice = (SRDChoice) _comboSRD.getItemAt(i);
                        if (srd.equals(choice._srd.getClass().getName())) {
                            _comboSRD.setSelectedIndex(i);
                            valid = true;
                            break;
                        }
                    }
                } else {
                    _comboSRD.setSelectedIndex(0);
                    valid = true;
                }
            } finally {
                // Reset in finally so that a failure during selection cannot leave the listeners
                // silenced.
                _updating = false;
            }

            // A class name with no matching plugin keeps the earlier selection but disables the
            // combo; update(Optional.of("x.Missing")) leaves valid false.
            _comboSRD.setEnabled(valid);
        }
    }

    public void pokeEnabled(boolean enabled) {
        if (null != _comboSRD)
            _comboSRD.setEnabled(enabled);
    }

}
