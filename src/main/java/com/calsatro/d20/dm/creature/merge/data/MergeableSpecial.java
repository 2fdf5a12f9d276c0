/*
 * Lists a creature's special abilities as rows and merges two ability sets by comparing each
 * ability's full description text. Rows become clickable only when a target is present, and a
 * click asks the app for a use-ability decision on that target. Merging keeps every existing
 * ability and then appends each incoming one that did not match an unused existing ability.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Abilities;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.logging.log4j.Logger;

final class MergeableSpecial extends MergeableBox<CreatureTemplate_Abilities, SpecialAbility> {
	private static final Logger lg = LoggingManager.getLogger(MergeableSpecial.class);

	@Override
	protected List<SpecialAbility> buildRows(CreatureTemplate_Abilities data) {

		final ArrayList<SpecialAbility> abilities = data.getAbilities();
		final int numAbilities = abilities.size();
		// A lone ability whose full description equals that of a freshly built default ability
		// counts as no content, so the box shows no rows.
		if(numAbilities==1) {
			final AbstractApp<?> app = peekApp();
			final SpecialAbility inert = new SpecialAbility("spontaneous ability");
			final String fullDescription = abilities.get(0).toFullDescription(app);
			if(fullDescription.equals(inert.toFullDescription(app))) {
				lg.debug("Screened out inert ability: "+fullDescription);
				return Collections.emptyList();
			}
		}

		return abilities;
	}

	@Override
	protected JComponent buildRow(final SpecialAbility rowData) {
		final JLabel row = buildValueRow(rowData.getName(), rowData);
		
		// The click handler reads the target's UIN, so it is attached only when hasTarget() is
		// true.
		if(hasTarget()) {
			new ButtonMimicAdapter(row, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					peekApp().demandDecision(DecisionVC_UseSpecialAbility.buildSpecialAbility(peekApp(), peekTarget().getUIN(), rowData));
				}
			});
		}

		return row;
	}

	@Override
	CreatureTemplate_Abilities peekData(CreatureTemplate template) {
		return template.getSpecialAbilities();
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureTemplate_Abilities data) {
		template.setSpecialAbilities(data);
	}

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	CreatureTemplate_Abilities merge(CreatureTemplate_Abilities incoming, CreatureTemplate_Abilities existing) {

		ArrayList<SpecialAbility> abilities = new ArrayList<SpecialAbility>(existing.getAbilities());
		final int numExisting = abilities.size();

		final AbstractApp<?> app = peekApp();
		List<String> existingDescriptions = new ArrayList<String>(numExisting);
		for(SpecialAbility existingAbility:abilities)
			existingDescriptions.add(existingAbility.toFullDescription(app));

		// Tracks which existing abilities are already matched, so each absorbs at most one
		// incoming duplicate; for example, existing [A] and incoming [A, A, B] give [A, A, B],
		// because the second A finds index 0 already taken.
		boolean[] isHit = new boolean[numExisting];

		ArrayList<SpecialAbility> abilitiesToAdd = new ArrayList<SpecialAbility>();
		for(SpecialAbility incomingAbility:incoming.getAbilities()) {
			String incomingDescription = incomingAbility.toFullDescription(app);
			boolean hit = false;
			for(int i=0;i<numExisting;i++) {
				String existingDescription = existingDescriptions.get(i);
				if(!isHit[i] && incomingDescription.equals(existingDescription)) {
					lg.debug("Absorbing: "+incomingDescription+" at index: "+i);
					isHit[i] = true;
					hit = true;
					break;
				}
			}
			if(!hit)
				abilitiesToAdd.add(incomingAbility);
		}
		// Existing abilities keep their order and come first, and unmatched incoming ones follow
		// in incoming order.
		abilities.addAll(abilitiesToAdd);

		CreatureTemplate_Abilities template = new CreatureTemplate_Abilities();
		template.setAbilities(abilities);
		return template;
	}

	@Override
	public String peekTitle() {
		return "Abilities";
	}
}
