/*
 * Swing editor that splits a caster's spells into a prepared table and an unprepared table, with a
 * row of per-level counters above them. Clicking a spell in one table runs an activation listener
 * that moves it, or in slot mode copies it, to the other table. The same listener updates that
 * level's counter and colour and notifies an optional ActionListener with "Ready" or "Unready".
 * Three constructors build the same layout from different inputs. Each must fill the count array
 * before buildContent_SpellsCast, because the counter fields read it.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SpellListMemorizationEditor
        extends JComponent {
    private GenericSpellTable _tablePrepared;
    private GenericSpellTable _tableKnown;
    /**
     * Quota per spell level, indexed by level. Its length fixes how many counters are drawn and
     * which levels can be counted.
     */
    private byte[] _spellsPerLevel;
    /**
     * Despite the name, this holds the number of spells currently prepared at each level. It goes
     * up on Ready and down on Unready, and the counters show it against the quota.
     */
    private byte[] _remainingPerLevel;
    private int _cantrips;
    private JComponent _spellsPerLevelArea;
    private JTextField[] _textSpellsPerLevel;
    private ActionListener _listener;
    private Component _prepared;
    /**
     * In slot mode a spell is copied into the prepared table and stays in the unprepared table, so
     * it can be prepared more than once. Otherwise it is moved between the tables.
     */
    private boolean USE_SLOTS = false;

    /**
     * The prepared table starts from the spells of knownUniverse that match spellsPrepared, plus
     * the extra spells named in additional. The unprepared table gets every known spell outside
     * that combined set.
     */
    public SpellListMemorizationEditor(SpellUniverse knownUniverse, ArrayList<GenericSpell> spellsPrepared, String[] additional, byte[] spellsPerLevel, int cantrips, boolean useSlots) {
        this.USE_SLOTS = useSlots;

        this._tablePrepared = new GenericSpellTable(knownUniverse.spawnIntersection(spellsPrepared));
        ArrayList<GenericSpell> allPrepared = new ArrayList<GenericSpell>(spellsPrepared);
        // Names that the universe cannot resolve are skipped silently, and they do not count
        // toward the per-level totals.
        for (int i = 0; i < additional.length; i++) {
            try {
                GenericSpell addon = knownUniverse.accessSpell(additional[i]);
                this._tablePrepared.addSpell(addon);
                allPrepared.add(addon);
            } catch (SpellNotFoundException localSpellNotFoundException) {
            }
        }
        this._tablePrepared.setSpellActivationListener(new UnreadySpell());

        // Built from allPrepared, so extra spells added above are left out of the unprepared list
        // too.
        this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(allPrepared));
        this._tableKnown.setSpellActivationListener(new ReadySpell());

        this._tableKnown.setSortingStatus(0, 1);
        this._tablePrepared.setSortingStatus(0, 1);

        this._cantrips = cantrips;
        this._spellsPerLevel = spellsPerLevel;
        this._remainingPerLevel = new byte[this._spellsPerLevel.length];
        // Each prepared spell's level must be below the length of spellsPerLevel, or the array
        // index fails. For example, two level-1 spells with quota {0,3} give counts {0,2}.
        for (GenericSpell spell : allPrepared) {
            this._remainingPerLevel[spell.getLevel()] = (byte)(this._remainingPerLevel[spell.getLevel()] + 1);
        }
        this._spellsPerLevelArea = buildContent_SpellsCast();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(this._spellsPerLevelArea);
        this._prepared = D20LF.Spcl.areaTitled("Spells Prepared", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        add(this._prepared);
        add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        // Fixes the whole editor's height at 400.
        PanelFactory.fixHeight(this, 400);

        this._listener = null;
    }

    /**
     * Accepts a null universe, which gives two empty tables. Spells whose level is not below the
     * quota length are dropped before counting.
     */
    public SpellListMemorizationEditor(SpellUniverse knownUniverse, ArrayList<GenericSpell> spellsPrepared, byte[] spellsPerLevel, int cantrips, boolean useSlots) {
        this.USE_SLOTS = useSlots;

        this._cantrips = cantrips;
        this._spellsPerLevel = spellsPerLevel;
        this._remainingPerLevel = new byte[this._spellsPerLevel.length];

        ArrayList prepared = new ArrayList();
        for (GenericSpell spell : spellsPrepared) {
            if (spell.getLevel() < this._remainingPerLevel.length) {
                // A negative level is replaced by the universe's spell of the same name. The count
                // below uses the level of that replacement.
                if (spell.getLevel() < 0) {
                    spell = knownUniverse.getSpellByName(spell.accessName());
                }
                prepared.add(spell);

                this._remainingPerLevel[spell.getLevel()] = (byte)(this._remainingPerLevel[spell.getLevel()] + 1);
            }
        }
        if (knownUniverse == null) {
            this._tablePrepared = new GenericSpellTable(new SpellUniverse(new GenericSpell[0]));
            this._tablePrepared.setSpellActivationListener(new UnreadySpell());
            this._tablePrepared.repaint();

            this._tableKnown = new GenericSpellTable(new SpellUniverse(new GenericSpell[0]));
            this._tableKnown.setSpellActivationListener(new ReadySpell());
        } else {
            // In slot mode the prepared table is built from a plain array rather than a
            // SpellUniverse.
            if (useSlots) {
                this._tablePrepared = new GenericSpellTable((GenericSpell[])prepared.toArray(new GenericSpell[prepared.size()]));
            } else {
                SpellUniverse universe = new SpellUniverse(prepared);
                this._tablePrepared = new GenericSpellTable(universe);
            }
            this._tablePrepared.setSpellActivationListener(new UnreadySpell());
            this._tablePrepared.repaint();

            // In slot mode the unprepared table shows the whole known universe, since preparing a
            // spell does not remove it.
            if (this.USE_SLOTS)
                this._tableKnown = new GenericSpellTable(knownUniverse);
            else {
                this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(prepared));
            }
            this._tableKnown.setSpellActivationListener(new ReadySpell());
        }

        this._tableKnown.setSortingStatus(0, 1);
        this._tablePrepared.setSortingStatus(0, 1);

        this._spellsPerLevelArea = buildContent_SpellsCast();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(this._spellsPerLevelArea);
        this._prepared = D20LF.Spcl.areaTitled("Spells Prepared", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        add(this._prepared);
        add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);

        this._listener = null;
    }

    public SpellListMemorizationEditor(SpellUniverse knownUniverse, SpellUniverse preparedUniverse, byte[] spellsPerLevel, int cantrips, boolean useSlots) {
        this.USE_SLOTS = useSlots;

        this._tablePrepared = new GenericSpellTable(preparedUniverse);
        this._tablePrepared.setSpellActivationListener(new UnreadySpell());

        // Here the complement is taken by spell name, using the flattened names of the prepared
        // universe.
        this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(preparedUniverse.accessFlattenedSpellNames()));
        this._tableKnown.setSpellActivationListener(new ReadySpell());

        this._tableKnown.setSortingStatus(0, 1);
        this._tablePrepared.setSortingStatus(0, 1);

        this._cantrips = cantrips;
        this._spellsPerLevel = spellsPerLevel;
        this._remainingPerLevel = new byte[this._spellsPerLevel.length];
        // Counts from what the prepared table actually holds after it is built from
        // preparedUniverse.
        for (GenericSpell spell : this._tablePrepared.accessSpellAsList()) {
            this._remainingPerLevel[spell.getLevel()] = (byte)(this._remainingPerLevel[spell.getLevel()] + 1);
        }
        this._spellsPerLevelArea = buildContent_SpellsCast();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(this._spellsPerLevelArea);
        this._prepared = D20LF.Spcl.areaTitled("Spells Prepared", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        add(this._prepared);
        add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);
        // No listener can have been registered yet, so this call only repaints the prepared area
        // and the counters.
        notifyListener("Ready");

        this._listener = null;
    }

    public void setActionListener(ActionListener listener) {
        this._listener = listener;
    }

    /**
     * Rebuilds each table from its own current spells. An empty prepared table is given an
     * explicitly empty universe.
     */
    public void refresh() {
        this._tableKnown.assignSpells(new SpellUniverse(this._tableKnown.accessSpells()));
        if (this._tablePrepared.accessSpells().length > 0) {
            this._tablePrepared.assignSpells(new SpellUniverse(this._tablePrepared.accessSpells()));
        } else {
            this._tablePrepared.assignSpells(new SpellUniverse(new GenericSpell[0]));
        }
        validate();
        repaint();
    }

    /**
     * Makes one read-only field per level showing "count/quota", or "-/-" when the quota is 0. The
     * colour is orange above the quota, purple below it and black when they are equal or the field
     * shows "-/-".
     */
    protected JComponent buildContent_SpellsCast() {
        this._textSpellsPerLevel = new JTextField[this._spellsPerLevel.length];

        Map attributes = new HashMap();
        attributes.put(TextAttribute.JUSTIFICATION, Integer.valueOf(0));
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

        Font font = new Font("Calibri", Font.PLAIN, 14).deriveFont(attributes);
        JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        PanelFactory.fixWidth(area, 400);
        // Space for 8 counters per row, 40 pixels per row. For example, 10 levels give ceil(1.25)
        // = 2 rows, which is 80 pixels.
        int height = (int)(Math.ceil(this._spellsPerLevel.length / 8.0D) * 40.0D);
        PanelFactory.fixHeight(area, height);

        for (int i = 0; i < this._spellsPerLevel.length; i++) {
            JPanel unit = LAF.Area.color(Color.GRAY);
            unit.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            JLabel label = D20LF.L.labelCommon(Integer.toString(i), 10);
            PanelFactory.fixWidth(label, 14);
            unit.add(label, "West");

            // For example, quota 3 with 1 prepared shows "1/3".
            String value = this._spellsPerLevel[i] > 0 ? String.valueOf(this._remainingPerLevel[i]) + "/" + String.valueOf(this._spellsPerLevel[i]) : "-/-";
            this._textSpellsPerLevel[i] = D20LF.T.field(value, 14, 3);
            this._textSpellsPerLevel[i].setFont(font);
            if (this._remainingPerLevel[i] > this._spellsPerLevel[i]) {
                this._textSpellsPerLevel[i].setForeground(new Color(200, 100, 0));
            }
            if (this._remainingPerLevel[i] < this._spellsPerLevel[i]) {
                this._textSpellsPerLevel[i].setForeground(new Color(120, 35, 220));
            }
            if (this._remainingPerLevel[i] == this._spellsPerLevel[i]) {
                this._textSpellsPerLevel[i].setForeground(new Color(0, 0, 0));
            }
            if (this._textSpellsPerLevel[i].getText().equals("-/-")) {
                this._textSpellsPerLevel[i].setForeground(new Color(0, 0, 0));
            }

            this._textSpellsPerLevel[i].setHorizontalAlignment(JTextField.CENTER);
            this._textSpellsPerLevel[i].setEditable(false);
            unit.add(this._textSpellsPerLevel[i]);

            area.add(unit);
        }
        return area;
    }

    /**
     * Listener on the unprepared table that prepares the clicked spell.
     */
    private class ReadySpell
            implements SpellActivationListener {
        private ReadySpell() {
        }

        @Override
        public void recognizeSpellActivated(GenericSpell spell) {
            // Spells at levels that have no counter are ignored, so neither table nor count
            // changes.
            if (spell.getLevel() >= SpellListMemorizationEditor.this._remainingPerLevel.length) {
                return;
            }
            // Removing the spell from the unprepared table here is what makes this a move. In slot
            // mode it is a copy.
            if (!USE_SLOTS) {
                SpellListMemorizationEditor.this._tableKnown.removeSpell(spell);
            }
            SpellListMemorizationEditor.this._tablePrepared.addSpell(spell);

            int i = spell.getLevel();
            SpellListMemorizationEditor.this._remainingPerLevel[i] = (byte)(SpellListMemorizationEditor.this._remainingPerLevel[i] + 1);
            // Repeats the counter formatting from buildContent_SpellsCast for this level only. The
            // "-/-" colour override is not repeated here.
            String value = SpellListMemorizationEditor.this._spellsPerLevel[i] > 0 ? String.valueOf(SpellListMemorizationEditor.this._remainingPerLevel[i]) + "/" + String.valueOf(SpellListMemorizationEditor.this._spellsPerLevel[i]) : "-/-";
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] > SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(200, 100, 0));
            }
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] < SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(120, 35, 220));
            }
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] == SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(0, 0, 0));
            }
            SpellListMemorizationEditor.this._textSpellsPerLevel[i].setText(value);

            SpellListMemorizationEditor.this.notifyListener("Ready");
        }
    }

    /**
     * Listener on the prepared table that unprepares the clicked spell and lowers its level's
     * count. It does no level bounds check, so the level must be below the quota length.
     */
    private class UnreadySpell
            implements SpellActivationListener {
        private UnreadySpell() {
        }

        @Override
        public void recognizeSpellActivated(GenericSpell spell) {
            SpellListMemorizationEditor.this._tablePrepared.removeSpell(spell);
            // In slot mode the spell is already in the unprepared table, so it is only removed
            // from the prepared one.
            if (!USE_SLOTS) {
                SpellListMemorizationEditor.this._tableKnown.addSpell(spell);
            }
            int i = spell.getLevel();
            SpellListMemorizationEditor.this._remainingPerLevel[i] = (byte)(SpellListMemorizationEditor.this._remainingPerLevel[i] - 1);
            String value = SpellListMemorizationEditor.this._spellsPerLevel[i] > 0 ? String.valueOf(SpellListMemorizationEditor.this._remainingPerLevel[i]) + "/" + String.valueOf(SpellListMemorizationEditor.this._spellsPerLevel[i]) : "-/-";
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] > SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(200, 100, 0));
            }
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] < SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(120, 35, 220));
            }
            if (SpellListMemorizationEditor.this._remainingPerLevel[i] == SpellListMemorizationEditor.this._spellsPerLevel[i]) {
                SpellListMemorizationEditor.this._textSpellsPerLevel[i].setForeground(new Color(0, 0, 0));
            }
            SpellListMemorizationEditor.this._textSpellsPerLevel[i].setText(value);

            SpellListMemorizationEditor.this.notifyListener("Unready");
        }
    }

    /**
     * Fires only when a listener is set. The repaints happen either way.
     */
    private void notifyListener(String command) {
        if (this._listener != null) this._listener.actionPerformed(new ActionEvent(this, 0, command));
        this._prepared.repaint();
        this._spellsPerLevelArea.repaint();
    }

    /**
     * Returns the prepared spells, not the unprepared table's contents.
     */
    public ArrayList<GenericSpell> accessSpellsKnown() {
        return this._tablePrepared.accessSpellAsList();
    }

    public GenericSpellTable accessSpellsKnownTable() {
        return this._tableKnown;
    }

    public GenericSpellTable accessSpellsPreparedTable() {
        return this._tablePrepared;
    }

    /**
     * Wraps the prepared table's current spells in a new SpellUniverse, so later edits to the
     * table do not change an earlier result.
     */
    public SpellUniverse accessPreparedUniverse() {
        return new SpellUniverse(this._tablePrepared.accessSpells());
    }

    public ArrayList<GenericSpell> accessSpellsChosen() {
        ArrayList chosen = new ArrayList();
        for (int i = 0; i < this._tablePrepared.accessSpells().length; i++) {
            chosen.add(this._tablePrepared.accessSpells()[i]);
        }
        return chosen;
    }

    public int countSpellsPrepared() {
        // Asks for levels 1 to 9, which leaves level-0 spells out of the count.
        return accessPreparedUniverse().spawnForLevels(1, 9).accessFlattenedSpells().length;
    }

    public int countCantripsKnown() {
        return 0;
    }
}
