/*
 * Shows a creature's attacks as one text row per attack and merges two attack lists by name. Rows
 * come straight from the list, each with a tooltip from Content_Attacks, and the data is read from
 * and written to the template's attacks. When a target creature is bound, three buttons above the
 * rows start an attack, repeat the last attack or open a feature choice for that target.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ChooseFeature;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Common;
import com.calsatro.d20.common.creature.view.Content_Attacks;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final class MergeableAttacks extends MergeableBox<ArrayList<CreatureAttack>, CreatureAttack> {
	private static final Logger lg = LoggingManager.getLogger(MergeableAttacks.class);
	private AbstractCreatureInPlay creature = null;

	@Override
	protected List<CreatureAttack> buildRows(ArrayList<CreatureAttack> data) {
		return data;
	}

	@Override
	protected JComponent buildRow(CreatureAttack attack) {
		String txt = D20LF.Frmt.plusMinus(attack.getTotalToHitModifiers()).toString() + ' ' + attack.getName() + " (" + attack.formatDamageDescription() + ')';
		return buildValueRow(txt, attack);
	}

	@Override
	protected String formatValueTooltip(CreatureAttack attack) {
		return Content_Attacks.formatTooltip(peekApp(), attack);
	}

	@Override
	ArrayList<CreatureAttack> peekData(CreatureTemplate template) {
		return template.getAttacks();
	}

	@Override
	void pokeData(CreatureTemplate template, ArrayList<CreatureAttack> data) {
		template.setAttacks(data);
	}

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	/**
	 * Incoming attacks all come first, in their order, followed by existing attacks that no
	 * incoming attack absorbed. For example, incoming [Bite, Claw] and existing [Claw, Claw, Gore]
	 * give [Bite, Claw, Claw, Gore]: the first existing Claw is absorbed by the incoming Claw, and
	 * the second finds that Claw already used, so it is kept.
	 */
	@Override
	ArrayList<CreatureAttack> merge(ArrayList<CreatureAttack> incoming, ArrayList<CreatureAttack> existing) {
		int numIncoming = incoming.size();

		// Marks incoming attacks already matched, so each incoming attack absorbs at most one
		// same-named existing attack.
		boolean[] isHit = new boolean[numIncoming];
		ArrayList<CreatureAttack> toAdd = new ArrayList<CreatureAttack>();
		for (CreatureAttack existingAttack : existing) {
			String existingName = existingAttack.getName();
			boolean hit = false;
			for (int i = 0; i < numIncoming; i++) {
				CreatureAttack incomingAttack = incoming.get(i);
				if (isHit[i] == false && existingName.equals(incomingAttack.getName())) {
					lg.debug("Absorbing: " + incomingAttack + " at index: " + i);
					isHit[i] = true;
					hit = true;
					break;
				}
			}
			if (hit == false)
				toAdd.add(existingAttack);
		}

		// A new list is built, so neither input list is changed by the merge.
		ArrayList<CreatureAttack> mergedAttacks = new ArrayList<CreatureAttack>(incoming);
		mergedAttacks.addAll(toAdd);

		return mergedAttacks;
	}

	@Override
	public String peekTitle() {
		return "Attacks";
	}

	@Override
	protected JComponent buildPreRowContent() {
		// With no target there is nothing for the buttons to act on, so only the rows are shown.
		if (hasTarget() == false)
			return null;

		// Because the row count is non-zero, GridLayout ignores the column count and lays the
		// three buttons out in one row of three equal cells.
		JComponent area = LAF.Area.clear(new GridLayout(1, 2, 2, 0));
		area.add(LAF.Button.common(new AbstractAction("Choose Attack") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The app and target are read when the button is clicked, not when it is built.
				Menu_Creature_Common.CreatureTrigger_Attack.attack(peekApp(), peekTarget());
			}
		}));
		area.add(LAF.Button.common(new AbstractAction("Last Attack") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Menu_Creature_Common.CreatureTrigger_RepeatAttack.lastAttack(peekApp(), peekTarget());
			}
		}));
		area.add(LAF.Button.common(new AbstractAction("Use Ability") {
			@Override
			public void actionPerformed(ActionEvent e) {
				peekApp().demandDecision(new DecisionVC_ChooseFeature(peekApp(), peekTarget()));
			}
		}));

		return area;
	}

}
