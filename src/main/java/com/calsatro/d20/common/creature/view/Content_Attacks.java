/*
 * Edits a creature's attacks in a sortable table over _attacks, a list of copies taken from the
 * template by refresh and copied back by commit, so nothing reaches the template until commit.
 * Name and bonus are typed into cells, and the other columns are computed per row. A double click
 * opens the matching editor gump on the row's copy or, on the To Hit column, hands a declared
 * attack to the registered AttackRollListener. Add and Remove change only the list and redraw the
 * table.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Cascade;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Damage;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Defense;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Multiplier;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Range;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Type;
import com.calsatro.d20.common.dice.AttackRollListener;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * The attacks of a creature. Name and bonus are edited in the table; a double click on the total
 * declares the attack, and on the other columns opens their editor.
 */
public class Content_Attacks extends AbstractCreatureContent {
	private static final long serialVersionUID = -512418325245301412L;

	/**
	 * Model column indexes; they must stay in the order of HEADERS in the table model.
	 */
	private static final int COL_NAME = 0, COL_BONUS = 1, COL_TO_HIT = 2, COL_DAMAGE = 3, COL_CRIT = 4, COL_TYPE = 5, COL_RANGE = 6,
			COL_DEFENSE = 7, COL_CASCADE = 8;

	private final AbstractApp _app;

	private final ArrayList<CreatureAttack> _attacks = new ArrayList<CreatureAttack>();

	private final AttacksTableModel _model = new AttacksTableModel();

	private final MultiSortTable _table = new MultiSortTable(_model);

	/**
	 * May stay null, in which case double clicks on To Hit do nothing.
	 */
	private AttackRollListener _listener;

	public Content_Attacks(AbstractApp app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_app = app;

		LAF.Table.mold(_table);
		_table.setFillsViewportHeight(true);
		_table.addMouseListener(new EditorOpener());

		setLayout(new BorderLayout());
		add(D20LF.Spcl.sPane(_table), BorderLayout.CENTER);

		if (editable) {
			JPanel console = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			console.setOpaque(false);
			console.add(reduceButton(LAF.Button.common(new AddAction())));
			console.add(reduceButton(LAF.Button.common(new RemoveAction())));
			add(console, BorderLayout.SOUTH);
		}

		refresh();
	}

	/**
	 * Told of the attack whose total is double clicked.
	 */
	public void assignAttackRollListener(AttackRollListener listener) {
		_listener = listener;
	}

	/**
	 * "Longsword +5, 1d8+3 (19-20)": the attack's total bonus for the creature set aside, its own
	 * bonus, its damage and its critical range.
	 */
	public static String formatTooltip(AbstractApp<?> app, CreatureAttack attack) {
		StringBuilder buf = new StringBuilder(attack.getName());
		try {
			// The bonus is left out when it cannot be resolved, as in "Longsword, 1d8+3 (19-20)";
			// the failure is only logged at debug level.
			buf.append(' ').append(D20LF.Frmt.formatPlusMinus(attack.getTotalToHitModifiers()));
		} catch (Exception e) {
			LoggingManager.debug(Content_Attacks.class, "No bonus for " + attack.getName());
		}
		buf.append(", ").append(attack.formatDamageDescription());
		buf.append(" (").append(attack.formatCritDescription()).append(')');
		return buf.toString();
	}

	@Override
	public void refresh() {
		_attacks.clear();
		for (CreatureAttack attack : accessCreature().getTemplate().getAttacks())
			_attacks.add(attack.makeCopy());
		_model.fireTableDataChanged();
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		// Ends a cell edit that is still open so its text is stored in _attacks before copying.
		if (_table.isEditing())
			_table.getCellEditor().stopCellEditing();
		ArrayList<CreatureAttack> attacks = new ArrayList<CreatureAttack>();
		for (CreatureAttack attack : _attacks)
			attacks.add(attack.makeCopy());
		creature.getTemplate().setAttacks(attacks);
	}

	private class EditorOpener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me) {
			// Single clicks are left to selection and cell editing.
			if (me.getClickCount() < 2)
				return;
			// Both indexes are mapped to the model because the table may be sorted and its columns
			// moved.
			int row = _table.modelRowAtPoint(me.getPoint());
			int column = _table.convertColumnIndexToModel(_table.columnAtPoint(me.getPoint()));
			if (row < 0 || column < 0)
				return;
			// Declaring works in read-only sheets too; only the editors below need editability.
			if (column == COL_TO_HIT) {
				if (_listener != null)
					_listener.recognizeAttack(new DeclaredCreatureAttack(_attacks.get(row), 0, accessCreature()));
				return;
			}
			if (!isEditable())
				return;
			CreatureAttackEditorGump gump;
			switch (column) {
			case COL_DAMAGE:
				gump = new CreatureAttackEditorGump_Damage();
				break;
			case COL_CRIT:
				gump = new CreatureAttackEditorGump_Multiplier();
				break;
			case COL_TYPE:
				gump = new CreatureAttackEditorGump_Type();
				break;
			case COL_RANGE:
				gump = new CreatureAttackEditorGump_Range();
				break;
			case COL_DEFENSE:
				gump = new CreatureAttackEditorGump_Defense(_app);
				break;
			case COL_CASCADE:
				gump = new CreatureAttackEditorGump_Cascade();
				break;
			default:
				return;
			}
			// The gump edits the row's copy in _attacks, which reaches the template on the next
			// commit.
			gump.trigger(_app, _attacks.get(row), _table, me.getPoint());
		}
	}

	/**
	 * A new attack with the creature's melee ability and one damage entry.
	 */
	private class AddAction extends AbstractAction {
		private AddAction() {
			super("Add");
			putValue(SHORT_DESCRIPTION, "Add an attack");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Gets a placeholder name, one default damage entry and melee abilities; like every
			// table change, it reaches the template only through commit.
			CreatureAttack attack = new CreatureAttack();
			attack.setName("Attack");
			ArrayList<CreatureAttackDamage> damages = new ArrayList<CreatureAttackDamage>();
			damages.add(new CreatureAttackDamage());
			attack.setDamages(damages);
			attack.setToMelee();
			_attacks.add(attack);
			_model.fireTableDataChanged();
		}
	}

	private class RemoveAction extends AbstractAction {
		private RemoveAction() {
			super("Remove");
			putValue(SHORT_DESCRIPTION, "Remove the selected attacks");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			int[] rows = _table.getSelectedModelRows();
			// Removing from the highest index down keeps the lower indexes valid: rows {1, 3}
			// remove 3 and then 1, whereas ascending order would remove 1 and then the old fourth
			// row.
			Arrays.sort(rows);
			for (int i = rows.length - 1; i >= 0; i--)
				_attacks.remove(rows[i]);
			_model.fireTableDataChanged();
		}
	}

	private class AttacksTableModel extends AbstractTableModelBackedByList<CreatureAttack> {
		private static final long serialVersionUID = 2364016127826853098L;

		private final String[] HEADERS = { "Name", "Bonus", "To Hit", "Damage", "Crit", "Type", "Range", "Defense", "Cascade" };

		private AttacksTableModel() {
			// The model reads the same list the panel fills, so changes to _attacks show after a
			// fire call.
			assignList(_attacks);
		}

		@Override
		public String[] declareColumns() {
			return HEADERS;
		}

		@Override
		public Object resolveValue(CreatureAttack attack, int column) {
			switch (column) {
			case COL_NAME:
				return attack.getName();
			case COL_BONUS:
				return attack.getToHit() == null ? "" : attack.getToHit().getValueOrExpressionAsString();
			case COL_TO_HIT:
				// A DeclaredCreatureAttack is built afresh on each cell read, so the shown totals
				// follow the creature's current state.
				return new DeclaredCreatureAttack(attack, 0, accessCreature()).formatToHit(_app);
			case COL_DAMAGE:
				return new DeclaredCreatureAttack(attack, 0, accessCreature()).formatDamage(_app);
			case COL_CRIT:
				return attack.formatCritDescription();
			case COL_TYPE:
				return formatAbility(attack.getAbilityToHit()) + " / " + formatAbility(attack.getAbilityToDamage());
			case COL_RANGE:
				// A range of zero or less shows blank.
				return attack.getRange() > 0 ? attack.getFormattedRange() : "";
			case COL_DEFENSE:
				return new DeclaredCreatureAttack(attack, 0, accessCreature()).resolveDefense(_app);
			case COL_CASCADE:
				return attack.isAttackCascading() ? "Yes" : "No";
			default:
				return "";
			}
		}

		private String formatAbility(byte ability) {
			try {
				return (String) Rules.getInstance().invokeMethod("Rules.Ability.getName", ability);
			} catch (Exception e) {
				// Falls back to the raw ability number when the rules cannot name it.
				return Byte.toString(ability);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the typed columns; the others change through gumps or are computed.
			return isEditable() && (column == COL_NAME || column == COL_BONUS);
		}

		/**
		 * A bonus is a whole number; other text is ignored.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			CreatureAttack attack = _attacks.get(row);
			String text = String.valueOf(value).trim();
			// A blank name is ignored and the old one kept; the row is still redrawn.
			if (column == COL_NAME && !text.isEmpty())
				attack.setName(text);
			else if (column == COL_BONUS) {
				try {
					attack.setToHit(Integer.valueOf(text));
				} catch (NumberFormatException nfe) {
					// Returns before redrawing, so "abc" leaves the bonus as it was.
					return;
				}
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
