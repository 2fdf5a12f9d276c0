/*
 * Game master version of the creature sheet. Every roll callback goes to the DM application
 * together with the original creature. The items tab is built on the working copy, so edits reach
 * the original only when OK calls commit. On OK the edited creature is either handed back to the
 * creature library console or marked as modified and sent out. Creature images are chosen from the
 * "CTR" listing of the resource service.
 */
package com.calsatro.d20.dm.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.AbstractCreatureView;
import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.Console_CreatureLibrary;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.res.server.RESEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * The game master's creature sheet. Rolls made from it are the game master's; on OK the edits are
 * written into the creature, which the players are sent, or, for a creature of the creature
 * library, stored back into the library.
 */
public class DMCreatureView extends AbstractCreatureView<DM> {

	/**
	 * Where the creature comes from, e.g. "Game", "Player" or the library's source; shown in the
	 * title.
	 */
	protected final String _source;

	public DMCreatureView(DM dm, CreatureInPlay creature, String source) {
		super(dm, creature);
		_source = source;
	}

	@Override
	public String getTitle() {
		// The source is appended in parentheses: a source of "Game" adds " (Game)" to the
		// inherited title.
		return super.getTitle() + " (" + _source + ")";
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		_app.recognizeAttack(attack);
	}

	@Override
	public void recognizeSkillRoll(GenericSkill skill) {
		// Rolls use the original creature, not the working copy, so edits that have not been
		// committed do not affect them.
		_app.recognizeSkillRoll(_creatureOriginal, skill);
	}

	/**
	 * A passive check is rolled like any other skill check.
	 */
	@Override
	public void recognizePassiveSkillRoll(GenericSkill skill) {
		_app.recognizeSkillRoll(_creatureOriginal, skill);
	}

	/**
	 * The game master decides the spell's use; the sheet closes.
	 */
	@Override
	public void recognizeSpellBeingCast(SpellBeingCast spell) {
		// The decision is queued with the application before the sheet's window is closed.
		_app.demandDecision(DecisionVC_UseSpecialAbility.buildSpellCast(_app, spell));
		parent.disposeWindow();
	}

	@Override
	public void recognizeSavingThrow(SavingThrow save) {
		// The saving throw goes to the listener that the application provides for this creature.
		_app.useAsSavingThrowListener(_creatureOriginal).recognizeSavingThrow(save);
	}

	@Override
	public void recognizeAbilityRoll(AbilityRoll roll) {
		_app.recognizeAbilityRoll(_creatureOriginal, roll);
	}

	/**
	 * Checks the sheet, then writes it into the creature. A library creature goes back to the
	 * library; a creature in play is marked changed and sent to the players.
	 */
	@Override
	public void recognizePressedOK() throws Exception {
		// verify runs first, so a failed check throws before anything is written into the
		// creature.
		verify();
		commit(_creatureOriginal);

		// A library creature is handed to the library console's commitEdit, and nothing is logged
		// or sent to the players.
		if (Console_CreatureLibrary.SOURCE.equals(_source)) {
			_app.accessMenu().accessLibrary().accessConsole(Console_CreatureLibrary.class).commitEdit(_creatureOriginal);
			return;
		}

		// A creature in play is logged as modified by its UIN, then the game is told its
		// population changed, the creature is sent out and the map is repainted.
		CreatureChangesStorage.getInstance().logModification(_creatureOriginal.getUIN());
		_app.accessGameNative().notifyPopulationChanged();
		_app.accessChannels().sendCreature((CreatureInPlay) _creatureOriginal);
		_app.accessMapView().repaint();
	}

	@Override
	protected Content_Items<DM> buildContent_Items(long originalUIN, boolean editable) {
		// Items are edited on the working copy, like the rest of the sheet.
		return new DMContent_Items(_app, _creatureWorkingCopy, originalUIN, editable);
	}

	/**
	 * The chooser of the creature images ("CTR"). If the listing cannot be read, an error is shown
	 * and the chooser opens with an empty list.
	 */
	@Override
	protected CategoryEntityChooserView buildChooser(AbstractApp app, JComponent anchor, File file) {
		final String category = "CTR";

		Collection<RESEntity> entities;
		try {
			entities = app.accessRES().getListing(category);
		} catch (IOException ioe) {
			final String msg = "Failed to get entity listing";
			LoggingManager.warn(DMCreatureView.class, msg, ioe);
			D20LF.Dlg.showError(anchor, msg + " - see log");
			// With an empty list the chooser still opens, after the error has been shown.
			entities = new ArrayList<RESEntity>();
		}

		return new CategoryEntityChooserView(app, category, entities);
	}
}
