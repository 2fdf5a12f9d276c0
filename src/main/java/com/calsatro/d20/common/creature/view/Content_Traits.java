/*
 * Lists a creature's traits in a sortable table whose model reads _traits. refresh loads the
 * template's trait objects themselves, so the row editor changes them in place, and commit
 * rebuilds the template's map from the list with every key made anew. Add appends traits picked in
 * the library chooser, and a double click on a row's edit column opens a dialog for level, name
 * and source.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.trait.GenericTraitChooser;
import com.calsatro.d20.common.creature.view.trait.editor.GenericTraitEditorGump;
import com.calsatro.d20.common.creature.view.trait.table.EditTraitsTableModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The traits of a creature. Add takes copies of library traits (or one new trait) from the
 * chooser; a double click on a row's edit cell opens the trait's editor.
 */
public class Content_Traits extends AbstractCreatureContent {
	private static final long serialVersionUID = 5281094731846254310L;

	private final AbstractApp _app;

	private final ArrayList<GenericTrait> _traits = new ArrayList<GenericTrait>();

	private final EditTraitsTableModel<GenericTrait> _model = new EditTraitsTableModel<GenericTrait>();

	private final MultiSortTable _table = new MultiSortTable(_model);

	public Content_Traits(AbstractApp app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_app = app;
		// Must precede refresh so the model shows the list that refresh fills.
		_model.assignList(_traits);

		LAF.Table.mold(_table);
		_table.setFillsViewportHeight(true);
		_table.getColumnModel().getColumn(EditTraitsTableModel.Cols.SYNC_STATE).setMaxWidth(24);
		_table.getColumnModel().getColumn(EditTraitsTableModel.Cols.ACTION).setMaxWidth(24);
		_table.getColumnModel().getColumn(EditTraitsTableModel.Cols.LEVEL).setMaxWidth(30);
		_table.getColumnModel().getColumn(EditTraitsTableModel.Cols.EDIT).setMaxWidth(32);
		_table.addMouseListener(new EditorOpener());

		setLayout(new BorderLayout());
		add(D20LF.Spcl.sPane(_table), BorderLayout.CENTER);

		if (editable) {
			JPanel console = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			console.setOpaque(false);
			console.add(reduceButton(LAF.Button.common(new AddAction())));
			add(console, BorderLayout.SOUTH);
		}

		refresh();
	}

	@Override
	public void refresh() {
		_traits.clear();
		// These are the same trait objects the template holds, not copies.
		_traits.addAll(accessCreature().getTemplate().getTraits().values());
		_model.fireTableDataChanged();
	}

	/**
	 * The traits, keyed again by level, name and source, which the editor may have changed.
	 */
	@Override
	public void commit(AbstractCreatureInPlay creature) {
		LinkedHashMap<String, GenericTrait> traits = new LinkedHashMap<String, GenericTrait>();
		// Keys are recomputed because the editor may have changed level, name or source. On a
		// duplicate key the later trait replaces the earlier one, which keeps its place in the
		// insertion order.
		for (GenericTrait trait : _traits)
			traits.put(GenericTrait.makeKey(trait), trait);
		creature.getTemplate().setTraits(traits);
	}

	private class EditorOpener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me) {
			// Both indexes are mapped to the model because rows may be sorted and columns moved.
			int row = _table.modelRowAtPoint(me.getPoint());
			int column = _table.convertColumnIndexToModel(_table.columnAtPoint(me.getPoint()));
			// Editing needs a double click on the edit column of a real row in an editable sheet.
			if (me.getClickCount() == 2 && row >= 0 && column == EditTraitsTableModel.Cols.EDIT && isEditable())
				new TraitEditorGump().trigger(_app, _model.accessRow(row), _table, me.getPoint());
		}
	}

	private class AddAction extends AbstractAction {
		private AddAction() {
			super("Add");
			putValue(SHORT_DESCRIPTION, "Add traits from the trait library");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			GenericTraitChooser chooser = new GenericTraitChooser(true, _app);
			chooser.showDialog(Content_Traits.this);
			// A cancelled chooser adds nothing.
			if (chooser.isCancelled())
				return;
			// The chosen traits join only the list; they reach the template on the next commit.
			_traits.addAll(chooser.getChosen());
			_model.fireTableDataChanged();
		}
	}

	/**
	 * Edits the level, name and source of the row's trait.
	 */
	private static class TraitEditorGump extends GenericTraitEditorGump {
		private JTextField _textLevel, _textName, _textSource;

		@Override
		protected String declareTitle() {
			return "Edit Trait";
		}

		@Override
		protected JComponent buildContent() {
			_textLevel = D20LF.T.field(Integer.toString(_trait.getLevel()), 14, 12);
			_textName = D20LF.T.field(_trait.getName(), 14, 12);
			_textSource = D20LF.T.field(_trait.getSource(), 14, 12);
			return D20LF.Pnl.labeled(new String[] { "Level", "Name", "Source" }, new JComponent[] { _textLevel, _textName, _textSource });
		}

		@Override
		protected void commit(GenericTrait trait) throws UserVisibleException {
			String name = _textName.getText().trim();
			// The checks run before any setter, so a rejected entry leaves the trait unchanged.
			if (name.isEmpty())
				throw new UserVisibleException("Please enter a name");
			try {
				// Byte.parseByte rejects text outside -128 to 127, so "200" gets the same message
				// as "abc".
				trait.setLevel(Byte.parseByte(_textLevel.getText().trim()));
			} catch (NumberFormatException nfe) {
				throw new UserVisibleException("The level must be a number");
			}
			trait.setName(name);
			trait.setSource(_textSource.getText().trim());
		}
	}
}
