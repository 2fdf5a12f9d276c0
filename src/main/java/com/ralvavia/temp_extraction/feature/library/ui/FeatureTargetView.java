/*
 * Swing panel that lets the user pick the creatures a feature in progress will affect, either by
 * clicking creatures on the map or by placing area templates. The chosen creatures are kept in a
 * set and shown as removable rows in a scrolling list. runSelection registers the view as a target
 * listener and arms a map instrument, and the map then calls recognizeDeclareTarget or
 * recognizeTemplatePlaced to update the set and the rows. In template mode the content, including
 * the template combo, must be built before runSelection, because arming a placement reads the
 * combo and the count labels. commit writes the placed templates back to the feature, applies the
 * caster rules again and releases the listener and the instrument.
 */
package com.ralvavia.temp_extraction.feature.library.ui;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.decision.DecisionLAF;
import com.calsatro.d20.common.decision.DemandCreatureAction;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetCell;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.common.target.DeclareTargetListener;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.sengent.common.ObjectLibrary;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.ScrollPaneConstants;

public class FeatureTargetView
        extends D20AbstractMVC
        implements DeclareTargetListener {
    private final AbstractApp _app;

    /**
     * A set, so a creature reached twice, by two templates or two clicks, is listed once; its
     * iteration order is unspecified.
     */
    private Set<AbstractCreatureInPlay> _targets;
    /**
     * Templates placed during this selection, keyed by the id runTemplate gave them; placing the
     * same id again replaces its entry.
     */
    private Map<String, MapTemplate> templatesPlaced;
    /**
     * Private deep copy of the feature's template counts, decreased as templates are placed, so
     * the feature's own holder keeps the totals.
     */
    private MapTemplateDataHolder templatesPool;
    private MapTemplate currentOrigin;
    /**
     * Ids issued by runTemplate; only placements carrying one of these are handled. It stays null
     * when the feature uses no templates.
     */
    private Set<String> currentIdPool;
    private JLabel labelCurrentCount;
    private JLabel labelTotalCount;

    private JComponent _contentTargets;
    private JComboBox<Object> templatesCombo;
    private MapInstrument_Default _instrument;
    private TemplateMode_Abstract mode;
    private FeatureBehaviorInProgress _inProgress;
    /**
     * Templates the feature already held when the selection began; commit deletes them from the
     * map once the new ones are stored.
     */
    private List<MapTemplate> previous;


    public FeatureTargetView(final AbstractApp app, final FeatureBehaviorInProgress inProgress, final List<AbstractCreatureInPlay> targets) {
        _app = app;
        _inProgress = inProgress;
        // Copying into a set leaves the caller's list untouched and drops duplicates.
        _targets = new HashSet<>(targets);
        // The caster rules apply here only when there are initial targets; commit applies them
        // again in every case.
        if (!_targets.isEmpty()) {
            for (FeatureEffect effect : inProgress.getBehavior().getFeatureEffects()) {
                if (effect.isTargetCaster()) {
                    _targets.add(app.accessCreature(inProgress.getCasterUIN()));
                }
                if (effect.isExcludeCaster()) {
                    _targets.remove(app.accessCreature(inProgress.getCasterUIN()));
                }
            }
        }
        initMpTemplate();
    }

    private void initMpTemplate() {
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            initTemplateData();
        }
    }

    private void initTemplateData() {
        previous = new ArrayList<>(_inProgress.getTemplates());
        currentIdPool = new HashSet<>();
        templatesPlaced = new HashMap<>();
        // Cloning through serialization gives independent counts, so decreasing them never changes
        // the feature's definition; the clear button calls this method again to restore the full
        // counts.
        templatesPool = ObjectLibrary.deepCloneUsingSerialization(_inProgress.getBehavior().getFeatureUsage().getTemplateDataHolder());
    }

    public void assignInstrument(MapInstrument_Default _instrument) {
        _app.accessMapConsoleView().assignInstrument(_instrument);
    }


    public void runSelection() {
        // Starting over discards the targets and impact data of any earlier run before the
        // listener is attached.
        this._inProgress.clearTargets();
        this._inProgress.getImpactDataMap().clear();
        _app.accessBroadcaster_DeclareTarget().addListener(this);
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            // Resets counts, issued ids and placed templates, so each run begins with full uses.
            initMpTemplate();
            initMapTemplateInstrument();
            runTemplate();
        } else {
            // Features without templates use a cell-targeting instrument, whose declarations
            // arrive in recognizeDeclareTarget.
            _instrument = new MapInstrument_TargetCell(_app.accessMapView());
            _app.accessMapConsoleView().assignInstrument(_instrument);
        }
    }

    private void initMapTemplateInstrument() {
        _instrument = new MapInstrument_Template(_app, _app.getTemplateCommands());
        ((MapInstrument_Template) _instrument).setSilentPlacing(true);
        _app.accessMapConsoleView().assignInstrument(_instrument);
    }

    @Override
    public void recognizeDeclareTarget(final Target_Abstract target) {
        if (!_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            // Outside template mode only creature targets are expected, so the cast assumes a
            // Target_CreatureInPlay; clicking a creature that is already listed changes nothing.
            final Target_CreatureInPlay _target = (Target_CreatureInPlay) target;
            final AbstractCreatureInPlay ctr = _target.accessTarget();
            if (!_targets.contains(ctr)) {
                _targets.add(ctr);
                TargetContent content = new TargetContent(ctr);
                _contentTargets.add(content);
                final JComponent view = getView();
                view.validate();
                view.repaint();
            }
        }
    }

    @Override
    public void recognizeTemplatePlaced(MapTemplate template) {
        // Null when the feature has no templates, because only initTemplateData creates the id
        // pool.
        if (currentIdPool == null) {
            return;
        }
        // Placements with unknown ids, such as templates this view did not arm, are ignored.
        if (currentIdPool.contains(template.getId())) {
            // Only the first placement of an id uses up a charge; moving a template already placed
            // leaves the count alone. For example, with 2 left, placing id A drops the count to 1,
            // and dragging A again keeps it at 1.
            if (!templatesPlaced.containsKey(template.getId())) {
                templatesPool.decreaseCountFor(currentOrigin);
            }
            // Targets are rebuilt from scratch so that creatures no longer under a moved template
            // drop out. This also drops rows the user removed and the caster added by the
            // constructor, which commit adds back.
            clearTargets();
            templatesPlaced.put(template.getId(), template);
            // recollect the targets under every placed template
            for (MapTemplate existing : templatesPlaced.values()) {
                List<AbstractCreatureInPlay> justTargetted =
                        FeatureMapTemplateCalculator.
                                findTargetedCreaturesUnderTemplate(existing, _app);
                _targets.addAll(justTargetted);
            }

            // The panel was emptied by clearTargets, so refilling it here adds no duplicate rows.
            fillTargetsPanel(_targets);

            // Arms the next placement with a fresh id, or arms nothing if the selected template
            // has no uses left.
            runTemplate();
            final JComponent view = getView();
            view.validate();
            view.repaint();
        }
    }

    /**
     * Appends rows without clearing first, so callers clear the panel beforehand to avoid
     * duplicate rows.
     */
    private void fillTargetsPanel(Collection<AbstractCreatureInPlay> targets) {
        for (AbstractCreatureInPlay creatureInPlay : targets) {
            TargetContent content = new TargetContent(creatureInPlay);
            _contentTargets.add(content);
        }
    }

    protected JComponent buildContent_Initial() {
        // One column with 2-pixel vertical gaps, so the rows stack one per target.
        _contentTargets = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
        _contentTargets.setBorder(D20LF.Brdr.padded(4));

        fillTargetsPanel(_targets);

        final JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(_contentTargets), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sPane.setBorder(D20LF.Brdr.outlineAlpha());
        sPane.setCursor(new Cursor(Cursor.HAND_CURSOR));

        final JPanel area = LAF.Area.Background.one();
        area.add(sPane, BorderLayout.CENTER);
        // The template combo and counters appear only for template features.
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            area.add(buildMapTemplateCombo(), BorderLayout.SOUTH);
        }
        return area;
    }

    protected JComponent buildMapTemplateCombo() {
        JButton clear = LAF.Button.cancel(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes every template placed in this round from the map, then resets counts,
                // ids and placed templates, so the user starts the template choice over.
                for (String key : templatesPlaced.keySet()) {
                    ((MapInstrument_Template) _instrument).accessCommands().deleteTemplate(key);
                }
                clearTargets();
                // The old instrument is dismissed before a new one is created and armed with full
                // counts.
                dismissInstrument();
                initTemplateData();
                updateCurrentLabel();
                initMapTemplateInstrument();
                runTemplate();
            }
        });
        labelCurrentCount = D20LF.L.labelCommon("");
        labelTotalCount = D20LF.L.labelCommon("");
        // The items come from the cloned pool, and changing the selection re-arms placement with
        // the newly chosen template.
        templatesCombo = D20LF.Spcl.combo(templatesPool.getAllTemplates().toArray());
        currentOrigin = (MapTemplate) templatesCombo.getSelectedItem();
        templatesCombo.addActionListener(e -> runTemplate());
        updateCurrentLabel();
        PanelFactory.fixWidth(templatesCombo, 200);
        JPanel line = LAF.Area.clear();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        line.setLayout(flowLayout);
        line.add(labelCurrentCount);
        line.add(labelTotalCount);
        line.add(templatesCombo);
        line.add(clear);
        return line;
    }

    private void runTemplate() {
        currentOrigin = (MapTemplate) templatesCombo.getSelectedItem();
        int count = templatesPool.findCountFor(currentOrigin);
        labelCurrentCount.setText(String.valueOf(count));
        // The labels read remaining over total, with the total taken from the feature's uncloned
        // holder; for example "1" and "/ 3" after two of three templates are placed.
        labelTotalCount.setText("/ " + _inProgress.getBehavior().getFeatureUsage().getTemplateDataHolder().findCountFor(currentOrigin));
        if (count > 0) {
            // Placing a clone keeps the combo's template unchanged, which matters because box
            // modes scale the width and vector of the template being placed.
            MapTemplate toPlace = ObjectLibrary.deepCloneUsingSerialization(currentOrigin);
            // a fresh id lets the placement be recognized as one of ours
            String id = UUID.randomUUID().toString();
            toPlace.setId(id);
            currentIdPool.add(toPlace.getId());
            assignTemplateMode(toPlace);
        }
    }

    /**
     * Shows the remaining count for the selected template and returns it.
     */
    private int updateCurrentLabel() {
        int count = (templatesPool.findCountFor((MapTemplate) templatesCombo.getSelectedItem()));
        labelCurrentCount.setText(String.valueOf(count));
        return count;
    }

    /**
     * Unregisters the listener and dismisses the instrument without writing anything back to the
     * feature.
     */
    public void cleanup() {
        _app.accessBroadcaster_DeclareTarget().removeListener(this);
        _app.accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }

    public List<AbstractCreatureInPlay> accessTargets() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(_targets);
    }

    /**
     * Empties both the set and the rows but does not revalidate; callers repaint the view
     * themselves.
     */
    public void clearTargets() {
        _targets.clear();
        _contentTargets.removeAll();
    }

    public boolean isEmpty() {
        return _targets.isEmpty();
    }

    public void commit() {
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            // Stores this round's placements on the feature before removing from the map the
            // templates it held earlier.
            _inProgress.setTemplates(new ArrayList<>(templatesPlaced.values()));
            for (MapTemplate template : previous) {
                ((MapInstrument_Template) _instrument).accessCommands().deleteTemplate(template);
            }
            previous.clear();
        }

        // The caster rules run again because template recollection or row removal may have dropped
        // or added the caster since construction.
        for (FeatureEffect effect : _inProgress.getBehavior().getFeatureEffects()) {
            if (effect.isTargetCaster()) {
                _targets.add(_app.accessCreature(_inProgress.getCasterUIN()));
            }
            if (effect.isExcludeCaster()) {
                if (_targets.contains(_app.accessCreature(_inProgress.getCasterUIN()))) {
                    _targets.remove(_app.accessCreature(_inProgress.getCasterUIN()));
                }
            }
        }
        _app.accessBroadcaster_DeclareTarget().removeListener(this);
        dismissInstrument();
    }

    private void dismissInstrument() {
        _app.accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }

    private void assignTemplateMode(MapTemplate template) {
        int scale = Rules.getInstance().getAbstractApp().accessMapView().getGridScale();
        if (MapTemplate.Modes.BURST == template.getMode()) {
            mode = new TemplateMode_Burst((MapInstrument_Template) _instrument, template);
        } else if (MapTemplate.Modes.BOX == template.getMode() || MapTemplate.Modes.SQUARE_BLAST == template.getMode() || MapTemplate.Modes.SQUARE_BURST == template.getMode()) {
            // Box-shaped modes have their width and vector multiplied by the grid scale; for
            // example, width 2 on a scale of 5 becomes 10. Burst, line and cone templates are
            // passed on unscaled.
            template.setWidth(template.getWidth() * scale);
            template.setVector(template.getVector().x * scale, template.getVector().y * scale);
            mode = new TemplateMode_Box((MapInstrument_Template) _instrument, template);
        } else if (MapTemplate.Modes.LINE == template.getMode()) {
            mode = new TemplateMode_Line((MapInstrument_Template) _instrument, template);
        } else if (MapTemplate.Modes.CONE == template.getMode()) {
            mode = new TemplateMode_Cone((MapInstrument_Template) _instrument, template);
        }
        ((MapInstrument_Template) _instrument).assignMode(mode);
    }

    /**
     * One row per target: a 32x32 status icon, the creature name and a small remove button.
     */
    private class TargetContent
            extends JPanel {
        private final AbstractCreatureInPlay _target;

        private TargetContent(final AbstractCreatureInPlay target) {
            _target = target;

            final CreatureStatusView statusView = new CreatureStatusView(_app, _target, false);
            statusView.setPreferredSize(new Dimension(32, 32));
            if (null != _target) {
                // Clicking the icon acts like a button that raises a demand action for this
                // creature.
                new ButtonMimicAdapter(statusView, new DemandCreatureAction(_app, _target));
                if (_app.showTooltips())
                    statusView.setToolTipText(_target.declareTooltip(_app));
            }

            final JLabel labelCtrName = D20LF.L.labelCommon(_target.getName(), SwingConstants.LEFT, 20);
            PanelFactory.fixWidth(labelCtrName, 10);
            if (_app.showTooltips())
                labelCtrName.setToolTipText(_target.declareTooltip(_app));

            setBackground(DecisionLAF.C.SUBTLE_BOX);
            setBorder(D20LF.Brdr.padded(2));
            setLayout(new BorderLayout(4, 0));
            add(statusView, BorderLayout.WEST);
            add(labelCtrName, BorderLayout.CENTER);
            add(LAF.Button.miniXInWrapper(new RemoveTargetAction()), BorderLayout.EAST);
        }

        private class RemoveTargetAction
                extends AbstractAction {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                // Drops the creature from the set and its row from the list; in template mode the
                // next placement recollects the targets and may list it again.
                _targets.remove(_target);
                _contentTargets.remove(TargetContent.this);
                final JComponent view = getView();
                view.validate();
                view.repaint();
            }
        }
    }

}
