/*
 * Shows a creature's current movement speed as a clickable label, and lets the user edit every
 * movement type in a popup table. The label shows the speed for the current type, or for the
 * default type when none is current, converted from squares into the user's preferred units.
 * Clicking the label opens EditGump, which lists each movement type from Rules. Its commit
 * converts the edited values back to squares, writes them into the creature's speeds and calls
 * refresh so the label follows. The outer commit then copies the speeds, the type and that type's
 * speed onto a target creature.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureSpeeds;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.Verifiable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class Content_Speed extends AbstractCreatureContent implements Verifiable {
	private static final long serialVersionUID = 1137759967210676918L;

	/**
	 * Supplies the unit preferences used for every squares/units conversion, and is passed as the
	 * owner when the popup opens.
	 */
	private final AbstractApp _app;

	private final JLabel _labelSpeed;

	/**
	 * The movement type currently shown; refresh resets it and the outer commit reads it.
	 */
	private String _type;

	/**
	 * Static, so only one toolkit-wide listener exists across all instances; each buildContent
	 * replaces it rather than adding another.
	 */
	private static AWTEventListener _tableListener;

	public Content_Speed(AbstractApp app, AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		_app=app;

		_labelSpeed=D20LF.L.labelCommon(String.valueOf(""));
		_labelSpeed.setBorder(BorderFactory.createCompoundBorder(D20LF.Brdr.outline(), D20LF.Brdr.padded(0, 2, 0, 2)));
		_labelSpeed.setBackground(Color.WHITE);
		_labelSpeed.setOpaque(true);
		_labelSpeed.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Makes the label behave like a button, so a click runs MouseClickAction and opens the
		// editor popup.
		new ButtonMimicAdapter(_labelSpeed, new MouseClickAction());

		this._type = template.getTemplate().getSpeedType();

		// Falls back to the default type when no current type is set, so the label shows a speed
		// for some type.
		this._type = template.getTemplate().accessSpeeds().getCurrentSpeedType();
		if(null==_type)
			this._type = template.getTemplate().accessSpeeds().getDefaultType();
		refresh(_type, template.getTemplate().accessSpeeds().accessSpeedAndAllMods(_type));

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_labelSpeed, "Speed"), BorderLayout.CENTER);
	}

	/**
	 * Any failure reading the names, including the value not being a String array, yields an empty
	 * array instead of propagating.
	 */
	public static String[] fetchSpeedTypes() {
		String[] types;

		try {
			types = (String[]) Rules.getInstance().getFieldValue("Rules.MovementType.FULLNAMES");
		} catch (Exception e) {
			types = new String[0];
		}

		return types;
	}

	private void refresh(String type, int speedInUnits) {
		// Converts the value from squares into the preferred units before showing it.
		this._labelSpeed.setText(Integer.toString(_app.accessPreferences().accessUnits().fromSquaresToUnits(speedInUnits)));                    
	}

	@Override
	public void refresh() {
		// Re-reads the type each time because the popup commit may have changed the current speed
		// type.
		this._type = accessCreature().getTemplate().accessSpeeds().getCurrentSpeedType();
		if(null==_type)
			this._type = accessCreature().getTemplate().accessSpeeds().getDefaultType();

		refresh(_type, accessCreature().getTemplate().accessSpeeds().accessSpeedAndAllMods(_type));

	}

	/**
	 * Fails only when the label text is empty.
	 */
	public void verify() throws VerificationException {
		String valueText = _labelSpeed.getText();

		if (valueText.length() == 0) {
			throw new VerificationException("Creature must have a Speed");
		}
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		// Copies the whole speeds collection from the displayed creature first, then the type and
		// that type's speed.
		template.getTemplate().setSpeeds(accessCreature().getTemplate().getSpeeds());
		// The comparison ignores case, so a type that differs only in letter case is left as it is
		// on the target.
		if (!template.getTemplate().getSpeedType().equalsIgnoreCase(_type))
			template.getTemplate().setSpeedType(_type);
		// Auto-unboxing requires the speed map to hold an entry for _type; the value is in squares
		// and is narrowed to a byte, so values outside -128..127 wrap.
		int speed = accessCreature().getTemplate().accessSpeeds().getMapSpeed().get(_type);
		template.getTemplate().setSpeed((byte) speed);
	}

	private class MouseClickAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			// A new popup is built on every click, so it always starts from the creature's current
			// speeds.
			EditGump gump = new EditGump();
			gump.showWindow(_app, _labelSpeed);
		}
	}

	private class EditGump extends D20PopupGump {
		public EditGump() {
			super("Edit Speed ");
		}

		private SpeedTableModel model;
		private MultiSortTable table;

		/**
		 * Builds one row per movement type, each converted from squares to preferred units: actual
		 * speed, basic mod and feature bonus. The row for the current type is checked.
		 */
		protected JComponent buildContent() {
			String[] types = fetchSpeedTypes();

			List<Entry> entryList = new ArrayList<Entry>();
			CreatureSpeeds speeds = accessCreature().getTemplate().accessSpeeds();
			String current = speeds.getCurrentSpeedType();
			for (String type : types) {
				int speed = _app.accessPreferences().accessUnits().fromSquaresToUnits(speeds.accessActualSpeed(type));
				int mod = _app.accessPreferences().accessUnits().fromSquaresToUnits(speeds.accessBasicMod(type));
				int bonus = _app.accessPreferences().accessUnits().fromSquaresToUnits(speeds.accessFeatureSpeedBonusForType(type));
				boolean selected = type.equals(current);
				Entry entry = new Entry(selected, type, speed, mod, bonus);
				entryList.add(entry);
			}

			JComponent area = PanelFactory.newClearPanel(new BorderLayout());
			// Height grows with the row count: with 4 types the panel asks for 20 + 4*17 = 88
			// pixels, at a width of 350.
			area.setPreferredSize(new Dimension(350, 20 + entryList.size()*17));
			this.model = new SpeedTableModel(entryList);
			this.table = new MultiSortTable(this.model);
			JScrollPane pane = LAF.Area.sPane(table);

			this.table.setSortingStatus(1, 1);

			LAF.Table.mold(this.table);
			// Column 0 holds the checkbox, so it is capped at 17 pixels; the type name gets the
			// widest share.
			this.table.getColumnModel().getColumn(0).setMaxWidth(17);
			this.table.getColumnModel().getColumn(1).setPreferredWidth(75);
			this.table.getColumnModel().getColumn(2).setPreferredWidth(25);
			this.table.getColumnModel().getColumn(3).setPreferredWidth(25);
			this.table.getColumnModel().getColumn(4).setPreferredWidth(25);

			// When focus leaves the table for a component that is not its direct child, any edit
			// in progress is committed, or cancelled if the editor rejects its value, and the
			// selection is cleared. Focus moving into the table's own editor leaves the edit open.
			this.table.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					Component hasFocus = e.getOppositeComponent();
					//if the thing getting focus is a child of the table, then I don't really care. 
					if(hasFocus == null || !hasFocus.getParent().equals(table)) {
						TableCellEditor tce = table.getCellEditor();
						if(tce != null && !tce.stopCellEditing())
							tce.cancelCellEditing();
						table.clearSelection();
					}
				}
			});

			// Removing the previous static listener first means reopening the popup replaces it.
			// On the first open it is null, which Toolkit ignores.
			Toolkit.getDefaultToolkit().removeAWTEventListener(_tableListener);
			// Unlike the focus listener above, this one sees focus and mouse events from every
			// component in the application. It therefore also catches focus leaving an editor
			// component inside the table.
			_tableListener = new AWTEventListener() {
				@Override
				public void eventDispatched(AWTEvent event) {
					if(event instanceof FocusEvent) {
						FocusEvent focusEvent = (FocusEvent)event;
						if(focusEvent.getID() == FocusEvent.FOCUS_LOST) {
							Component focusTo = focusEvent.getOppositeComponent();
							Component focusFrom = focusEvent.getComponent(); 

							// focusFrom may be the table or its editor child; getTableFrom returns
							// null for anything else, and then the helpers below do nothing.
							JTable table = getTableFrom(focusFrom);

							if(focusTo == null || !focusTo.getParent().equals(table)) {
								stopCellEditing(table);
								clearSelection(table);			
							}
						}
					} else if(event instanceof MouseEvent) {
						MouseEvent mouseEvent = (MouseEvent)event;
						if(mouseEvent.getID() == MouseEvent.MOUSE_CLICKED) {
							Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
							
							JTable table = getTableFrom(focusOwner);

							// A click on the table itself is ignored, so normal cell selection and
							// editing still work. A click elsewhere ends editing only when the
							// focus owner is the table itself, not an editor child of it.
							if(table != null && mouseEvent.getComponent() != table) {
								if(focusOwner != null && !focusOwner.getParent().equals(table)) {
									stopCellEditing(table);
									clearSelection(table);
								}
							}
						}
					}
				}
				
				// Looks only one level up, so a component nested deeper inside a table is not
				// matched.
				protected JTable getTableFrom(Component component) {
					JTable table = null;
					if(component instanceof JTable)
						table = (JTable)component;
					else if(component != null && component.getParent() instanceof JTable)
						table = (JTable)component.getParent();
					
					return table;
				}
				
				protected void clearSelection(JTable table) {
					if(table != null) {
						table.clearSelection();
					}
				}
				
				protected void stopCellEditing(JTable table) {
					if(table != null) {
						TableCellEditor cellEditor = table.getCellEditor();
						// stopCellEditing returns false when the editor's value is rejected; the
						// edit is then cancelled so the table does not stay in edit mode.
						if(cellEditor != null && !cellEditor.stopCellEditing())
							cellEditor.cancelCellEditing();
					}
				}
			};
			Toolkit.getDefaultToolkit().addAWTEventListener(_tableListener, AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);

			area.add(pane, BorderLayout.CENTER);

			return area;
		}

		/**
		 * Converts each row's speed and mod back from preferred units to squares and stores them;
		 * the bonus column is display-only and is not written back. The checked row becomes the
		 * current speed type, and its speed in squares is narrowed to a byte.
		 */
		protected void commit() throws UserVisibleException {
			List<Entry> speeds = this.model.get_mvcs();
			for (Entry entry : speeds) {
				int speed = _app.accessPreferences().accessUnits().fromUnitsToSquares(entry._speed);
				int mod = _app.accessPreferences().accessUnits().fromUnitsToSquares(entry._mod);
				accessCreature().getTemplate().accessSpeeds().assignSpeed(entry._type, speed);
				accessCreature().getTemplate().accessSpeeds().assignSpeedMod(entry._type, mod);
				if (entry._selected) {
					accessCreature().getTemplate().accessSpeeds().assignCurrentSpeedType(entry._type);
					accessCreature().getTemplate().setSpeedType(entry._type);
					accessCreature().getTemplate().setSpeed((byte) speed);
				}
			}
			// Refreshes the outer panel so the label shows the newly committed current speed.
			Content_Speed.this.refresh();
		}

		/**
		 * One table row; its values are in preferred units, not squares.
		 */
		private class Entry {
			boolean _selected;
			String _type;
			int _speed;
			int _mod;
			int _bonus;

			private Entry(boolean selected, String type, int actual, int mod, int bonus) {
				this._type = type;
				this._mod = mod;
				this._speed = actual;
				this._bonus = bonus;
				this._selected = selected;

			}
		}

		/**
		 * Wraps the entry list built in buildContent and edits those Entry objects in place;
		 * commit reads the same list back.
		 */
		private class SpeedTableModel extends AbstractTableModel {
			private List<Entry> _mvcs;

			public List<Entry> get_mvcs() {
				return _mvcs;
			}

			private final String[] HEADERS = { "Current", "Type", "Basic", "Mod", "Bonus" };

			public SpeedTableModel(List<Entry> mvcs) {
				_mvcs = mvcs;
			}

			public int getColumnCount() {
				return HEADERS.length;
			}

			public int getRowCount() {
				return _mvcs.size();
			}

			public String getColumnName(int col) {
				return HEADERS[col];
			}

			public Object getValueAt(int row, int col) {
				Entry mvc = _mvcs.get(row);

				switch (col) {
				case 0:
					return mvc._selected;
				case 1:
					return mvc._type;
				case 2:
					return String.valueOf(mvc._speed);
				case 3:
					return String.valueOf(mvc._mod);
				case 4:
					return String.valueOf(mvc._bonus);
				default:
					return "NA";
				}
			}

			/**
			 * Type and Bonus are read-only; Current, Basic and Mod can be edited.
			 */
			public boolean isCellEditable(int row, int col) {
				if (col == 1 || col == 4) {
					return false;
				}
				return true;
			}

			public Class getColumnClass(int c) {
				// Uses row 0's value type, so column 0 reports Boolean and JTable shows it as a
				// checkbox, while the numeric columns report String and use a text editor.
				return getValueAt(0, c).getClass();
			}

			public void setValueAt(Object value, int row, int col) {
				Entry mvc = _mvcs.get(row);

				switch (col) {
				case 0:
					// Checking a row first unchecks every row, then checks this one, so at most
					// one row is current. Unchecking is ignored, which keeps the current row
					// checked.
					boolean val = ((Boolean) value).booleanValue();
					if (val) {
						for (int i = 0; i < _mvcs.size(); i++) {
							_mvcs.get(i)._selected = false;
							fireTableCellUpdated(i, 0);
						}
						mvc._selected = true;
					}
					break;
				case 2:
					// Integer.valueOf throws NumberFormatException for text that is not a whole
					// number, e.g. "30ft".
					mvc._speed = Integer.valueOf((String) value);
					break;
				case 3:
					mvc._mod = Integer.valueOf((String) value);
					break;
				}
			}
		}
	}

}
