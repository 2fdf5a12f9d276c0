/*
 * Lets the user pick a feature's target creatures in a list view. demand loads the decision's
 * current targets into that view. When the feature usage is template-based, demand also puts a
 * fresh copy of the first template on the map tool, so creatures can be picked by area. commit
 * keeps only the creature targets, hands them back to the decision and dismisses the tool. discard
 * removes the placed template from the use and from the map. The collapsed view shows each target
 * as a pressable creature token.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.TargetedCreature;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.decision.game.TargetCreaturesView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.lf.panel.SlidingPanel;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

@Deprecated
public class DecisionSubBody_FeatureTargetSelector extends DecisionVCSubBody {
	public DecisionSubBody_FeatureTargetSelector(DecisionVC_UseFeature featureCast) {
		super(featureCast, featureCast);
	}

	@Override
	protected String defineTitle() {
		return "Select Targets";
	}

	/**
	 * The view is created in buildSubBody, so demand, commit and cleanup assume buildSubBody has
	 * already run.
	 */
	private TargetCreaturesView	_targets;
	/**
	 * Set only by useTemplate, and cleared from the map console by dissmissTemplateInstrument.
	 */
	private MapInstrument_Template _instrument;
	private MapTemplate _template;

	@Override
	protected JComponent buildSubBody() {
		DecisionVC_UseFeature decision = ((DecisionVC_UseFeature) accessDecision());
		_targets = new TargetCreaturesView(decision.accessApp());
		JComponent subBody = _targets.buildView();
		// The view's height is pinned at 150 pixels, whatever the number of targets.
		PanelFactory.fixHeight(subBody, 150);
		return subBody;
	}

	@Override
	public void demand() {
		DecisionVC_UseFeature decision = ((DecisionVC_UseFeature) accessDecision());
		// The view is cleared and initialized before redeclaring, so opening the panel again does
		// not duplicate targets.
		_targets.clearTargets();

		List<AbstractCreatureInPlay> targets = decision.accessTargets();
		GenericInitModel game = decision.accessApp().accessGame();

		_targets.initialize();
		for (int i = 0; i < targets.size(); i++)
			_targets.recognizeDeclareTarget(new Target_CreatureInPlay(targets.get(i).getUIN(), game));

        // The template tool is started after the list is filled, so the list starts from the
        // decision's existing targets.
        if (decision.getInProgress().getBehavior().getFeatureUsage().isTemplate())
            useTemplate();
	}

	@Override
	public void cleanup() {
		_targets.cleanup();
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		DecisionVC_UseFeature decision = ((DecisionVC_UseFeature) accessDecision());

		// Targets of other Target_Abstract kinds are dropped here, because the decision stores
		// only creatures.
		List<Target_Abstract> rawTargets = _targets.accessTargets();
		ArrayList<AbstractCreatureInPlay> targets = new ArrayList<>(rawTargets.size());
		for (Target_Abstract target : rawTargets)
			if (target instanceof Target_CreatureInPlay)
				targets.add(((Target_CreatureInPlay) target).accessTarget());

		decision.assignTargets(targets);
		// The collapsed view is rebuilt from the targets just assigned.
		updateCollapsedView();
        if (decision.getInProgress().getBehavior().getFeatureUsage().isTemplate())
            dissmissTemplateInstrument();
    }

	@Override
	public void discard() {
        // The template placed while choosing is dropped too, from the use and, by its id as
        // removeTemplateIfExist deletes a use's templates, from the map.
        if (accessParent().getInProgress().getBehavior().getFeatureUsage().isTemplate()) {
            accessParent().getInProgress().getTemplates().remove(_template);
            accessParent().accessApp().getTemplateCommands().deleteTemplate(_template.getId(), true);
        }
        dissmissTemplateInstrument();
		updateCollapsedView();
	}

	public DecisionVC_UseFeature accessParent() {
		return ((DecisionVC_UseFeature) accessDecision());
	}


    @Override
	protected JComponent accessCollapsedView() {
		DecisionVC_UseFeature decision = accessParent();

		List<AbstractCreatureInPlay> targets = decision.accessTargets();
		// With no targets, a single hint label stands in for the token row.
		if (targets.size() == 0) {
			JComponent label = D20LF.L.labelCommon("click to edit targets", SwingConstants.LEFT, 16);
			label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
			return label;
		}

		// The grid has one row and unlimited columns, so the tokens are laid out side by side with
		// a 2-pixel gap.
		JComponent areaTargets = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));

		for (int i = 0; i < targets.size(); i++) {
			try {
				// Gives each token the app, plus the press action from buildDemandAction, so
				// pressing a token acts on this sub-body.
				class Provy implements TargetedCreature.Provider {
					public AbstractApp peekApp() {
						return accessParent().accessApp();
					}

					public ActionListener buildPressAction() {
						return buildDemandAction();
					}
				}

				areaTargets.add(new TargetedCreature(targets.get(i), new Provy()));
			} catch (Exception e) {
				LoggingManager.severe(DecisionSubBody_FeatureTargetSelector.class,
						"Failed to add TargetedCreature for: " + targets.get(i), e);
			}
		}
		areaTargets.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
		// The row is wrapped in a sliding panel that moves 50 pixels per step, so a long list of
		// targets can be scrolled sideways.
		SlidingPanel adjustable = D20LF.Pnl.adjustable(PanelFactory.newHuggingPanelW(areaTargets));
		adjustable.setDeltaX(50);
		return adjustable;
	}

    /**
     * The game master places the usage's first template with the template tool; the creatures
     * under it are declared as targets, and the template is kept on the use.
     */
    private void useTemplate() {
        DecisionVC_UseFeature decision = accessParent();
        AbstractApp app = decision.accessApp();
        _instrument = new MapInstrument_Template(app, app.getTemplateCommands());
        // A copy with an id of its own, so that ending this use deletes only its own template.
        _template = ObjectLibrary.deepCloneUsingSerialization(
                decision.getInProgress().getBehavior().getFeatureUsage().getTemplateDataHolder().getAllTemplates().get(0));
        _template.setId(UUID.randomUUID().toString());
        decision.getInProgress().getTemplates().add(_template);
        // The map tool gets a mode that matches the template's shape before the user places it.
        assignTemplateMode(_template);
    }

    private void assignTemplateMode(MapTemplate template) {
        TemplateMode_Abstract mode = null;
        if (MapTemplate.Modes.BURST == template.getMode()) {
            mode = new TemplateMode_Burst(_instrument, template);
        } else if (MapTemplate.Modes.BOX == template.getMode() ||
                MapTemplate.Modes.SQUARE_BLAST == template.getMode() || MapTemplate.Modes.SQUARE_BURST == template.getMode()) {
            mode = new TemplateMode_Box(_instrument, template);
        } else if (MapTemplate.Modes.LINE == template.getMode()) {
            mode = new TemplateMode_Line(_instrument, template);
        } else if (MapTemplate.Modes.CONE == template.getMode()) {
            mode = new TemplateMode_Cone(_instrument, template);
        }
        // A mode outside the four branches reaches assignMode as null.
        _instrument.assignMode(mode);
    }

    private void dissmissTemplateInstrument() {
        accessParent().accessApp().accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }
}
