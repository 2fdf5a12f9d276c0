/*
 * Builds the attack declaration card for one creature. assignMini sets the attacker and rebuilds
 * one checkbox per attack, preselected from the memory saved for that creature. assignModifiers
 * loads the option row from the same memory. commit collects the checked attacks, gives all of
 * them one shared options memory, saves that memory with the attacks, and hands the attacks to a
 * map instrument that takes targets. The next refreshCard reads back what commit saved.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.attack.declare.AttackOptionsMemoryView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetAttack;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The card on which a creature declares its attacks: which of its attacks it makes and the
 * options that apply to them. On OK each declared attack is aimed on the map in turn and then
 * resolved; the choices are remembered for the creature's next "Last Attack".
 */
public class DeclareAttacksCard extends ActionCard {

	/**
	 * Six attack rows fit on one page of the paged area.
	 */
	private static final int ROWS_PER_PAGE = 6;

	private final AbstractApp _app;

	/**
	 * Null until assignMini, and refreshCard does nothing while it is null.
	 */
	private AbstractCreatureInPlay _attacker;

	/**
	 * _attacks and _checks run in parallel: the checkbox at index i belongs to the attack at index
	 * i. refreshCard rebuilds both together, and commit relies on the pairing.
	 */
	private final List<DeclaredCreatureAttack> _attacks = new ArrayList<DeclaredCreatureAttack>();

	private final List<CardRow_Checkbox> _checks = new ArrayList<CardRow_Checkbox>();

	private final CardRow_Actor _rowActor;

	private final PagedRowsArea _areaAttacks;

	private final CardRow_AttackOptions _rowOptions;

	public DeclareAttacksCard(AbstractApp app) {
		_app = app;
		_rowActor = new CardRow_Actor(app);
		_areaAttacks = new PagedRowsArea(ROWS_PER_PAGE);
		_rowOptions = new CardRow_AttackOptions();
	}

	/**
	 * The creature that attacks, and one row per attack it has. The attacks it declared last time
	 * start selected, else its first attack.
	 */
	public void assignMini(AbstractCreatureInPlay attacker) {
		_attacker = attacker;
		_rowActor.assignActor(new CreatureReference(attacker, _app));
		refreshCard();
	}

	/**
	 * The options remembered for the creature, such as flanking and its bonuses.
	 */
	public void assignModifiers(AbstractCreatureInPlay attacker) {
		_rowOptions.assignModel(_app, AttackOptionsMemoryView.loadMemory(attacker.getUIN()), this);
	}

	@Override
	public String defineTitle() {
		return "Declare Attacks";
	}

	@Override
	public void refreshCard() {
		if (null == _attacker)
			return;
		// Null when nothing has been saved for this creature yet.
		DeclaredCreatureAttack[] remembered = AttackOptionsMemoryView.loadMemory(_attacker.getUIN()).getAttacks();

		_attacks.clear();
		_checks.clear();
		List<JComponent> rows = new ArrayList<JComponent>();
		for (DeclaredCreatureAttack attack : _attacker.resolveAllAttacks(_app)) {
			CardRow_Checkbox check = new CardRow_Checkbox(attack.formatToHit(_app) + " " + attack.formatName());
			check.setSelected(wasDeclared(attack, remembered));
			_attacks.add(attack);
			_checks.add(check);
			rows.add(check);
		}
		// The first attack is forced on only when there is no memory at all. If there is memory
		// but none of its attacks match, every box starts unchecked.
		if (!_checks.isEmpty() && null == remembered)
			_checks.get(0).setSelected(true);
		_areaAttacks.assignRows(rows);
	}

	/**
	 * An old declaration counts as the same attack when it holds the same attack object or an
	 * attack with an equal name. For example a remembered "Longsword" matches a freshly resolved
	 * "Longsword" even though the objects differ. Null entries and entries without an attack are
	 * skipped.
	 */
	private static boolean wasDeclared(DeclaredCreatureAttack attack, DeclaredCreatureAttack[] remembered) {
		if (null == remembered)
			return false;
		for (DeclaredCreatureAttack old : remembered)
			if (null != old && null != old.getAttack() && (old.getAttack() == attack.getAttack()
					|| (null != old.getAttack().getName() && old.getAttack().getName().equals(attack.getAttack().getName()))))
				return true;
		return false;
	}

	@Override
	protected JComponent buildCenter() {
		JComponent area = LAF.Area.clear(0, 4);
		area.add(buildTitledArea("Attacker", _rowActor), BorderLayout.NORTH);
		area.add(buildTitledArea("Attacks", _areaAttacks), BorderLayout.CENTER);
		area.add(_rowOptions, BorderLayout.SOUTH);
		return area;
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK(), buildCancel() };
	}

	/**
	 * The selected attacks carry the options; the choice is remembered and the attacks go to the
	 * map to be aimed.
	 */
	@Override
	protected void commit() throws UserVisibleException {
		List<DeclaredCreatureAttack> declared = new ArrayList<DeclaredCreatureAttack>();
		// Relies on the index pairing of _checks and _attacks set up in refreshCard.
		for (int i = 0; i < _checks.size(); i++)
			if (_checks.get(i).isSelected())
				declared.add(_attacks.get(i));
		if (declared.isEmpty())
			throw new UserVisibleException("Select at least one attack.");

		// Without an options view, such as when assignModifiers was never called, a fresh default
		// memory is used.
		AttackOptionsMemory memory = null != _rowOptions.accessView() ? _rowOptions.accessView().buildMemory() : new AttackOptionsMemory();
		// Every declared attack gets the same memory object, so all of them share one set of
		// options.
		for (DeclaredCreatureAttack attack : declared)
			attack.setOptions(memory);
		DeclaredCreatureAttack[] attacks = declared.toArray(new DeclaredCreatureAttack[declared.size()]);
		// The declared attacks are stored in the memory, where refreshCard and wasDeclared read
		// them back next time.
		memory.setAttacks(attacks);
		AttackOptionsMemoryView.saveMemory(_attacker.getUIN(), memory);

		commitAttacks(_app, attacks);
	}

	/**
	 * The attacks are aimed on the map one after the other; each is resolved as its target is
	 * chosen.
	 */
	public static void commitAttacks(AbstractApp app, DeclaredCreatureAttack[] attacks) {
		// A null or empty array does nothing; otherwise the map's current instrument is replaced
		// by one that takes a target for each attack.
		if (null == attacks || attacks.length == 0)
			return;
		app.accessMapConsoleView().assignInstrument(new MapInstrument_TargetAttack(app, attacks));
	}
}
