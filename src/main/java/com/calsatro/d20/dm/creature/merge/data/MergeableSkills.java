/*
 * Lists a creature's skills in a two-column table of current bonus and name, and merges two skill
 * sets by name, keeping the entry with more ranks. peekData records the target creature, and the
 * row model uses it to compute each bonus, so the table shows values for that creature. A double
 * click on a row asks the app to roll the selected skill for the target.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Skills;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableColumn;

import org.apache.logging.log4j.Logger;

final
class MergeableSkills
extends MergeableTable<CreatureTemplate_Skills, GenericSkill> {

	private static final Logger lg = LoggingManager.getLogger(MergeableSkills.class);
	private AbstractCreatureInPlay _creature;
	private CreatureTemplate _template;
	private ArrayList<GenericSkill> _skillList;
	/**
	 * Created by buildTableModel; double clicks read the selected row from it.
	 */
	private SkillTableModel _skillTableModel;

	@Override
	public String peekTitle() {
		return "Skills";
	}

	@Override
	protected void recognizeTableDoubleClick() {
		int line = super.getSelected();
		GenericSkill skill = this._skillTableModel.accessRow(line);
		Rules.getInstance().getAbstractApp().recognizeSkillRoll(super.peekTarget(), skill);
	}

	@Override
	protected ArrayList<GenericSkill> buildListForTable(CreatureTemplate_Skills data) {
		// The skill array is copied into a growable list for the table.
		this._skillList = new ArrayList<>(Arrays.asList(data.getSkills()));
		return this._skillList;
	}

	@Override
	protected AbstractTableModelBackedByList<GenericSkill> buildTableModel() {
		this._skillTableModel = new SkillTableModel();
		return this._skillTableModel;
	}

	@Override
	final CreatureTemplate_Skills peekData(CreatureTemplate template) {
		this._creature = super.peekTarget();
		this._template = template;

		return template.getSkills();
	}

	@Override
	final void pokeData(CreatureTemplate template, CreatureTemplate_Skills data) {
		template.setSkills(data);
	}

	@Override
	final MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	final CreatureTemplate_Skills merge(CreatureTemplate_Skills incoming, CreatureTemplate_Skills existing) {
		// Keyed by skill name; if existing holds two skills with the same name, the later one
		// wins.
		Map<String, GenericSkill> skills = new HashMap<>();

		for (GenericSkill skill : existing.getSkills())
			skills.put(skill.getName(), skill);

		for (GenericSkill incomingSkill: incoming.getSkills()){
			String skillName = incomingSkill.getName();

			GenericSkill existingSkill = skills.get(skillName);
			// Incoming replaces a skill only when it has strictly more ranks; ties keep the
			// existing skill. Example: existing Climb 2 and Swim 4 with incoming Climb 5, Swim 4
			// and Jump 1 give Climb 5 from incoming, Jump 1, and Swim 4 from existing.
			if (null == existingSkill || incomingSkill.getRanks() > existingSkill.getRanks())
				skills.put(skillName, incomingSkill);
		}

		ArrayList<String> keys = new ArrayList<>(skills.keySet());
		// Names sort in natural String order, which is case-sensitive, so the merged array is
		// alphabetical whatever the input order.
		Collections.sort(keys);
		lg.debug("Sorted keys: " + ObjectLibrary.formatList(keys, ", "));

		int numMergedSkills = keys.size();
		ArrayList<GenericSkill> sortedSkills = new ArrayList<>(numMergedSkills);
		for (String key: keys)
			sortedSkills.add(skills.get(key));

		CreatureTemplate_Skills merged = new CreatureTemplate_Skills();
		merged.setSkills(sortedSkills.toArray(new GenericSkill[numMergedSkills]));

		return merged;
	}

	@Override
	protected void recognizeTableDoubleClick(MultiSortTable table) {
		
	}

	@Override
	protected void initializeTable(MultiSortTable table) {
		TableColumn column = table.getColumnModel().getColumn(0);

		// Caps the Mod column at 32 pixels.
		column.setMaxWidth(32);
	}

	private
	class SkillTableModel
	extends MergeableTable.MergeableTableModel<GenericSkill>
	implements Col {

		@Override
		public Object resolveValue(GenericSkill row, int column) {
			switch (column) {
			case MOD:
				return D20LF.Frmt.plusMinus(row.getCurrentBonus(MergeableSkills.this._creature));
			case NAME:
				return row.getName();
			default:
				return "?";
			}
		}

		@Override
		public String[] declareColumns() {
			return new String[] { "Mod", "Skill Name" };
		}
	}

	private interface Col {
		int MOD = 0;
		int NAME = 1;
	}

}
