/*
 * Builds the panel for creating handouts from one file, several files or a URL, with an optional
 * table that maps roll values to results. Each source is a Mode tab that validates its trimmed
 * fields in commit and then turns its input into HandoutTemplate objects in produce. The roll
 * table is a list-backed model edited through add, copy, delete and move buttons and through
 * double-click popups. The buttons' enablement follows the selection and the sort state. Pressing
 * OK runs a BlockerControl worker that commits and produces from the selected tab, closes the
 * window and starts a CreateHandoutsTask, passing the roll rows and dice text only when the dice
 * checkbox is selected.
 */
package com.calsatro.d20.dm.console.handout;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.actioncard.CardRow_Checkbox;
import com.calsatro.d20.common.actioncard.CardRow_DiceTumbler;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20Tumbler;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.CreateHandoutsTask;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class CreateHandoutWRP extends D20OKCancelReadyPanel {
	/**
	 * Key passed to every file dialog opened here, so the single-file and multi-file Browse
	 * actions share it.
	 */
	private static final String PATH_KEY = CreateHandoutWRP.class.getName();

	private final DM _dm;

	/**
	 * Wraps the tabs and is the shared parent for error dialogs, the target of focus requests from
	 * Mode.commit, and the blocker used by the OK worker.
	 */
	private BlockerView _blocker;
	/**
	 * Every tab is a Mode, and the OK worker casts the selected tab back to Mode.
	 */
	private JTabbedPane _tabs;

	/**
	 * Row Table components
	 */
	private CardRow_Checkbox _rowUseDice;
	private CardRow_DiceTumbler _rollTumbler;
	private MultiSortTable _table;
	private JButton _buttonAdd;
	private JButton _buttonCopy;
	private JButton _buttonDelete;
	private JButton _buttonBumpUp;
	private JButton _buttonBumpDown;

	private enum HandoutType {
		URL, File
	}

	/**
	 * One tab of the source picker, with a name field and a location field laid out by buildView.
	 * Subclasses change the location row through buildView_Location and supply the templates
	 * through produce.
	 */
	private abstract class Mode extends JComponent {
		protected final JTextField _textName = D20LF.T.field("", 14);

		protected final JTextField _textLocation = D20LF.T.field("", 14, 40);

		Mode() {
			// buildView is called from this constructor, so subclass field initializers have not
			// run yet when subclass overrides of buildView_Location execute.
			setLayout(new BorderLayout());
			this.add(buildView(), BorderLayout.CENTER);
		}

		abstract String peekName();

		private JComponent buildView() {
			final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));

			JComponent stack = D20LF.Pnl.labeled(new String[] { "Name", "Location" }, new JComponent[] {
					buildView_Name(), buildView_Location() });
			area.add(stack);
			area.setBorder(D20LF.Brdr.padded(4));
			return area;
		}

		protected JComponent buildView_Name() {
			return this._textName;
		}

		protected JComponent buildView_Location() {
			return this._textLocation;
		}

		protected final String peekTextName() {
			return _textName.getText().trim();
		}

		protected final String peekTextLocation() {
			return _textLocation.getText().trim();
		}

		/**
		 * Only checks that both trimmed fields are non-empty. It points the blocker's focus at the
		 * first empty field before throwing, so the user lands on it after the error dialog.
		 * Subclasses check the content itself in produce.
		 */
		final void commit() throws UserVisibleException {
			String name = peekTextName();
			if (name.isEmpty()) {
				_blocker.setComponentRequestingFocus(this._textName);
				throw new UserVisibleException("Please provide a name for this Handout");
			}

			String location = peekTextLocation();
			if (location.isEmpty()) {
				_blocker.setComponentRequestingFocus(this._textLocation);
				// peekType makes the message read, for example, "Please provide either a File
				// location for this Handout".
				throw new UserVisibleException("Please provide either a " + peekType() + " location for this Handout");
			}
		}

		abstract String peekType();

		abstract List<HandoutTemplate> produce() throws UserVisibleException;
	}

	/**
	 * Base for the file-backed tabs, which adds a Browse button to the right of the location
	 * field.
	 */
	private abstract class AbstractFile extends Mode {
		abstract Action buildBrowseAction();

		@Override
		String peekType() {
			return "File";
		}

		@Override
		protected JComponent buildView_Location() {
			JButton buttonBrowse = LAF.Button.common(buildBrowseAction());

			JComponent area = LAF.Area.clear(new BorderLayout(2, 0));
			area.add(super.buildView_Location(), BorderLayout.CENTER);
			area.add(buttonBrowse, BorderLayout.EAST);
			return area;
		}

		/**
		 * Reads the whole file into the template, then sets the type from the lower-level
		 * extension lookup and records the extension itself. A read failure becomes a
		 * UserVisibleException, with the IOException kept as its cause.
		 */
		protected HandoutTemplate produceTemplate(String name, File file) throws UserVisibleException {
			HandoutTemplate template = new HandoutTemplate();

			template.setName(name);

			try {
				template.assignRawData(FileLibrary.getBytesFromSmallFile(file));
			} catch (IOException ioe) {
				throw new UserVisibleException("Failed to read file", ioe);
			}

			String extension = FileLibrary.getExtension(file);

			template.setType(Console_HandoutLibrary.getHandoutType(extension));

			template.setFilenameExtension(extension);

			return template;
		}

		protected void verifyFile(File file) throws UserVisibleException {
			// The directory test comes first, so a directory gets its own message rather than the
			// generic not-found one, because isFile is also false for directories.
			if (file.isDirectory())
				throw new UserVisibleException("You must choose a file not a directory");

			// isFile is false for a path that does not exist, and that case is reported with the
			// absolute path.
			if (!file.isFile())
				throw new UserVisibleException("File not found: " + file.getAbsolutePath());
		}
	}

	private class SingleFile extends AbstractFile {
		@Override
		String peekName() {
			return "Single File";
		}

		@Override
		Action buildBrowseAction() {
			class BrowseAction extends AbstractAction {
				BrowseAction() {
					super("Browse");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Cancelling the dialog throws UserCancelledException, which leaves the
						// location text unchanged.
						File file = D20LF.Dlg.showFileOpen(_dm, _blocker, PATH_KEY, "Choose File", null);

						_textLocation.setText(file.getAbsolutePath());

					} catch (UserCancelledException e1) {
						// DO NOTHING
					}
				}
			}

			return new BrowseAction();
		}

		@Override
		List<HandoutTemplate> produce() throws UserVisibleException {
			// The typed path is trimmed but not otherwise resolved, and verifyFile decides whether
			// it names an existing regular file.
			File file = new File(peekTextLocation());
			verifyFile(file);

			return Collections.singletonList(produceTemplate(peekTextName(), file));
		}
	}

	private class MultipleFile extends AbstractFile {
		/**
		 * Holds the files from the last Browse; it stays null until a selection is made.
		 */
		private File[] _files;

		MultipleFile() {
			// Both fields get placeholder text so Mode.commit's non-empty checks pass. The real
			// name and location come from each chosen file in produce.
			_textName.setText("Based off filename (minus extension)");
			_textName.setEditable(false);
			_textName.setEnabled(false);

			_textLocation.setText("Press Browse button ->");
			_textLocation.setEnabled(false);

			_textLocation.setEnabled(false);

			_files = null;
		}

		@Override
		Action buildBrowseAction() {
			class BrowseAction extends AbstractAction {
				BrowseAction() {
					super("Browse");
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// The location field only shows a count, for example "3 files chosen", and
						// a null result is counted as zero.
						_files = D20LF.Dlg.showFileMultiOpen(_dm, _blocker, PATH_KEY, ".*", "Choose File");

						int numFiles = null != _files ? _files.length : 0;
						_textLocation.setText(Integer.toString(numFiles) + " files chosen");

					} catch (UserCancelledException e1) {
						// DO NOTHING
					}
				}
			}

			return new BrowseAction();
		}

		@Override
		String peekName() {
			return "Multi File";
		}

		@Override
		List<HandoutTemplate> produce() throws UserVisibleException {
			// This is the real validation for this tab, because the placeholder text already
			// satisfied Mode.commit.
			if (null == _files || _files.length < 1)
				throw new UserVisibleException("Press Browse to choose files");

			List<HandoutTemplate> templates = new ArrayList<HandoutTemplate>(_files.length);

			// Each file is handled on its own: a file that fails verification or reading shows an
			// error dialog and is skipped, while the others still produce templates.
			for (File file : _files) {
				try {
					verifyFile(file);

					file.length();

					String filename = file.getName();
					String snipExtension = FileLibrary.snipExtension(filename);
					// If removing the extension leaves nothing, the full filename is used as the
					// handout name, so a template name is never empty.
					if (snipExtension.isEmpty())
						snipExtension = file.getName();

					HandoutTemplate template = produceTemplate(snipExtension, file);
					templates.add(template);
				} catch (UserVisibleException uve) {
					D20LF.Dlg.showError(this, uve);
				}
			}

			// Throws only when every file failed, so a partial batch still goes ahead.
			if (templates.isEmpty())
				throw new UserVisibleException("Failed to create any Handouts");

			return templates;
		}
	}

	private class SingleURL extends Mode {
		public SingleURL() {
			super();

			// The location starts filled with a scheme prefix, so Mode.commit only rejects it if
			// the user clears the field. produce stores the text as given.
			this._textLocation.setText("http://");
		}

		@Override
		String peekName() {
			return "URL";
		}

		@Override
		String peekType() {
			return peekName();
		}

		@Override
		List<HandoutTemplate> produce() {
			HandoutTemplate template = new HandoutTemplate();
			template.setName(peekTextName());
			template.setType(HandoutTemplate.DataType.URL);
			template.assignURL(peekTextLocation());

			return Collections.singletonList(template);
		}
	}

	CreateHandoutWRP(DM dm) {
		this._dm = dm;
		setLayout(new BorderLayout());
		add(buildContent());
	}

	/**
	 * -----------------------------------------------------------------
	 * HandoutTable Rows
	 * -----------------------------------------------------------------
	 */
	private class HandoutTableRow implements Serializable, Cloneable {
		private String roll;
		private String result;

		public HandoutTableRow(String key, String value) {
			this.roll = key;
			this.result = value;
		}

		public String getRoll() {
			return roll;
		}

		public String getResult() {
			return result;
		}

		public void setRoll(String roll) {
			this.roll = roll;
		}

		public void setResult(String result) {
			this.result = result;
		}

		/**
		 * Sets both fields at once, the same as calling setRoll and setResult.
		 */
		public void put(String key, String value) {
			roll = key;
			result = value;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Column indices must match the order of ALL, because resolveValue, the gump labels and the
	 * column lookup all index by these constants.
	 */
	private static class Cols {
		private static final int ROLL = 0;
		private static final int RESULT = 1;

		private static final String[] ALL = { "Roll", "Result" };
	}

	private class RollableHandoutTableModel extends
			AbstractTableModelBackedByList<HandoutTableRow> {
		@Override
		public String[] declareColumns() {
			return Cols.ALL;
		}

		@Override
		public Object resolveValue(HandoutTableRow row, int column) {
			switch (column) {
			case Cols.ROLL:
				return row.getRoll();

			case Cols.RESULT:
				return row.getResult();

			default:
				// Any column index outside ROLL and RESULT is shown as "?".
				return "?";
			}
		}
	}

	/**
	 * -----------------------------------------------------------------
	 * ROLL TABLE
	 * -----------------------------------------------------------------
	 */
	private JComponent buildContent_Table() {
		// sorting table
		ArrayList<HandoutTableRow> tableRows = new ArrayList<>();

		// The model starts with an empty list. The action classes read it through accessList, and
		// AddRowAction replaces it through assignList.
		RollableHandoutTableModel tableModel = new RollableHandoutTableModel();
		tableModel.assignList(tableRows);

		_table = D20LF.Tbl.common();
		// Mouser opens the cell editors on a double click, so cells are edited through popups
		// rather than in place.
		_table.addMouseListener(new Mouser());

		_table.setModel(tableModel);

		_table.setColumnSelectionAllowed(true);

		TableColumnModel columns = _table.getColumnModel();

		TableColumn colRoll = columns.getColumn(Cols.ROLL);
		// Only the Roll column is capped, which leaves the extra width to Result.
		colRoll.setMaxWidth(180);

		_table.setFillsViewportHeight(true);

		// The table reports sorting changes as a "sortingStatus" property, and the move buttons
		// depend on that state.
		_table.addPropertyChangeListener(new SortListener());
		_table.getSelectionModel().addListSelectionListener(new Selector());

		return LAF.Area.sPane(_table);
	}

	private class Selector implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent lse) {
			// Skips intermediate events while a selection is still being dragged, so the buttons
			// update once per finished change.
			if (!lse.getValueIsAdjusting())
				configureButtons();
		}
	}

	private class SortListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("sortingStatus".equals(evt.getPropertyName()))
				configureButtons();
		}
	}

	private class Mouser extends EliteMouseAdapter {
		@Override
		protected void leftClicked(MouseEvent me) {
			if (me.getClickCount() != 2)
				return;

			Point mouseAt = me.getPoint();

			// Uses the model row, so the popup edits the right list entry even when the view is
			// sorted.
			int row = _table.modelRowAtPoint(mouseAt);
			if (row >= 0) {
				RollableTableGump gump = null;

				int col = _table.columnAtPoint(mouseAt);
				// The column comes from the view, and any column other than ROLL or RESULT opens
				// no popup.
				switch (col) {
				case Cols.ROLL:
					gump = new RollGump(row);
					break;

				case Cols.RESULT:
					gump = new ResultGump(row);
					break;

				default:
					break;
				}

				if (gump != null)
					gump.trigger(_table, mouseAt);
			}
		}
	}

	private void configureButtons() {
		// _table is still null when buildContent calls this before the table is built, and in that
		// case nothing is changed.
		if (_table == null)
			return;

		boolean hasSelections = _table.getSelectedRowCount() > 0;
		boolean notSorting = !_table.isSorting();

		{ // 2 buttons that only have enablement when rows selected
			JComponent[] buttons = new JComponent[] {
					_buttonCopy, _buttonDelete
			};
			int i = buttons.length;
			while (i-- > 0)
				buttons[i].setEnabled(hasSelections);
		}

		{ // 2 buttons that are only available when rows are selected and the
			// table is NOT sorting
			JComponent[] buttons = new JComponent[] {
					_buttonBumpUp, _buttonBumpDown
			};
			// Moving rows is tied to an unsorted view because the move actions swap entries in
			// model order.
			boolean enable = hasSelections & notSorting;
			int i = buttons.length;
			while (i-- > 0) {
				buttons[i].setEnabled(enable);

				// The disclaimer is appended while the buttons are disabled and cut off again once
				// they are enabled. The endsWith and indexOf checks stop it from being added
				// twice. Both edits happen only when the DM shows tooltips.
				String disclaimer = "  This action is only available when the table is not sorted.";
				String tooltip = buttons[i].getToolTipText();
				if (enable) {
					int indexOf = tooltip.indexOf(disclaimer);
					if (-1 != indexOf && _dm.showTooltips())
						buttons[i].setToolTipText(tooltip.substring(0, indexOf));
				} else {
					if (!tooltip.endsWith(disclaimer) && _dm.showTooltips())
						buttons[i].setToolTipText(tooltip + disclaimer);
				}
			}
		}
	}

	private abstract class RollableTableGump extends D20PopupGump {
		public final void trigger(MultiSortTable table, Point mouseAt) {
			Point location = table.getLocationOnScreen();
			// Turns the click point, which is relative to the table, into screen coordinates by
			// offsetting it by the table's on-screen origin.
			location.translate(mouseAt.x, mouseAt.y);
			super.showWindow(_dm, table, location);
		}
	}

	private class RollGump extends RollableTableGump {
		private JTextField _text;
		private int row;

		protected RollGump(int row) {
			super();
			this.row = row;
		}

		@Override
		protected JComponent buildContent() {
			// The row is looked up by model index both when the popup is built and when it
			// commits, so the edit goes to the same list entry.
			HandoutTableRow tableRow = ((RollableHandoutTableModel) _table.getModel()).accessRow(row);

			_text = D20LF.T.field(tableRow.getRoll(), 16, 20);
			// Pressing Enter in the field acts as the popup's OK.
			_text.addActionListener(useClickOK_ActionListener());

			return D20PanelFactory.labeledBeneath(_text, Cols.ALL[Cols.ROLL]);
		}

		@Override
		protected JComponent declareInitialFocus() {
			return _text;
		}

		@Override
		protected void commit() throws UserVisibleException {
			HandoutTableRow tableRow = ((RollableHandoutTableModel) _table.getModel()).accessRow(row);
			// Stores the trimmed text straight into the row object held in the model's list.
			tableRow.setRoll(_text.getText().trim());
		}
	}

	private class ResultGump extends RollableTableGump {
		private JTextField _text;
		private int row;

		public ResultGump(int row) {
			super();
			this.row = row;
		}

		@Override
		protected JComponent buildContent() {
			HandoutTableRow tableRow = ((RollableHandoutTableModel) _table.getModel()).accessRow(row);

			_text = D20LF.T.field(tableRow.getResult(), 16, 20);
			_text.addActionListener(useClickOK_ActionListener());

			return D20PanelFactory.labeledBeneath(_text, Cols.ALL[Cols.RESULT]);
		}

		@Override
		protected JComponent declareInitialFocus() {
			return _text;
		}

		@Override
		protected void commit() throws UserVisibleException {
			HandoutTableRow tableRow = ((RollableHandoutTableModel) _table.getModel()).accessRow(row);
			tableRow.setResult(_text.getText().trim());
		}
	}

	/**
	 * -----------------------------------------------------------------
	 * Handout's View
	 * -----------------------------------------------------------------
	 */
	protected static <J extends JComponent> J reduce(J body) {
		return D20LF.F.reduce(body, 1f);
	}

	public static <J extends JComponent> J reduceButton(J button) {
		return D20LF.F.reduce(button, 2f);
	}

	private JComponent buildContent() {
		// Tab order follows this array, and modes[0] receives the initial focus below.
		Mode[] modes = new Mode[] { new SingleFile(), new MultipleFile(), new SingleURL() };

		this._buttonAdd = reduceButton(LAF.Button.common(new AddRowAction()));
		this._buttonCopy = reduceButton(LAF.Button.common(new CopyRowAction()));
		this._buttonDelete = reduceButton(LAF.Button.common(new DeleteRowAction()));
		this._buttonBumpUp = D20Tumbler.buildUpButton(new BumpUpRowAction());
		this._buttonBumpDown = D20Tumbler.buildDownButton(new BumpDownRowAction());

		// Runs while _table is still null, so it returns at once. Button states are set later, by
		// the selection and sort listeners.
		configureButtons();

		/**
		 * -----------------------------------------------------------------
		 * Table Button Area
		 * -----------------------------------------------------------------
		 */
		final JComponent areaWest = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		areaWest.add(_buttonAdd);
		areaWest.add(_buttonCopy);
		areaWest.add(_buttonDelete);

		final JComponent areaEast = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		areaEast.add(PanelFactory.newFloatingPanelV(_buttonBumpUp));
		areaEast.add(PanelFactory.newFloatingPanelV(_buttonBumpDown));

		final JComponent buttonArea = LAF.Area.Background.one();
		buttonArea.setLayout(new BorderLayout());
		buttonArea.add(areaWest, BorderLayout.WEST);
		buttonArea.add(areaEast, BorderLayout.EAST);

		/**
		 * -----------------------------------------------------------------
		 * Content Area
		 * -----------------------------------------------------------------
		 */
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel diceArea = new JPanel();
		JComponent tableArea = buildContent_Table();

		final String noun = "Rollable Handout";
		this._rollTumbler = new CardRow_DiceTumbler(noun, 1, 8, 0);
		this._rollTumbler.setEnabled(true);
		// The checkbox only toggles the tumbler's enablement. On OK its state decides whether the
		// table rows and dice are passed on.
		this._rowUseDice = new CardRow_Checkbox(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean selected = ((JCheckBox) e.getSource()).isSelected();
				CreateHandoutWRP.this._rollTumbler.setEnabled(selected);
			}
		});
		// Starts checked, so by default the roll table and dice are included.
		this._rowUseDice.setSelected(true);
		diceArea.add(this._rowUseDice);
		diceArea.add(this._rollTumbler);

		this._tabs = D20LF.Spcl.tabs();

		for (Mode mode : modes)
			this._tabs.addTab(mode.peekName(), mode);

		setInitialFocusComponent(modes[0]._textName);

		// The blocker is built around the tabs here, after the Mode constructors have run. The
		// Mode code only reads _blocker later, on Browse or commit.
		_blocker = D20LF.Spcl.blocker(_tabs);
		panel.add(_blocker);
		panel.add(diceArea);
		panel.add(tableArea);
		panel.add(buttonArea);
		return panel;
	}

	/**
	 * -----------------------------------------------------------------
	 * Buttons for the Table
	 * -----------------------------------------------------------------
	 */
	private abstract class SelectedRowAction extends AbstractAction {
		private SelectedRowAction(String name) {
			super(name);
		}

		public final void actionPerformed(ActionEvent ae) {
			// Indices are model rows, and the subclasses use them directly against the model's
			// list.
			int[] selected = _table.getSelectedModelRows();
			if (selected.length > 0) {
				recognizeSelected(selected);
			} else {
				D20LF.Dlg.showError(_table, "Select one or more rows and try again");
			}
		}

		public abstract void recognizeSelected(int[] selected);
	}

	private class AddRowAction extends AbstractAction {
		private AddRowAction() {
			super("Add");

			putValue(SHORT_DESCRIPTION, "Add a new row to the table");
		}

		public void actionPerformed(ActionEvent ae) {
			// Sorting is cancelled first, so the row appended at the end of the model list also
			// shows last and can be selected and scrolled to.
			_table.cancelSorting();
			// Copies the current list, appends a row holding "0" and "result", and installs the
			// copy as the model's list. rowAdded is then the last model index.
			List<HandoutTableRow> rows = new ArrayList<HandoutTableRow>(((RollableHandoutTableModel) _table.getModel())
					.accessList());
			// add a new row with default values
			rows.add(new HandoutTableRow("0", "result"));
			((RollableHandoutTableModel) _table.getModel()).assignList(rows);
			final int rowAdded = rows.size() - 1;
			((RollableHandoutTableModel) _table.getModel()).fireTableRowsInserted(rowAdded, rowAdded);
			_table.setSelectedModelRow(rowAdded);
			_table.scrollSelectionToVisible();
		}
	}

	private class DeleteRowAction extends SelectedRowAction {
		private DeleteRowAction() {
			super("Delete");

			putValue(SHORT_DESCRIPTION, "Delete the selected row on the table");
		}

		public void recognizeSelected(int[] selected) {
			if (!D20LF.Dlg.showConfirmation(_table, "Delete " + selected.length + " rows?"))
				return;

			List<HandoutTableRow> rows = ((RollableHandoutTableModel) _table.getModel()).accessList();
			// Removes from the last selected index backward. When the indices are ascending, each
			// removal leaves the indices still to be removed unchanged.
			for (int i = selected.length; i-- > 0;) {
				rows.remove(selected[i]);
			}

			((RollableHandoutTableModel) _table.getModel()).fireTableDataChanged();
		}
	}

	private class CopyRowAction extends SelectedRowAction {
		private CopyRowAction() {
			super("Copy");

			putValue(SHORT_DESCRIPTION, "Copy the selected row on the table");
		}

		public void recognizeSelected(int[] selected) {
			List<HandoutTableRow> rows = ((RollableHandoutTableModel) _table.getModel()).accessList();
			// Works backward and inserts each clone at the original's index, which pushes the
			// original down by one. For example, selecting {1, 3} inserts at 3 first, then at 1,
			// so index 1 stays valid.
			for (int i = selected.length; i-- > 0;) {
				int idx = selected[i];
				HandoutTableRow row = null;
				try {
					row = (HandoutTableRow) ((RollableHandoutTableModel) _table.getModel()).accessRow(idx)
							.clone();
					rows.add(idx, row);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}

			}
			((RollableHandoutTableModel) _table.getModel()).fireTableDataChanged();
		}
	}

	private abstract class BumpSelectedRowsAction extends SelectedRowAction {
		private BumpSelectedRowsAction() {
			super("Copy");
		}

		/**
		 * 
		 * @return the new selected rows, or null, if no change took place
		 */
		protected abstract int[] apply(int[] selected, List<HandoutTableRow> rows);

		@Override
		public void recognizeSelected(int[] selected) {
			List<HandoutTableRow> rows = ((RollableHandoutTableModel) _table.getModel()).accessList();
			int[] newSelection = apply(selected, rows);
			if (null != newSelection) {
				((RollableHandoutTableModel) _table.getModel()).fireTableDataChanged();
				// apply changes the selected array in place and returns it, so this call reselects
				// the rows at their shifted positions.
				_table.setSelectedModelRows(selected);
			} else
				D20Sound.beep();
		}
	}

	private class BumpUpRowAction extends BumpSelectedRowsAction {
		private BumpUpRowAction() {
			super();

			putValue(Action.NAME, "Move Up");
			putValue(SHORT_DESCRIPTION, "Moves each selected row up in the table");
		}

		@Override
		protected int[] apply(int[] selected, List<HandoutTableRow> rows) {
			// Assumes the selected indices are ascending. If the first one is row 0, the whole
			// move is refused.
			if (selected[0] == 0)
				return null;

			HandoutTableRow temp;
			int index;
			int indexAbove;
			// Each selected row swaps with the row above it, working top down. For example, {2, 3}
			// swaps 1↔2 and then 2↔3, so both rows move up one and the row that was at 1 ends up
			// at 3. The selection then becomes {1, 2}.
			for (int i = 0; i < selected.length; i++) {
				index = selected[i];
				indexAbove = index - 1;
				temp = rows.get(indexAbove);
				rows.set(indexAbove, rows.get(index));
				rows.set(index, temp);
			}
			int i = selected.length;
			while (i-- > 0) {
				selected[i]--;
			}

			return selected;
		}
	}

	private class BumpDownRowAction extends BumpSelectedRowsAction {
		private BumpDownRowAction() {
			super();

			putValue(Action.NAME, "Move Down");
			putValue(SHORT_DESCRIPTION, "Moves each selected row down in the table");
		}

		@Override
		protected int[] apply(int[] selected, List<HandoutTableRow> rows) {
			// The mirror of the move-up check: if the last selected index is the final row,
			// nothing moves.
			if (selected[selected.length - 1] == rows.size() - 1)
				return null;

			HandoutTableRow temp;
			int index;
			int indexBelow;
			// Swaps work bottom up, so a contiguous block moves as a unit. For example, {2, 3}
			// swaps 3↔4 and then 2↔3, which gives {3, 4}.
			for (int i = selected.length; i-- > 0;) {
				index = selected[i];
				indexBelow = index + 1;
				temp = rows.get(indexBelow);
				rows.set(indexBelow, rows.get(index));
				rows.set(index, temp);
			}

			int i = selected.length;
			while (i-- > 0) {
				selected[i]++;
			}

			return selected;
		}
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// Disable OK while the handouts are being created
		setEnabled_OK(false);

		class OKLogic extends BlockerControl {
			OKLogic() {
				// The constructor starts the worker thread right away, so work runs once new
				// OKLogic() has been created.
				super(OKLogic.class.getName(), "Creating Handout...", _blocker, false);
				startThread();
			}

			@Override
			protected void work() {
				try {
					Mode mode = (Mode) _tabs.getSelectedComponent();
					// Validation failures throw UserVisibleException, which is shown on the
					// blocker, and the window stays open for the user to correct the input.
					mode.commit();

					// create the base template(s)
					List<HandoutTemplate> templates = mode.produce();

					// The window is closed only after produce succeeds, so errors in either commit
					// or produce keep the dialog open.
					disposeWindow();

					// dice are enabled, so pass the table rows and dice along as well
					if (_rowUseDice.isSelected()) {
						List<HandoutTableRow> tableRows = ((RollableHandoutTableModel) _table.getModel())
								.accessList();

						// Rows are keyed by their roll text, so when two rows share a roll the
						// later row's result replaces the earlier one.
						HashMap<String, String> rows = new HashMap<>();
						for (HandoutTableRow row : tableRows) {
							rows.put(row.getRoll(), row.getResult());
						}

						new CreateHandoutsTask(_dm, templates, rows, _rollTumbler.getDice().toString());
					} else {
						new CreateHandoutsTask(_dm, templates, null, null);
					}

				} catch (UserVisibleException uve) {
					D20LF.Dlg.showError(_blocker, uve);

				} catch (Throwable t) {
					D20LF.Dlg.showError(_blocker, "Unexpected exception creating Handout", t);
				} finally {
					// OK is re-enabled whether the worker succeeded or failed, which undoes the
					// setEnabled_OK(false) at the start.
					setEnabled_OK(true);
				}
			}
		}

		new OKLogic();

		// Called right after the worker has been started on its own thread.
		haltOKRecognition();
	}

	public String getTitle() {
		return "Create Handout";
	}
}
