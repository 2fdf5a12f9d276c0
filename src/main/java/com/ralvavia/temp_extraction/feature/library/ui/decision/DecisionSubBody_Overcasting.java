/*
 * Lets the user cast a feature at a different level and cost, or skip debiting its cost. The
 * constructor records the starting level and cost as baselines. The Settings panel edits level and
 * cost with tumblers, and colours the fields by comparing them with those baselines and with the
 * remaining count found by findCharges. commit writes the chosen values onto the feature and marks
 * every effect for recalculation. The collapsed label summarizes the result, with asterisks and
 * colours marking changes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DecisionSubBody_Overcasting extends DecisionVCSubBody {
    private Settings settings;
    /**
     * originalLevel and originalCost are fixed in the constructor and used as baselines for the
     * markers. currentLevel holds the remaining count last found by findCharges, not a level.
     */
    private int originalCost, originalLevel, currentLevel;


    public DecisionSubBody_Overcasting(DecisionVC_AbstractApplyFeature accessDecision) {
        super(accessDecision, accessDecision);
        // A pool with an overwritten casting level supplies the baseline level. Otherwise the
        // feature's own level does.
        if (accessFeatureInProgress().getSourcePool() != null && accessFeatureInProgress().getSourcePool().isCastingLevelOverwritten()) {
            originalLevel = accessFeatureInProgress().getSourcePool().getCastAsLevel();
        } else
            originalLevel =accessFeatureInProgress().getBehavior().getFeature().getLevel();
        // Read before any edit, so it reflects the pool's or the feature's cost as it was when the
        // panel opened.
        originalCost = getFeatureCost();
    }

    public static Dimension defineSize() {
        return new Dimension(280, 200);
    }

    public FeatureBehaviorInProgress accessFeatureInProgress() {
        return ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress();
    }

    @Override
    protected String defineTitle() {
        return "Cast as";
    }

    @Override
    public JComponent provideContent() {
        // Expanding is turned off and the sibling sub-bodies are committed before this panel
        // shows. commit turns expanding back on.
        accessParent().setExpandEnabled(false);
        accessParent().commitChilds();
        return super.provideContent();
    }

    @Override
    protected JComponent buildSubBody() {
        settings = new Settings(this.accessFeatureInProgress());
        return settings;
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {

        // Overcasting is flagged on the spell data before the feature's cost and level are
        // overwritten.
        accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().setOvercasting(true);
        accessFeatureInProgress().getBehavior().getFeature().setCost(settings.getCost());
        // The level is narrowed to a byte. The level tumbler keeps values between 1 and 126, which
        // fits.
        accessFeatureInProgress().getBehavior().getFeature().setLevel((byte)settings.getLevel());
        accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().setSkipCostDebiting(settings.getSkipDebiting());

        // every effect has to be recalculated with the new level and cost
        for (FeatureEffectInProgress feig : accessFeatureInProgress().getEffectInProgresses()) {
            feig.getEffect().setTotalRecalculationRequired(true);
            feig.getEffect().setResolved(false);
        }

        // The parent is told first so the change is stored, then refreshed, then allowed to expand
        // again.
        accessParent().changed(accessFeatureInProgress().getBehavior()); //signal parent to store this update
        accessParent().update();
        accessParent().setExpandEnabled(true);
    }

    public DecisionVC_ParentApplyFeature accessParent() {
        return ((DecisionVC_ParentApplyFeature) accessDecision());
    }

    @Override
    protected JComponent accessCollapsedView() {
        boolean notice = false, warn = false;
        // Remaining counts are looked up for the baseline level, not the chosen one, so the cost
        // check below measures against charges at the original level.
        findCharges(originalLevel);

        StringBuilder description = new StringBuilder();
        description.append("Level: ");
        int level = accessFeatureInProgress().getBehavior().getFeature().getLevel();
        description.append(level);
        // One asterisk marks a changed level, which also turns the label red.
        if(level != originalLevel){
            description.append("*");
            warn=true;
        }

        description.append(", Cost: ");
        if(!accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting()) {
            int cost = getFeatureCost();
            description.append(cost);
            // A changed cost gets one asterisk and a green label. If it also exceeds the remaining
            // count, it gets a second asterisk and turns red. For example, with an original cost
            // of 2, a cost of 3 and 2 remaining, the label reads "Cost: 3**" in red.
            if(cost != originalCost){
                description.append("*");
                notice = true;
                if(cost>currentLevel){
                    description.append("*");
                    warn=true;
                }
            }
        }
        else
            description.append("skipped");

        final JComponent label = D20LF.L.labelCommon(description.toString(), SwingConstants.LEFT, 16);
        // Red beats green, so a level change shows red even when the cost is unchanged.
        if (warn) {
            label.setBackground(Color.RED);
            label.setForeground(Color.WHITE);
            label.setOpaque(true);
        } else if (notice) {
            label.setBackground(D20LF.C.DARK_GREEN);
            label.setForeground(Color.WHITE);
            label.setOpaque(true);
        } else {
            label.setBackground(Color.WHITE);
            label.setForeground(Color.BLACK);
            label.setOpaque(false);
        }
        return label;
    }

    /**
     * With a source pool, the pool's remaining charges are used, whatever the level. Without one,
     * the count of spells remaining at that level is taken from the caster's spellcasting.
     */
    private void findCharges(int level){
        if(accessFeatureInProgress().getSourcePool()!=null)
            currentLevel =accessFeatureInProgress().getSourcePool().getRemainingCharges();
        else {
            byte max_level = 9;
            try{
                // The maximum spell level comes from the rules, and falls back to 9 if the lookup
                // fails for any reason.
                max_level = (byte)(Byte)Rules.getInstance().getFieldValue("Rules.Spell.MAX_SPELL_LEVEL");
            } catch (Exception e){
                max_level=9;
            }

            // A level above the maximum, or a caster with no spellcasting, counts as nothing
            // remaining.
            if (level <= max_level) {
                if (accessSpellcasting(accessFeatureInProgress()) == null)
                    currentLevel = 0;
                else
                    currentLevel = accessSpellcasting(accessFeatureInProgress()).countSpellsRemaining((byte) level);
            } else
                currentLevel=0;
        }
    }

    private int getFeatureCost(){
        // A pool decides the cost of the feature when there is one. Without one, the feature's
        // stored cost is used.
        return accessFeatureInProgress().getSourcePool()!=null?accessFeatureInProgress().getSourcePool().findCost(accessFeatureInProgress().getBehavior().getFeature()).intValue():
                accessFeatureInProgress().getBehavior().getFeature().getCost();
    }


    public CreatureCapability_SpellCaster accessSpellcasting(final FeatureBehaviorInProgress inProgress) {
        final AbstractCreatureInPlay caster =
                accessParent().accessApp().accessCreature(inProgress.getCasterUIN());
        // An unknown caster UIN yields null, which findCharges treats as zero remaining.
        if (caster == null)
            return null;

        // Transient references are restored before the template's classes and casting are read.
        caster.getTemplate().restoreTransientReferences(accessParent().accessApp());
        String spellcastingClassName = inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().getSpellcastingClassName();
        // A missing class name, the name "Freeform", or a class the caster does not have all fall
        // back to freeform casting.
        if (null == spellcastingClassName || "Freeform".equals(spellcastingClassName)) {
            return caster.getTemplate().getFreeformCasting();
        } else if (null == caster.getTemplate().getClasses().accessClass(spellcastingClassName)) {
            return caster.getTemplate().getFreeformCasting();
        }
        GenericCreatureClass creatureClass = caster.getTemplate().getClasses().accessClass(spellcastingClassName);
        return creatureClass.getSpellcasting();
    }

    /**
     * Holds the level field, the skip checkbox and the cost field, labelled in that order. commit
     * reads them back through the getters.
     */
    private class Settings extends JComponent {
        private String Level = "Level", Cost = "Cost", skipDebiting = "Skip debiting";
        private JTextField _textLevel, _textCost;
        private JCheckBox _skip;
        private FeatureBehaviorInProgress inProgress;

        public Settings(FeatureBehaviorInProgress inProgress) {
            this.inProgress = inProgress;
            buildContent();
        }

        public int getCost() {
            return Integer.valueOf(_textCost.getText());
        }

        public int getLevel() {
            return Integer.valueOf(_textLevel.getText());
        }

        public boolean getSkipDebiting() {
            return _skip.isSelected();
        }


        private void buildContent() {
            setLayout(new BorderLayout());

            add(buildContentBins(), BorderLayout.CENTER);
            PanelFactory.fixHeight(this, 150);

            updateView();
        }

        private JComponent buildContentBins() {
            String headers[] = new String[]{
                    Level,
                    skipDebiting,
                    Cost
            };
            _textLevel = D20LF.T.fieldNonNegInt(String.valueOf(inProgress.getBehavior().getFeature().getLevel()), 18);
            _textCost = D20LF.T.fieldAnyInt(String.valueOf(getFeatureCost()), 18);
            _textLevel.setForeground(D20LF.C.buttonFG());
            _textLevel.setBackground(D20LF.C.area());
            _textCost.setForeground(D20LF.C.buttonFG());
            _textCost.setBackground(D20LF.C.area());

            D20TextFieldWithTumbler level = new D20TextFieldWithTumbler(_textLevel, 1, getLevelListener());
            D20TextFieldWithTumbler cost = new D20TextFieldWithTumbler(_textCost, 1, getFeatureCostListener());

            _skip = D20LF.Bttn.skinCheckBox(new JCheckBox());
            // A pool that does not use charges forces skipping on and locks both the checkbox and
            // the cost field.
            if (inProgress.getSourcePool() != null && !PoolUsageTypes.isUsingCharges(inProgress.getSourcePool().getUsageType())) {
                _skip.setEnabled(false);
                _skip.setSelected(true);
                _textCost.setEnabled(false);
            }
            // The cost field is enabled only while skipping is unticked.
            _skip.addItemListener(e -> _textCost.setEnabled(!_skip.isSelected()));

            JComponent contents[] = new JComponent[]{
                    level,
                    _skip,
                    cost,
            };

            JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
            area.setBorder(D20LF.Brdr.padded(2));
            area.add(D20LF.Pnl.labeled(headers, contents), BorderLayout.CENTER);
            area.setPreferredSize(DecisionSubBody_Overcasting.defineSize());
            return area;
        }

        private D20TumblerListener getLevelListener() {
            return delta -> updateLevel(delta);
        }

        private void updateLevel(int delta) {
            // Text that does not parse counts as 0 before the delta is added.
            int current = 0;
            try {
                current = Integer.parseInt(_textLevel.getText());
            } catch (Exception e) {
            }
            current += delta;

            // Charges are looked up for the new level before it is clamped.
            findCharges(current);
            // A remaining count of -127 ticks the skip box.
            if(currentLevel==-127)
                _skip.setSelected(true);

            // Nothing remaining at that level shows red, and this branch skips the 1 to 126
            // clamping.
            if (currentLevel == 0) {
                _textLevel.setBackground(Color.RED);
                _textLevel.setForeground(Color.LIGHT_GRAY);
            } else if (current <= 0) {
                current = 1;
                _textLevel.setForeground(Color.LIGHT_GRAY);
                _textLevel.setBackground(D20LF.C.DARK_GREEN);
            } else if (current >= 126) {
                current = 126;
                if (current > originalCost) {
                    _textLevel.setForeground(Color.LIGHT_GRAY);
                    _textLevel.setBackground(D20LF.C.DARK_GREEN);
                } else {
                    _textLevel.setForeground(D20LF.C.buttonFG());
                    _textLevel.setBackground(D20LF.C.area());
                }
            } else if (current > originalLevel) {
                _textLevel.setForeground(Color.LIGHT_GRAY);
                _textLevel.setBackground(D20LF.C.DARK_GREEN);
            } else if (current < originalLevel) {
                _textLevel.setForeground(Color.LIGHT_GRAY);
                _textLevel.setBackground(D20LF.C.DARK_GREEN);
            } else if (current == originalLevel) {
                _textLevel.setForeground(D20LF.C.buttonFG());
                _textLevel.setBackground(D20LF.C.area());
            }
            _textLevel.setText(Integer.toString(current));
            // The cost field is recoloured against the count just found for the new level, without
            // changing its value.
            updateCost(0);
        }

        private D20TumblerListener getFeatureCostListener() {
            return delta -> updateCost(delta);
        }

        private void updateCost(int delta) {
            int current = 0;
            try {
                current = Integer.parseInt(_textCost.getText());
            } catch (Exception e) {
            }
            current += delta;

            // A cost above the baseline but below the remaining count is green. For example, with
            // a baseline of 2 and 5 remaining, a cost of 3 is green, 6 is red and 2 gets the
            // default colours.
            if (current > originalCost && current < currentLevel) {
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            } else if (current <= 0) {
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            } else if (current < originalCost) {
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            } else if (current > currentLevel) {
                _textCost.setBackground(Color.RED);
                _textCost.setForeground(Color.LIGHT_GRAY);
            } else if (current == originalCost) {
                _textCost.setForeground(D20LF.C.buttonFG());
                _textCost.setBackground(D20LF.C.area());
            }

            _textCost.setText(Integer.toString(current));
        }

        public void updateView() {
            // The fields are reset from the feature's current level and cost, so reopening the
            // panel shows the values last committed.
            _textLevel.setText(String.valueOf(inProgress.getBehavior().getFeature().getLevel()));
            _textCost.setText(String.valueOf(getFeatureCost()));
            this.validate();
            this.repaint();
        }

    }
}
