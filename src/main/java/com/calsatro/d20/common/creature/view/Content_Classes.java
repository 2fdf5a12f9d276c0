/*
 * Edits a creature's classes in a table over _classes, which holds copies taken from the template
 * by refresh and copied back by commit. Each copy is relinked to its installed class template,
 * looked up by name, so classes no longer installed are kept but stay unlinked. Unlike the attack
 * sheet, every add, remove and cell edit notifies the creature content listeners at once. The Add
 * console draws its names from the enabled installed classes.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.lf.table.AbstractTableModelBackedByList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The classes of a creature with their levels and hit dice. Levels are edited in the table;
 * classes are added from those installed and removed by selection.
 */
public class Content_Classes extends AbstractCreatureContent {
	private static final long serialVersionUID = 4406698218745493510L;

	private static final int COL_NAME = 0, COL_LEVEL = 1, COL_HD = 2;

	private final AbstractApp _app;

	private final ArrayList<GenericCreatureClass> _classes = new ArrayList<GenericCreatureClass>();

	private final ClassesTableModel _model = new ClassesTableModel();

	private final JTable _table = new JTable(_model);

	public Content_Classes(AbstractApp app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_app = app;

		LAF.Table.mold(_table);
		_table.setFillsViewportHeight(true);

		setLayout(new BorderLayout());
		add(D20LF.Spcl.sPane(_table), BorderLayout.CENTER);

		if (editable) {
			// The names are read once, when the sheet is built.
			JComboBox<String> comboClasses = new JComboBox<String>(app.accessBinder_CreatureClass().getEnabledClassNames().toArray(new String[0]));
			JPanel console = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			console.setOpaque(false);
			console.add(comboClasses);
			console.add(reduceButton(LAF.Button.common(new AddAction(comboClasses))));
			console.add(reduceButton(LAF.Button.common(new RemoveAction())));
			add(console, BorderLayout.SOUTH);
		}

		refresh();
	}

	@Override
	public void refresh() {
		_classes.clear();
		for (GenericCreatureClass c : accessCreature().getTemplate().getClasses().accessClasses())
			_classes.add(c.makeCopy());
		for (GenericCreatureClass c : _classes) {
			CreatureClassTemplate template = _app.accessBinder_CreatureClass().accessClassByName(c.getName());
			// A name with no installed template is kept as copied, without restored references.
			if (template != null)
				c.restoreTransientReferences(template);
		}
		_model.fireTableDataChanged();
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		if (_table.isEditing())
			_table.getCellEditor().stopCellEditing();
		ArrayList<GenericCreatureClass> classes = new ArrayList<GenericCreatureClass>();
		for (GenericCreatureClass c : _classes) {
			GenericCreatureClass copy = c.makeCopy();
			// The copy belongs to the target creature's template, which may differ from the one
			// the sheet shows.
			copy.setCreature(creature.getTemplate());
			if (c.accessClassTemplate() != null)
				copy.restoreTransientReferences(c.accessClassTemplate());
			classes.add(copy);
		}
		creature.getTemplate().getClasses().assignClasses(classes);
	}

	private class AddAction extends AbstractAction {
		private final JComboBox<String> _combo;

		private AddAction(JComboBox<String> combo) {
			super("Add");
			putValue(SHORT_DESCRIPTION, "Add the chosen class at level 1");
			_combo = combo;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			String name = (String) _combo.getSelectedItem();
			if (name == null)
				return;
			// Names compare case-insensitively, so adding "fighter" when "Fighter" is listed does
			// nothing.
			for (GenericCreatureClass c : _classes)
				if (c.getName().equalsIgnoreCase(name))
					return;
			CreatureClassTemplate template = _app.accessBinder_CreatureClass().accessClassByName(name);
			if (template == null) {
				LoggingManager.warn(Content_Classes.class, "Class is not installed: " + name);
				return;
			}
			GenericCreatureClass c = new GenericCreatureClass(template);
			// Linked to the shown creature's template; commit relinks the copies to the committed
			// one.
			c.setCreature(accessCreature().getTemplate());
			_classes.add(c);
			_model.fireTableDataChanged();
			notifyCreatureContentChangedListener();
		}
	}

	private class RemoveAction extends AbstractAction {
		private RemoveAction() {
			super("Remove");
			putValue(SHORT_DESCRIPTION, "Remove the selected classes");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			int[] rows = _table.getSelectedRows();
			// Rows are taken from the highest view index down, and each is converted to its model
			// index before removal.
			for (int i = rows.length - 1; i >= 0; i--)
				_classes.remove(_table.convertRowIndexToModel(rows[i]));
			_model.fireTableDataChanged();
			notifyCreatureContentChangedListener();
		}
	}

	private class ClassesTableModel extends AbstractTableModelBackedByList<GenericCreatureClass> {
		private static final long serialVersionUID = -8129693001563898466L;

		private final String[] HEADERS = { "Class", "Level", "HD" };

		private ClassesTableModel() {
			assignList(_classes);
		}

		@Override
		public String[] declareColumns() {
			return HEADERS;
		}

		@Override
		public Object resolveValue(GenericCreatureClass c, int column) {
			switch (column) {
			case COL_NAME:
				return c.getName();
			case COL_LEVEL:
				return Byte.toString(c.getLevel());
			case COL_HD:
				return c.getHD();
			default:
				// Only three columns exist, so any other index is logged as severe and shown
				// blank.
				LoggingManager.severe(Content_Classes.class, "Unexpected column: " + column);
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Both level and HD are typed in; the name column stays fixed.
			return isEditable() && (column == COL_LEVEL || column == COL_HD);
		}

		/**
		 * A level runs from 1 to the highest class level; other text is ignored.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			GenericCreatureClass c = _classes.get(row);
			String text = String.valueOf(value).trim();
			// A blank HD is ignored, keeping the old text.
			if (column == COL_HD) {
				if (!text.isEmpty())
					c.setHD(text);
			} else if (column == COL_LEVEL) {
				try {
					int level = Integer.parseInt(text);
					// Numbers outside 1 to 127 are ignored, e.g. "0" or "200", yet the row is
					// still redrawn and the listeners are told.
					if (level >= 1 && level <= Byte.MAX_VALUE)
						c.setLevel((byte) level);
				} catch (NumberFormatException nfe) {
					// Non-numeric text returns before both the redraw and the notification.
					return;
				}
			}
			fireTableRowsUpdated(row, row);
			notifyCreatureContentChangedListener();
		}
	}
}
