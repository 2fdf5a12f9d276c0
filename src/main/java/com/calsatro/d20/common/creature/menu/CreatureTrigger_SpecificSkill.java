/*
 * A trigger for one named skill that accepts any number of targets. The constructor lifts the
 * target limit and sets the mnemonic from a character. assignSkill keeps the skill name, the
 * action text and an attached menu item in step, and trigger rolls the skill for each creature in
 * turn.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Rolls one chosen skill for each targeted creature; a creature without the skill rolls it
 * untrained. The skill can be changed after the menu is built.
 */
public class CreatureTrigger_SpecificSkill extends CreatureTrigger_Abstract {
	private String _skillName;

	private JMenuItem _menuItem;

	public CreatureTrigger_SpecificSkill(AbstractApp app, String skillName, KeyStroke hotkey, char accelerator) {
		super(skillName, hotkey, app);
		_skillName = skillName;
		overrideAccelerator(accelerator);
		assignMaxTargetsToCeiling();
	}

	/**
	 * The menu item showing this trigger, renamed along with the skill.
	 */
	public void attachMenuItem(JMenuItem menuItem) {
		_menuItem = menuItem;
	}

	public String accessSkill() {
		return _skillName;
	}

	public void assignSkill(String skillName) {
		_skillName = skillName;
		rename(skillName);
		// rename changes the shared action's name; the item's text is set as well, but only when
		// attachMenuItem was called beforehand.
		if (_menuItem != null)
			_menuItem.setText(skillName);
	}

	@Override
	protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
		AbstractApp app = accessApp();
		for (AbstractCreatureInPlay creature : targetedCreatures) {
			// The creature's own skill is used first, so its ranks count; otherwise a fresh skill
			// is spawned from the installed template.
			GenericSkill skill = creature.getTemplate().getSkills().getSkill(_skillName);
			if (skill == null) {
				GenericSkillTemplate template = app.accessBinder_Skill().accessSkill(_skillName);
				if (template == null)
					throw new IllegalStateException("No skill named " + _skillName);
				skill = template.spawn();
			}
			app.recognizeSkillRoll(creature, skill);
		}
	}
}
