/*
 * Builds the skill check card for one creature. assignMini sets the actor and fills the combo with
 * the creature's skills sorted by name. assignModifiers builds the options view from the memory
 * saved for that creature. commit saves the options first and then either installs a map
 * instrument to pick a target or passes the declared skill straight to the app.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.creature.skill.SkillOptionsMemory;
import com.calsatro.d20.common.creature.view.skill.declare.SkillOptionsMemoryView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetAction;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The card on which a creature declares a skill check: which skill and the options of the check.
 * A targeted check is aimed on the map first; any other is resolved at once. The options are
 * remembered for the creature.
 */
public class DeclareSkillsCard extends ActionCard {

	private final AbstractApp _app;

	/**
	 * Null until assignMini, and refreshCard does nothing while it is null.
	 */
	private AbstractCreatureInPlay _actor;

	private final CardRow_Actor _rowActor;

	private final JComboBox<GenericSkill> _comboSkills;

	/**
	 * Null until assignModifiers, in which case commit falls back to a default memory.
	 */
	private SkillOptionsMemoryView _viewOptions;

	private final JComponent _areaOptions;

	public DeclareSkillsCard(AbstractApp app) {
		_app = app;
		_rowActor = new CardRow_Actor(app);
		_comboSkills = D20LF.Spcl.combo();
		_comboSkills.setFont(D20LF.F.common(22.0F));
		_areaOptions = LAF.Area.clear();
	}

	/**
	 * The creature that acts, and its skills by name.
	 */
	public void assignMini(AbstractCreatureInPlay actor) {
		_actor = actor;
		_rowActor.assignActor(new CreatureReference(actor, _app));
		refreshCard();
	}

	/**
	 * The options remembered for the creature.
	 */
	public void assignModifiers(AbstractCreatureInPlay actor) {
		_viewOptions = new SkillOptionsMemoryView(_app, SkillOptionsMemoryView.loadMemory(actor.getUIN()));
		// Replaces any earlier options view, so calling this again for another creature leaves
		// only one view in the area.
		_areaOptions.removeAll();
		_areaOptions.add(_viewOptions, BorderLayout.CENTER);
		_areaOptions.validate();
		_areaOptions.repaint();
	}

	@Override
	public String defineTitle() {
		return "Declare Skill";
	}

	@Override
	public void refreshCard() {
		if (null == _actor)
			return;
		// The combo is cleared before the skills are checked, so an actor with no skill array ends
		// up with an empty combo.
		_comboSkills.removeAllItems();
		GenericSkill[] skills = _actor.getTemplate().getSkills().getSkills();
		if (null == skills)
			return;
		// Sorts a clone, so the template's own array keeps its order. The sort ignores case,
		// giving "bluff", "Climb", "diplomacy".
		GenericSkill[] sorted = skills.clone();
		Arrays.sort(sorted, Comparator.comparing(GenericSkill::getName, String.CASE_INSENSITIVE_ORDER));
		for (GenericSkill skill : sorted)
			_comboSkills.addItem(skill);
	}

	@Override
	protected JComponent buildCenter() {
		JComponent area = LAF.Area.clear(0, 4);
		area.add(buildTitledArea("Actor", _rowActor), BorderLayout.NORTH);
		JComponent areaCenter = LAF.Area.clear(0, 4);
		areaCenter.add(buildTitledArea("Skill", _comboSkills), BorderLayout.NORTH);
		areaCenter.add(_areaOptions, BorderLayout.CENTER);
		area.add(areaCenter, BorderLayout.CENTER);
		return area;
	}

	@Override
	protected JComponent declareComponentToRequestFocus() {
		return _comboSkills;
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK(), buildCancel() };
	}

	@Override
	protected void commit() throws UserVisibleException {
		// The selection is null when the combo is empty, which the check below turns into a
		// message for the user.
		GenericSkill skill = (GenericSkill) _comboSkills.getSelectedItem();
		if (null == skill)
			throw new UserVisibleException("Choose a skill.");

		SkillOptionsMemory options = null != _viewOptions ? _viewOptions.buildMemory() : new SkillOptionsMemory();
		// The options are saved before the action is declared, so they are remembered even when no
		// target is then chosen on the map.
		SkillOptionsMemoryView.saveMemory(_actor.getUIN(), options);

		DeclaredCreatureSkill declared = new DeclaredCreatureSkill(skill, 0, _actor, options);
		// A targeted check waits for a target picked on the map. Any other check goes to the app
		// at once through recognizeAction.
		if (options.isTargeted())
			_app.accessMapConsoleView().assignInstrument(new MapInstrument_TargetAction(_app, new DeclaredCreatureAction[] { declared }));
		else
			_app.recognizeAction(declared);
	}
}
