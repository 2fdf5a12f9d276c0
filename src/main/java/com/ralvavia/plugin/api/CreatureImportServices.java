/*
 * Extends the base plugin services with what creature importing needs; the plugin calls these
 * while turning files into creatures.
 */
package com.ralvavia.plugin.api;

import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.skill.SkillBinder;
import com.calsatro.d20.common.game.spell.SpellBinder;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;

/**
 * What the host offers a creature import plugin: file choice, the rules binders to resolve names
 * against, a dialog anchor and the image store.
 */
public interface CreatureImportServices extends PluginServices {

	/**
	 * Lets the user choose files of the plugin's file filter; an empty list when cancelled.
	 */
	List<File> chooseFiles(ImportCreaturePlugin plugin);

	CreatureClassBinder accessClasses();

	SkillBinder accessSkills();

	SpellBinder accessSpells();

	/**
	 * Overrides the base default, which returns null, with a Swing component to anchor dialogs on.
	 */
	JComponent accessAnchor();

	/**
	 * Where imported images are copied; call recognizeResourceRefresh on it after adding files.
	 */
	ImageImportService accessImageService();
}
