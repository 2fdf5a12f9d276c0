/*
 * Deletes creatures in play named by UIN in a comma-separated list of numbers and ranges, then
 * logs how many were removed.
 */
package com.calsatro.d20.dm.command;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.command.CommandTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.menu.JudgeMenu_Creature_Main;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DMSnuffCreaturesCommand implements CommandTemplate {

	private final DM _dm;

	public DMSnuffCreaturesCommand(final DM dm) {
		this._dm = dm;
	}

	/**
	 * Example: "3,7-5,x" yields UINs 3, 5, 6 and 7, while "x" is logged and skipped. Tokens are
	 * not trimmed, so "1, 2" drops " 2". Repeated UINs add the creature twice.
	 */
	private List<AbstractCreatureInPlay> resolveTargets(final String PARAMS) {
		List<AbstractCreatureInPlay> targets = new ArrayList<AbstractCreatureInPlay>();
		StringTokenizer sToke = new StringTokenizer(PARAMS, ",");
		while (sToke.hasMoreTokens()) {
			String token = sToke.nextToken();
			if (token.indexOf(RANGE_DELIM) > -1)
				addTargetRange(targets, token);
			else {
				try {
					final long UIN = Long.parseLong(token);
					addTarget(targets, UIN);
				} catch (NumberFormatException nfe) {
					LoggingManager.warn(DMSnuffCreaturesCommand.class, "Ignoring bad token: " + token);
				}
			}
		}

		return targets;
	}

	/**
	 * Unknown UINs are logged and skipped, not added as null.
	 */
	private void addTarget(final List<AbstractCreatureInPlay> targets, final long UIN) {
		final CreatureInPlay cip = (CreatureInPlay) _dm.accessGameNative().accessCreatureByUIN(UIN);
		if (null != cip)
			targets.add(cip);
		else
			LoggingManager.warn(DMSnuffCreaturesCommand.class, "Could not find creature UIN = " + UIN);
	}

	private static final String RANGE_DELIM = "-";

	private void addTargetRange(final List<AbstractCreatureInPlay> targets, final String EXPRESSION) {
		StringTokenizer sToke = new StringTokenizer(EXPRESSION, RANGE_DELIM);
		try {
			// A missing end ("5-") or a leading minus ("-5", which tokenizes to "5" alone) is
			// caught below and the whole range is ignored.
			final long from = Long.parseLong(sToke.nextToken());
			final long to = Long.parseLong(sToke.nextToken());
			// Ranges may be written either way round, and both ends are inclusive.
			final long low = Math.min(from, to);
			final long high = Math.max(from, to);
			for (long UIN = low; UIN <= high; UIN++) {
				addTarget(targets, UIN);
			}
		} catch (RuntimeException re) {
			// covers NumberFormatException and NoSuchElementException
			LoggingManager.warn(DMSnuffCreaturesCommand.class, "Ignoring bad range expression: " + EXPRESSION);
		}
	}

	@Override
	public void execute(final String PARAMS) {
		List<AbstractCreatureInPlay> targets = resolveTargets(PARAMS);

		JudgeMenu_Creature_Main.deleteCreatures(targets, _dm);

		// The count is the list size, so duplicates count more than once and unknown UINs not at
		// all.
		_dm.addToGameLog(targets.size() + " Creature(s) snuffed.");
	}

	@Override
	public String getName() {
		return "snuff";
	}
}
