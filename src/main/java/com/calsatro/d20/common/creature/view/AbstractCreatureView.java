/*
 * Builds a tabbed creature sheet over a serialization deep copy of the creature, so edits leave
 * the original untouched until a subclass decides what OK does. buildContent registers every
 * section in _contents and gives each one a listener that refreshes all the others when it reports
 * a change. verify and commit walk the same list in registration order, and refresh copies outside
 * changes into the working copy before redisplaying. The inner sections read name lists for
 * abilities and saves from the rules and route their rolls to the listener methods this class
 * implements.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.AbilityRollListener;
import com.calsatro.d20.common.dice.AttackRollListener;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.dice.SavingThrowRollListener;
import com.calsatro.d20.common.dice.SkillRollListener;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;
import com.calsatro.d20.common.game.spell.SpellBeingCastListener;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.Verifiable;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The creature sheet shown in a {@link CreatureViewWindow}. It edits a working copy of the
 * creature; what becomes of the edits on OK is up to the app's subclass. Rolls made from the sheet
 * (attacks, skills, saves, ability checks and spells) go to the subclass as well.
 */
public abstract class AbstractCreatureView<A extends AbstractApp<?>>
		implements AttackRollListener, SkillRollListener, SavingThrowRollListener, AbilityRollListener, SpellBeingCastListener {

	protected final A _app;

	/**
	 * The creature as it exists in play; it supplies the UIN and the edit permission check, and
	 * the sheet never edits it itself.
	 */
	protected AbstractCreatureInPlay _creatureOriginal;

	/**
	 * The copy the sheet edits; a subclass may put its own in place before the sheet is built.
	 */
	protected AbstractCreatureInPlay _creatureWorkingCopy;

	/**
	 * Set by init; stays null until the window calls it.
	 */
	protected CreatureViewWindow<?> parent;

	/**
	 * Filled by buildContent in tab order; verify, commit and refresh walk it in that order.
	 */
	private final List<AbstractCreatureContent> _contents = new ArrayList<AbstractCreatureContent>();

	public AbstractCreatureView(A app, AbstractCreatureInPlay creature) {
		_app = app;
		_creatureOriginal = creature;
		// A deep copy through serialization shares no objects with the original, so a cancelled
		// sheet leaves the creature unchanged.
		_creatureWorkingCopy = ObjectLibrary.deepCloneUsingSerialization(creature);
		// References that serialization drops must be restored from the app before the copy is
		// used.
		_creatureWorkingCopy.getTemplate().restoreTransientReferences(app);
	}

	public void init(CreatureViewWindow<?> window) {
		parent = window;
	}

	public String getTitle() {
		return _creatureWorkingCopy.getName();
	}

	public AbstractCreatureInPlay accessCreatureWorkingCopy() {
		return _creatureWorkingCopy;
	}

	public AbstractCreatureInPlay accessOriginalCreature() {
		return _creatureOriginal;
	}

	public Iterator<AbstractCreatureContent> accessRegisteredContent() {
		// Hands out an iterator over a copy, so a caller cannot change the list and a later
		// buildContent clearing it does not disturb an iteration in progress.
		return new ArrayList<AbstractCreatureContent>(_contents).iterator();
	}

	/**
	 * The game master edits every creature; a player only those he commands.
	 */
	protected boolean isEditable() {
		// The game master is recognised by the type of app; for anyone else, permission is checked
		// on the original rather than on the copy.
		return _app instanceof DM || _creatureOriginal.isActionable(_app.accessUsername());
	}

	/**
	 * The panel of the creature's items.
	 */
	protected abstract Content_Items<A> buildContent_Items(long originalUIN, boolean editable);

	/**
	 * The chooser of the creature's image; file is an image to import, or null.
	 */
	protected abstract CategoryEntityChooserView buildChooser(AbstractApp app, JComponent anchor, File file);

	public abstract void recognizePressedOK() throws Exception;

	public void recognizeWindowClosed() {
		// nothing to release by default
	}

	/**
	 * Every part of the sheet that checks its input, and none in the middle of an edit.
	 */
	protected void verify() throws UserVisibleException {
		for (AbstractCreatureContent content : _contents) {
			// Each part is first asked whether it is mid-edit, then parts that also implement
			// Verifiable check their values; the first exception ends the loop.
			content.verifyAbleToCommit();
			if (content instanceof Verifiable)
				((Verifiable) content).verify();
		}
	}

	/**
	 * Writes every part of the sheet into the creature, then works out its scores again.
	 */
	protected void commit(AbstractCreatureInPlay creature) {
		// Parts write in registration order, so a later part can overwrite a field an earlier one
		// set.
		for (AbstractCreatureContent content : _contents)
			content.commit(creature);
		// The image is copied separately because the image button writes it straight into the
		// working copy's template rather than through a part.
		creature.getTemplate().setImageID(_creatureWorkingCopy.getTemplate().getImageID());
		// Ability scores, then saves, are recalculated from the committed bases and modifiers only
		// after every part has written.
		creature.getTemplate().calculateAbilityScores();
		creature.getTemplate().calculateSaves();
	}

	/**
	 * The creature changed elsewhere: the working copy takes its state and the sheet shows it.
	 */
	public void refresh(GenericCreatureModel creature) {
		// The working copy's template takes on the other creature's template, with the app's
		// creature class binder passed along.
		_creatureWorkingCopy.getTemplate().mimic(creature.getTemplate(), _app.accessBinder_CreatureClass());
		// The skills part keeps its own deep copies, so it must reload them from the updated
		// template; the other parts just redisplay.
		for (AbstractCreatureContent content : _contents)
			if (content instanceof AbstractCreatureView<?>.Content_Skills)
				((AbstractCreatureView<?>.Content_Skills) content).reload();
			else
				content.refresh();
	}

	private <C extends AbstractCreatureContent> C register(C content) {
		_contents.add(content);
		// Any part reporting a change refreshes every other registered part; the source is skipped
		// so its values in progress are not overwritten.
		content.assignCreatureContentChangedListener(ce -> {
			for (AbstractCreatureContent other : _contents)
				if (other != ce.getSource())
					other.refresh();
		});
		return content;
	}

	/**
	 * Stacks the parts vertically in the NORTH of a BorderLayout, so they keep their preferred
	 * heights at the top instead of stretching, and wraps the result in a scroll pane.
	 */
	private JComponent stack(JComponent... parts) {
		JPanel area = new JPanel();
		area.setOpaque(false);
		area.setLayout(new BoxLayout(area, BoxLayout.Y_AXIS));
		for (JComponent part : parts)
			area.add(part);
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(false);
		wrapper.add(area, BorderLayout.NORTH);
		return D20LF.Spcl.sPane(wrapper);
	}

	private JComponent row(JComponent... parts) {
		// One row with any number of equal-width columns and 4-pixel gaps between them.
		JPanel area = new JPanel(new GridLayout(1, 0, 4, 0));
		area.setOpaque(false);
		for (JComponent part : parts)
			area.add(part);
		return area;
	}

	/**
	 * The sheet, one tab per part of the creature.
	 */
	public JComponent buildContent() {
		// Clearing first lets buildContent run again without parts from an earlier build staying
		// registered and receiving commits.
		_contents.clear();
		// Editability is decided once per build; a later change in permission takes effect only
		// after a rebuild.
		final boolean editable = isEditable();
		final AbstractCreatureInPlay ctr = _creatureWorkingCopy;
		// The UIN comes from the original, since the copy is only a snapshot.
		final long uin = _creatureOriginal.getUIN();

		JTabbedPane tabs = D20LF.Spcl.tabs();

		tabs.addTab("Stats", stack(
				row(register(new Content_Name(ctr, editable)), register(new Content_Team(ctr, editable)), buildImageButton(editable)),
				row(register(new Content_Type(ctr, editable)), register(new Content_SubType(ctr, editable)), register(new Content_XP(ctr, editable))),
				row(register(new Content_HP(ctr, editable)), register(new Content_HitDice(ctr, editable)), register(new Content_Speed(_app, ctr, editable))),
				row(register(new Content_InitOverride(ctr, editable)), register(new Content_OverrideBAB(_app, ctr, editable)),
						register(new Content_MaxDexBonus(ctr, editable)), register(new Content_Inspiration(ctr, editable))),
				register(new Content_Abilities(ctr, editable)),
				register(new Content_Saves(ctr, editable)),
				register(new Content_AC(_app, ctr, editable)),
				row(register(new Content_DeathSaves(ctr, editable)), register(new Content_ModuleName(ctr, editable)))));

		Content_Attacks attacks = register(new Content_Attacks(_app, ctr, editable));
		// Attack rolls from this part come back to the sheet through its AttackRollListener
		// methods.
		attacks.assignAttackRollListener(this);
		tabs.addTab("Combat", stack(attacks, register(new Content_DamageReduction(_app, ctr, editable)),
				register(new Content_ElementalResistance(ctr, editable))));

		tabs.addTab("Skills", register(new Content_Skills(ctr, editable)));
		tabs.addTab("Classes", stack(register(new Content_Classes(_app, ctr, editable)), register(new Content_Feats(_app, ctr, editable))));
		// The sheet itself is passed in; it implements SpellBeingCastListener.
		tabs.addTab("Spells", register(new Content_Spells(_app, ctr, this, editable)));
		tabs.addTab("Abilities", register(new Content_Personal(_app, ctr, uin, editable)));
		// Stamina and Resolve Points write into the working copy's traits, which the traits then pass on.
		tabs.addTab("Traits", stack(register(new Content_CustomTraits(ctr, editable)), register(new Content_Traits(_app, ctr, editable))));
		// A temporary working copy (UIN above 999999, e.g. a library creature) leaves the game once
		// its window is prepared, so its items panel gets no original UIN (0: not a creature in play).
		tabs.addTab("Items", register(buildContent_Items(uin > 999999L ? 0 : uin, editable)));

		List<JComponent> notes = new ArrayList<JComponent>();
		notes.add(register(new Content_Description(ctr, editable)));
		notes.add(register(new Content_Notes(_app, ctr, editable)));
		notes.add(register(new Content_Rules(_app, ctr, editable)));
		// The game master's notes part is built, and so committed, only in the DM app.
		if (_app instanceof DM)
			notes.add(register(new Content_GMNotes(_app, ctr, editable)));
		tabs.addTab("Notes", stack(notes.toArray(new JComponent[notes.size()])));

		return tabs;
	}

	/**
	 * The creature's image; clicking it chooses another.
	 */
	private JComponent buildImageButton(boolean editable) {
		final JButton button = LAF.Button.common(new AbstractAction("Image") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				final CategoryEntityChooserView chooser = buildChooser(_app, (JComponent) ae.getSource(), null);
				// A subclass may return null to offer no chooser; the click then does nothing.
				if (chooser == null)
					return;
				chooser.showDialog((JComponent) ae.getSource());
				// A selected ID of 0 counts as no choice and leaves the image as it was; commit
				// later copies the chosen ID to the target creature.
				if (!chooser.isCancelled() && chooser.getSelectedID() != 0)
					_creatureWorkingCopy.getTemplate().setImageID(chooser.getSelectedID());
			}
		});
		// On read-only sheets the button is shown disabled rather than hidden.
		button.setEnabled(editable);
		return D20PanelFactory.labeledAbove(button, "Image");
	}

	private static String[] fetchNames(String path) {
		try {
			// The rules field is read reflectively; any failure, including a value of the wrong
			// type, yields no names, so a part built from it shows only its header row.
			return (String[]) Rules.getInstance().getFieldValue(path);
		} catch (Exception e) {
			LoggingManager.warn(AbstractCreatureView.class, "Failed to read " + path, e);
			return new String[0];
		}
	}

	private static int parse(String text, int fallback) {
		try {
			// The text is trimmed before parsing, so " 12 " gives 12; empty or non-numeric text
			// returns the fallback.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException nfe) {
			return fallback;
		}
	}

	private static JTextField field(String text, boolean editable) {
		// An integer field accepting either sign, three columns wide with centred text.
		JTextField field = D20LF.T.fieldAnyInt(text, 14);
		field.setColumns(3);
		field.setHorizontalAlignment(JTextField.CENTER);
		field.setEditable(editable);
		return field;
	}

	/**
	 * One row a name of the rules: clicking the name rolls, the base and modifier are edited and
	 * the result is shown.
	 */
	private abstract class Content_BaseAndMod extends AbstractCreatureContent {
		private static final long serialVersionUID = 1L;

		protected final String[] _names;

		protected final JTextField[] _textBase;

		protected final JTextField[] _textMod;

		protected final JLabel[] _labelResult;

		/**
		 * @param namesField the rules field naming the rows
		 * @param heading the heading over the names
		 * @param result the heading over the results
		 */
		private Content_BaseAndMod(AbstractCreatureInPlay creature, boolean editable, String namesField, String heading, String result) {
			super(creature, editable);
			// The names decide the row count. After four headings, each row is a roll button, a
			// base field, a modifier field and a result label, laid out in grid order.
			_names = fetchNames(namesField);
			_textBase = new JTextField[_names.length];
			_textMod = new JTextField[_names.length];
			_labelResult = new JLabel[_names.length];
			setLayout(new GridLayout(0, 4, 4, 0));
			add(D20LF.L.labelCommon(heading, 12));
			add(D20LF.L.labelCommon("Base", 12));
			add(D20LF.L.labelCommon("Mod", 12));
			add(D20LF.L.labelCommon(result, 12));
			// The row index is a byte because the template's getters and setters take byte
			// indices; the final copy id is what the roll button captures.
			for (byte i = 0; i < _names.length; i++) {
				final byte id = i;
				JButton roll = LAF.Button.common(new AbstractAction(_names[i]) {
					@Override
					public void actionPerformed(ActionEvent ae) {
						roll(id);
					}
				});
				add(reduceButton(roll));
				_textBase[i] = field("", editable);
				_textMod[i] = field("", editable);
				_labelResult[i] = D20LF.L.labelCommon("", 14);
				add(_textBase[i]);
				add(_textMod[i]);
				add(_labelResult[i]);
			}
			// Fills the row values as soon as the rows exist, using the subclass's refresh.
			refresh();
		}

		protected abstract void roll(byte id);
	}

	/**
	 * The ability scores: each base and modifier is edited; the current score and its modifier
	 * are shown, and clicking the name rolls an ability check. An empty base is a dash.
	 */
	private class Content_Abilities extends Content_BaseAndMod {
		private static final long serialVersionUID = 4179062569478213812L;

		private Content_Abilities(AbstractCreatureInPlay creature, boolean editable) {
			super(creature, editable, "Rules.Ability.NAMES", "Ability", "Score");
		}

		@Override
		protected void roll(byte id) {
			// The roll carries the ability index and the current modifier from the template this
			// part shows.
			recognizeAbilityRoll(new AbilityRoll(id, accessCreature().getTemplate().accessAbilityScoreMod(id)));
		}

		@Override
		public void refresh() {
			CreatureTemplate template = accessCreature().getTemplate();
			for (byte i = 0; i < _names.length; i++) {
				byte base = template.getAbilityScoreBase(i);
				byte score = template.getAbilityScore(i);
				// Both DASH and its negative mark an absent score; such rows show an empty base
				// and a dash as the result.
				boolean dash = base == CreatureTemplate.DASH || base == -CreatureTemplate.DASH;
				_textBase[i].setText(dash ? "" : Byte.toString(base));
				_textMod[i].setText(Byte.toString(template.getAbilityScoreMods(i)));
				// A present score shows the score followed by its modifier in parentheses, signed
				// by formatPlusMinus.
				_labelResult[i].setText(dash ? "-" : score + " (" + D20LF.Frmt.formatPlusMinus(template.getMod(score)) + ")");
			}
		}

		@Override
		public void commit(AbstractCreatureInPlay creature) {
			CreatureTemplate template = creature.getTemplate();
			for (byte i = 0; i < _names.length; i++) {
				String base = _textBase[i].getText().trim();
				// An empty base stores DASH and text that does not parse becomes 10; the byte cast
				// wraps larger numbers, so 300 is stored as 44.
				template.setAbilityScoreBase(i, base.isEmpty() ? CreatureTemplate.DASH : (byte) parse(base, 10), false);
				// A modifier that does not parse becomes 0.
				template.setAbilityScoreMods(i, (byte) parse(_textMod[i].getText(), 0));
			}
		}
	}

	/**
	 * The saves: each base and modifier is edited, the total shown; clicking the name rolls the
	 * save.
	 */
	private class Content_Saves extends Content_BaseAndMod {
		private static final long serialVersionUID = -8787314007633716069L;

		private Content_Saves(AbstractCreatureInPlay creature, boolean editable) {
			super(creature, editable, "Rules.Save.NAMES", "Save", "Total");
		}

		@Override
		protected void roll(byte id) {
			String name = _names[id];
			try {
				// The rules may give a longer display name; if the lookup fails for any reason,
				// the short row name is kept and only a debug message is logged.
				name = (String) Rules.getInstance().invokeMethod("Rules.Save.getFullName", Byte.valueOf(id));
			} catch (Exception e) {
				LoggingManager.debug(AbstractCreatureView.class, "No full name for save " + id);
			}
			recognizeSavingThrow(new SavingThrow(name, accessCreature().getTemplate().getSave(id)));
		}

		@Override
		public void refresh() {
			CreatureTemplate template = accessCreature().getTemplate();
			// Saves are recalculated before display, so the totals reflect the template's current
			// bases and modifiers.
			template.calculateSaves();
			for (byte i = 0; i < _names.length; i++) {
				_textBase[i].setText(Byte.toString(template.getSaveBase(i)));
				_textMod[i].setText(Byte.toString(template.getSaveMod(i)));
				_labelResult[i].setText(D20LF.Frmt.formatPlusMinus(template.getSave(i)));
			}
		}

		@Override
		public void commit(AbstractCreatureInPlay creature) {
			CreatureTemplate template = creature.getTemplate();
			for (byte i = 0; i < _names.length; i++) {
				// Text that does not parse becomes 0 for both base and modifier.
				template.setSaveBase(i, (byte) parse(_textBase[i].getText(), 0), false);
				template.setSaveMod(i, (byte) parse(_textMod[i].getText(), 0), false);
			}
		}
	}

	/**
	 * The skills: ranks and misc are edited in the table, skills are added from those installed
	 * and removed by selection; a double click on the bonus rolls the skill.
	 */
	private class Content_Skills extends AbstractCreatureContent {
		private static final long serialVersionUID = 2706318633307108897L;

		private static final int COL_NAME = 0, COL_RANKS = 1, COL_MISC = 2, COL_BONUS = 3;

		/**
		 * Deep copies of the template's skills; edits change these, not the working copy, until
		 * commit writes the list back.
		 */
		private final ArrayList<GenericSkill> _skills = new ArrayList<GenericSkill>();

		private final SkillsTableModel _model = new SkillsTableModel();

		private final MultiSortTable _table = new MultiSortTable(_model);

		private Content_Skills(AbstractCreatureInPlay creature, boolean editable) {
			super(creature, editable);
			LAF.Table.mold(_table);
			_table.setFillsViewportHeight(true);
			_table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					// Row and column are taken in model terms, so sorting or reordering columns
					// does not pick the wrong skill.
					int row = _table.modelRowAtPoint(me.getPoint());
					int column = _table.convertColumnIndexToModel(_table.columnAtPoint(me.getPoint()));
					// Only a double click on the bonus column rolls; other clicks are left to the
					// table's own editing.
					if (me.getClickCount() == 2 && row >= 0 && column == COL_BONUS)
						recognizeSkillRoll(_skills.get(row));
				}
			});
			setLayout(new BorderLayout());
			add(D20LF.Spcl.sPane(_table), BorderLayout.CENTER);

			// Read-only sheets get no add and remove console.
			if (editable) {
				List<String> names = new ArrayList<String>();
				// The choice list is every installed skill, read once when the part is built.
				for (GenericSkillTemplate skill : _app.accessBinder_Skill().accessSkills())
					names.add(skill.getName());
				final JComboBox<String> combo = new JComboBox<String>(names.toArray(new String[names.size()]));
				JPanel console = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
				console.setOpaque(false);
				console.add(combo);
				console.add(reduceButton(LAF.Button.common(new AbstractAction("Add") {
					@Override
					public void actionPerformed(ActionEvent ae) {
						String name = (String) combo.getSelectedItem();
						if (name == null)
							return;
						// A skill already listed, matched ignoring case, is not added again.
						for (GenericSkill skill : _skills)
							if (skill.getName().equalsIgnoreCase(name))
								return;
						GenericSkillTemplate template = _app.accessBinder_Skill().accessSkill(name);
						if (template != null) {
							_skills.add(template.spawn());
							_model.fireTableDataChanged();
						}
					}
				})));
				console.add(reduceButton(LAF.Button.common(new AbstractAction("Remove") {
					@Override
					public void actionPerformed(ActionEvent ae) {
						int[] rows = _table.getSelectedModelRows();
						// Rows are removed from the highest index down so earlier removals do not
						// shift indices still to be removed; selecting rows 1 and 3 removes 3,
						// then 1.
						Arrays.sort(rows);
						for (int i = rows.length - 1; i >= 0; i--)
							_skills.remove(rows[i]);
						_model.fireTableDataChanged();
					}
				})));
				add(console, BorderLayout.SOUTH);
			}
			reload();
		}

		@Override
		public void refresh() {
			// Only redraws, keeping unsaved edits in the copies; bonuses are recomputed against
			// the creature this part shows.
			_model.fireTableDataChanged();
		}

		private void reload() {
			// Discards the copies and deep copies the template's skills again, dropping any
			// uncommitted edits.
			_skills.clear();
			for (GenericSkill skill : accessCreature().getTemplate().getSkills().getSkills())
				_skills.add(ObjectLibrary.deepCloneUsingSerialization(skill));
			_model.fireTableDataChanged();
		}

		@Override
		public void commit(AbstractCreatureInPlay creature) {
			// A cell still being edited is stopped first, so its typed value reaches setValueAt
			// before the list is written.
			if (_table.isEditing())
				_table.getCellEditor().stopCellEditing();
			// The whole list replaces the creature's skills, so removals made here take effect as
			// well.
			creature.getTemplate().getSkills().setSkills(_skills.toArray(new GenericSkill[_skills.size()]));
		}

		private class SkillsTableModel extends AbstractTableModelBackedByList<GenericSkill> {
			private static final long serialVersionUID = 6532813905521016585L;

			private final String[] HEADERS = { "Skill", "Ranks", "Misc", "Bonus" };

			private SkillsTableModel() {
				// The model is backed by the same list object, so changes to _skills appear once a
				// table event is fired.
				assignList(_skills);
			}

			@Override
			public String[] declareColumns() {
				return HEADERS;
			}

			@Override
			public Object resolveValue(GenericSkill skill, int column) {
				switch (column) {
				case COL_NAME:
					return skill.getName();
				case COL_RANKS:
					return Short.toString(skill.getRanks());
				case COL_MISC:
					return Short.toString(skill.getMisc());
				default:
					// Any other column, which here is the bonus, is computed against the creature
					// this part shows.
					return D20LF.Frmt.formatPlusMinus(skill.getCurrentBonus(accessCreature()));
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// isEditable is the part's flag, so read-only sheets never open an editor.
				return isEditable() && (column == COL_RANKS || column == COL_MISC);
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				GenericSkill skill = _skills.get(row);
				// Text that does not parse keeps the skill's current value for that column; the
				// short cast wraps numbers beyond its range.
				short number = (short) parse(String.valueOf(value), column == COL_RANKS ? skill.getRanks() : skill.getMisc());
				if (column == COL_RANKS)
					skill.setRanks(number);
				else
					skill.setMisc(number);
				fireTableRowsUpdated(row, row);
			}
		}
	}
}
