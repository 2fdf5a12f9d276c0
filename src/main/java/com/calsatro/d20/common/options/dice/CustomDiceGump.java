/*
 * Keeps a list of user-named custom dice, loaded through DiceHelper and saved or deleted through
 * it, and shows each as a selectable row in a one-column panel. The button bar drives the add,
 * edit and delete flows, each of which changes the list, the store and the rows together, then
 * calls rebuildDisplay. _area can swap its whole body for a dice-style picker and later restore
 * the original. The shared state is _customDiceList, the rows in _display and _selected, the
 * selected row. The static parseDice methods stand apart: they turn dice text into a rolled or
 * rebuilt string.
 */
package com.calsatro.d20.common.options.dice;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBodyPanel;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.AvoidMainMenu;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.common.control.exception.NameCollisionException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import dev.diceroll.parser.Dice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

public class CustomDiceGump extends AbstractTabletopGump implements AvoidMainMenu {

	/**
	 * Supplies the script manager, the dice look-and-feel and the menu used by the commit and
	 * style-picker actions.
	 */
	private final AbstractApp _app;
	/**
	 * Returned by buildGumpContent, so the style picker can replace and restore everything shown
	 * in the gump.
	 */
	private final CanReplaceBodyPanel _area;
	private final JComponent _display;

	/**
	 * Only the accessor pair below reads or writes this flag.
	 */
	private boolean _addDieIsVisible = false;

	/**
	 * The highlighted row; edit and delete act on its dice, and the edit and delete buttons are
	 * enabled only while it is non-null.
	 */
	private CustomDiceWidget _selected = null;

	private final JButton _addButton, _delButton, _editButton;

	/**
	 * Persisted order; rows added by the add and edit flows go to the top of the display, while
	 * the list appends at the end.
	 */
	private ArrayList<CustomDice> _customDiceList;

	private static final int PREF_W = 200;
	private static final int PREF_H = 180;

	public CustomDiceGump(AbstractApp app) {
		_app = app;
		this._display = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		this._area = new CanReplaceBodyPanel();

		this._addButton = LAF.Button.png("roundAdd", new AddAction());
		this._delButton = LAF.Button.png("roundDelete", new DeleteAction());
		this._editButton = LAF.Button.png("edit", new EditAction());

		accessGumpContent();

		// Must run before updateIcons, which iterates the list; a null list would throw there.
		initializeDice();
		updateIcons();
	}

	/**
	 * Any load failure is logged and replaced by an empty list, so the gump still opens with no
	 * dice instead of failing.
	 */
	private void initializeDice() {
		try {
			this._customDiceList = DiceHelper.loadSavedDice();
		} catch (Exception e) {
			LoggingManager.warn(CustomDiceGump.class, "Failed to load dice", e);
			this._customDiceList = new ArrayList<>();
		}
	}

	/**
	 * Names must be unique by exact, case-sensitive equals. The collision check runs before
	 * anything changes, so a rejected dice is neither listed nor saved.
	 */
	private void addCustomDice(CustomDice dice) throws NameCollisionException {
		String desiredName = dice.accessName();

		for (CustomDice existingDice : this._customDiceList) {
			if (desiredName.equals(existingDice.accessName()))
				throw new NameCollisionException(desiredName);
		}

		this._customDiceList.add(dice);

		DiceHelper.saveDice(dice);
	}

    /**
     * Removes by equals from the list and then asks DiceHelper to delete the stored copy; the
     * caller removes the row.
     */
    private void deleteCustomDice(CustomDice dice) {
        this._customDiceList.remove(dice);

        DiceHelper.deleteDice(dice);
    }

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		// No context menu is offered for this gump.
		return null;
	}

	/**
	 * Text containing "func" is first passed to the script manager with the creature as context;
	 * the result is then rolled and returned as a string, e.g. "2d6" might give "7".
	 */
	public static String parseDice(String text, GenericCreatureModel creature){
		if(text.contains("func"))
			text = Rules.getInstance().getAbstractApp().accessScriptManager().processExpression(text, creature);

		String retv = Dice.roll(text)+"";
		System.out.print("Testing parser "+text+" rolled "+retv);
		return retv;
	}

	/**
	 * Works in two passes: func(...) calls are replaced by their script results, then the
	 * remaining text is tokenised by one regex whose capture groups each hold one kind of token.
	 */
	public static String parseDice(String text){
		//collect the parsed dice and the operators between them
		ArrayList<com.calsatro.d20.common.dice.Dice> diceStatements = new ArrayList<com.calsatro.d20.common.dice.Dice>();
		ArrayList<String> operators = new ArrayList<String>();

		//test for func and run inner expression
		String funcEx = "(func[\\(])?(([a-zA-Z0-9,\"]*)?([\\(\\)]?)?)*([\\)])?";
		// For "func(foo) + 1d6" one match is "func(foo)": spaces are removed, substring(5) drops
		// "func(" to give "foo)", and chop drops the ")" to give "foo". Matches not starting with
		// "func(" are ignored.
		Pattern ff =Pattern.compile(funcEx);
		// The matcher scans the original string while the replacements build a new text, so
		// replacing never shifts the scan.
		Matcher f = ff.matcher(text);
		while (f.find()){
			String eval = f.group().toString();
			if (eval.startsWith("func(")) {
				System.out.println("Found function: " + eval);
				String result = "0";
				try {
					String func = eval;
					func = func.replaceAll("\\s+", "");
					func = func.substring(5);
					func = StringUtils.chop(func);
					System.out.println("running func " + func);
					result = Rules.getInstance().getAbstractApp().accessScriptManager().processExpression(func);
					//an unevaluated function counts as 0
					System.out.println("result of eval " + result);
					// When the script manager hands the input back unchanged, the call is treated
					// as unevaluated and becomes "0"; an exception also leaves "0".
					if (result.equals(func))
						result = "0";
				} catch (Exception e) {
				}

				text = StringUtils.replace(text, eval, result);
				System.out.println("replaced " + eval + " with " + result);
				System.out.println("results: " + text);
			}
		}


		System.out.println("running match for: "+text);

		//strip whitespace left over
		text = text.replaceAll("\\s+","");		//strip whitespace
		// Lowercasing lets "D6" match the lowercase die letters below.
		text = text.toLowerCase();

		/*
		 * The Regex to parse the command
		 *
		 * each token kind (operator, keyword, brackets, number, die type, sides)
		 * has its own capture group, so the group index tells which part matched
		*/
			String regex = "([-+\\*/,;])*(dice|rol|func|e|p|m)*(([\\)])*([\\)]))*([\\[\\]])*([\\(\\)])*([0-9]*)?(d|f|lk|sk)*([0-9]+)?";

		//create the pattern
		Pattern p = Pattern.compile(regex);
		//pass the pattern to regex matcher
		Matcher m = p.matcher(text);

		//while matches are found process
		com.calsatro.d20.common.dice.Dice newDice = null;
		// Declared for operator tracking; not read in the shown loop.
		char nextOp = '?';
		// Nesting level of "(" or "[", used as the key into toResolve.
		int depth = 0;
		int matches = 0;
		HashMap<Integer,com.calsatro.d20.common.dice.Dice> toResolve = new HashMap<Integer,com.calsatro.d20.common.dice.Dice>();
		String statement = "";
		// The groups are: 1 operator, 2 keyword, 3 to 5 closing parens, 6 square bracket, 7 round
		// bracket, 8 count digits, 9 die kind, 10 sides. Groups that did not take part are null
		// and skipped, so previous always holds the last group that did match.
		while (m.find ()) {
			//start building a die
			newDice = new com.calsatro.d20.common.dice.Dice ();
			// Each match starts from 1 die of 6 sides with no modifier.
			newDice.setNum(1);
			newDice.setSides(6);
			newDice.setMod(0);

			System.out.println("==> match " + matches + " <=="+m.group().toString());

			//append the match and increment counter
			statement += m.group().toString();
			matches++;

			//init types
			String type ="";
			String temp="";
			int num = 0;
			int dieType = 0;
			int mod = 0;
			String op = "";
			String previous ="";
			String current ="";
			// The fields parsed from the groups are set on thisRoll.
			com.calsatro.d20.common.dice.Dice thisRoll = new com.calsatro.d20.common.dice.Dice();

			//print the groups out
			for (int i = 1; i <= m.groupCount(); i++) {
				//if there is a capture of some type
				if(m.group(i) !=null){
					current = m.group(i);

					//set the current depth and save the Dice for later
					if(current.equals("(") || current.equals("[")){
						depth++;
						// The roll open at this level is kept under the new depth so it can be
						// looked up when the bracket closes.
						toResolve.put(depth,thisRoll);
					}

					if(current.equals(")") || current.equals("]")){
						depth--;
					}

					System.out.println("group" + i+ ": "+ current + " @ depth "+depth);
					if(!current.equalsIgnoreCase("dice") && !current.equalsIgnoreCase("roll") && !current.equalsIgnoreCase("func")){
						if(current.equals("m"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.MINIMUM);
						else if(current.equals("p"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.PASSFAIL);
						else if(current.equals("d")) {
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.DICE);
							// The count comes from the digit group just before "d" in the same
							// match, so "2d6" gives 2. With no digits that group is the empty
							// string, and the count is left at its default.
							if (previous.length() > 0)
								thisRoll.setNum(Integer.parseInt(previous));
						}
						else if(current.equals("f"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.FUDGE);
						else if (current.equals("lk"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.KEEPBEST);
						else if (current.equals("sk"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.KEEPWORST);
						else if (current.equals("r"))
							thisRoll.SetRollType(com.calsatro.d20.common.dice.Dice.RollType.DYNAMIC);
					}

					//detect die val
					if(previous.equals("d")) {
						// Tracing "2d6": group 8 gives "2", group 9 gives "d", so the count
						// becomes 2, and group 10 sees previous "d", so the sides become 6.
						thisRoll.setSides(Integer.parseInt(current));
					}
					previous = current;
				}
			}
		}

		//if the statement ended
		if (!(newDice == null))
			diceStatements.add(newDice);

		//rebuild the result string
		String retv = "";
		// Interleaves each statement with the operator at the same index; operators gets no
		// entries in this method, so only statements are joined.
		for(int d=0;d<diceStatements.size();d++){

			if(diceStatements.get(d)!=null)
				retv += diceStatements.get(d);
			if(d<operators.size() && (operators.get(d)!=null))
				retv += operators.get(d);
		}

		return retv;
	}

	private class AddAction extends AbstractAction {
		private AddAction() {
			putValue(Action.SHORT_DESCRIPTION, "Add");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The editor row goes in at index 0, above every existing row, and takes focus so the
			// name can be typed at once.
			NewDicePlaceholder placeholder = new NewDicePlaceholder();
			_display.add(placeholder, 0);
			rebuildDisplay();
			placeholder._textName.requestFocus();
		}

		/**
		 * Inline editor row with an OK button, Name and Dice fields, and a cancel button.
		 */
		private class NewDicePlaceholder extends JComponent {

			private final JTextField _textName, _textRoll;
			private final JButton _buttonOK;

			private NewDicePlaceholder() {
				final int TT = 14;
				this._textName = D20LF.T.field("some dice", TT);
				this._textRoll = D20LF.T.field("1d4+1", TT);

				CommitAction actionCommit = new CommitAction();

				this._buttonOK = LAF.Button.ok(actionCommit);

				// Pressing Enter in either field commits, just like clicking OK.
				this._textName.addActionListener(actionCommit);
				this._textRoll.addActionListener(actionCommit);

				final String[] texts = { "Name", "Dice" };
				final JComponent[] wests = new JComponent[texts.length];
				int i = wests.length;
				// Counts down from the last index, filling each label slot once.
				while (i-- > 0)
					wests[i] = D20LF.L.label(texts[i], SwingConstants.RIGHT, D20LF.F.common(12f));

				JComponent[] centers = { this._textName, this._textRoll, };

				this.setLayout(new BorderLayout(4, 0));
				this.add(this._buttonOK, BorderLayout.WEST);
				this.add(D20LF.Pnl.labeled(wests, centers), BorderLayout.CENTER);
				this.add(LAF.Button.cancel(new DiscardAction()), BorderLayout.EAST);
				this.setBorder(D20LF.Brdr.padded(2, 4, 2, 4));
			}

			private class CommitAction extends AbstractAction {

				@Override
				public void actionPerformed(ActionEvent ae) {

					//PARSE DICE HERE
					String text = _app.accessScriptManager().processExpression(_textRoll.getText().trim());



					try {
						// This will throw a DiceFormatException if the text is an expression.
						System.out.println("Building Dice from text");
						// Plain dice syntax such as "1d4+1" becomes a Dice; anything else throws
						// DiceFormatException and falls back to an expression below.
						CustomDice dice = new CustomDice(new com.calsatro.d20.common.dice.Dice(text), _textName.getText().trim());

						addCustomDice(dice);

						// The editor row is replaced only after the dice is stored, so a failed
						// add leaves it open for correction.
						_display.remove(NewDicePlaceholder.this);
						_display.add(new CustomDiceWidget(dice), 0);
						rebuildDisplay();

					} catch (DiceFormatException dfe) {
						//Fall back to an expression
						System.out.println("Building Dice from expression");
						// The fallback keeps the text as a ValueOrExpression under the same name.
						CustomDice dice = new CustomDice(new ValueOrExpression(text), _textName.getText().trim());
						try {
							// This try is needed because the catch clauses beside this one do not
							// cover code that runs inside a catch block.
							addCustomDice(dice);
						} catch (NameCollisionException nce) {
							// A duplicate name keeps the editor open, moves focus back to the name
							// field and beeps.
							_textName.requestFocus();
							Toolkit.getDefaultToolkit().beep();
							return;
						}

						_display.remove(NewDicePlaceholder.this);
						_display.add(new CustomDiceWidget(dice), 0);
						rebuildDisplay();

					} catch (NameCollisionException nce) {
						_textName.requestFocus();
						Toolkit.getDefaultToolkit().beep();
					} catch (Exception e) {
						// Any other failure is only logged, and the editor row stays on screen.
						LoggingManager.severe(CommitAction.class, "Failed to add dice", e);
					}
				}
			}

			private class DiscardAction extends AbstractAction {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Drops the editor without storing anything.
					_display.remove(NewDicePlaceholder.this);
					rebuildDisplay();
				}
			}
		}
	}

	private class EditAction extends AbstractAction {
		private EditAction() {
			putValue(Action.SHORT_DESCRIPTION, "Edit selected dice");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (null != _selected) {

				CustomDice dice = _selected._dice;

				//get widget index
				int idx = 0;
				// Records the selected row's slot so the editor can appear in its place.
				Container c = _selected.getParent();
				int total = c.getComponentCount();
				for(int i=0;i<total;i++){
					if(c.getComponent(i)==_selected)
						idx = i;
				}

				// On confirmation the old dice is removed from the list and the store before
				// editing, so saving the same name later does not collide. The editor is inserted
				// either way; if the user declines, the old row stays and is pushed down one slot.
				if (D20LF.Dlg.showConfirmation(_display, "Edit '" + dice.accessName() + "'?")) {
					deleteCustomDice(dice);
					_display.remove(_selected);
					_selected = null;
					rebuildDisplay();
				}

				//create a copy to edit
				NewDicePlaceholder placeholder = new NewDicePlaceholder();
                placeholder.setName(dice.accessName());
				// Fills the roll field from the Dice if present, otherwise from the expression's
				// text.
				if(dice.getDice() != null)
					placeholder.setRoll(dice.getDice().toString());
				else
					placeholder.setRoll(dice.getExpression().toString());
				//in place of widget
				_display.add(placeholder, idx);
				rebuildDisplay();
				placeholder._textName.requestFocus();
			}
		}

		private class NewDicePlaceholder extends JComponent {

			private final JTextField _textName, _textRoll;
			private final JButton _buttonOK;

			private NewDicePlaceholder() {
				final int TT = 14;
				this._textName = D20LF.T.field("some dice", TT);
				this._textRoll = D20LF.T.field("1d4+1", TT);

				CommitAction actionCommit = new CommitAction();

				this._buttonOK = LAF.Button.ok(actionCommit);

				this._textName.addActionListener(actionCommit);
				this._textRoll.addActionListener(actionCommit);

				final String[] texts = { "Name", "Dice" };
				final JComponent[] wests = new JComponent[texts.length];
				int i = wests.length;
				while (i-- > 0)
					wests[i] = D20LF.L.label(texts[i], SwingConstants.RIGHT, D20LF.F.common(12f));

				JComponent[] centers = { this._textName, this._textRoll, };

				this.setLayout(new BorderLayout(4, 0));
				this.add(this._buttonOK, BorderLayout.WEST);
				this.add(D20LF.Pnl.labeled(wests, centers), BorderLayout.CENTER);
				this.add(LAF.Button.cancel(new DiscardAction()), BorderLayout.EAST);
				this.setBorder(D20LF.Brdr.padded(2, 4, 2, 4));
			}

            /**
             * Redirects the component name to the name field, so any caller of setName or getName
             * on this row reads or writes the typed name.
             */
            @Override
            public void setName(String name){
                _textName.setText(name);
            }

            @Override
            public String getName(){
                return _textName.getText();
            }

			public void setRoll(String roll){
				_textRoll.setText(roll);
			}

			public String getRoll(){
				return _textRoll.getText();
			}

			private class CommitAction extends AbstractAction {

				@Override
				public void actionPerformed(ActionEvent ae) {
					// Unlike the add flow, the roll text is used as typed, without going through
					// the script manager.
					CustomDice dice = null;
					try {
						//Create a new die here
						dice = new CustomDice(new com.calsatro.d20.common.dice.Dice(_textRoll.getText().trim()), _textName.getText().trim());
					}
					catch (DiceFormatException dfe){
						dice = new CustomDice(new ValueOrExpression(_textRoll.getText().trim()), _textName.getText().trim());
					}

					try {
						addCustomDice(dice);

						_display.remove(NewDicePlaceholder.this);
						// The saved row goes to the top of the display, not back to the slot that
						// was edited.
						_display.add(new CustomDiceWidget(dice), 0);
						rebuildDisplay();

					} catch (NameCollisionException nce) {
						_textName.requestFocus();
						Toolkit.getDefaultToolkit().beep();
					} catch (Exception e) {
						LoggingManager.severe(CommitAction.class, "Failed to add dice", e);
					}
				}
			}

			private class DiscardAction extends AbstractAction {

				@Override
				public void actionPerformed(ActionEvent e) {
					_display.remove(NewDicePlaceholder.this);
					rebuildDisplay();
				}
			}
		}
	}

	private class DeleteAction extends AbstractAction {
		private DeleteAction() {
			putValue(Action.SHORT_DESCRIPTION, "Delete selected dice");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (null != _selected) {
				CustomDice dice = _selected._dice;
				// Deletion needs confirmation; after it the list, the store, the row and the
				// selection are all cleared.
				if (D20LF.Dlg.showConfirmation(_display, "Delete '" + dice.accessName() + "'?")) {
					deleteCustomDice(dice);
					_display.remove(_selected);
					_selected = null;
					rebuildDisplay();
				}
			}
		}
	}

	private class ChangeDiceSetAction extends AbstractAction implements BodyReplacer {
		private ChangeDiceSetAction() {
			putValue(Action.SHORT_DESCRIPTION, "Change the dice graphics");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Shows provideContent in place of the normal body until a pick or cancel calls
			// restoreBody.
			_area.substituteBody(this);
		}

		@Override
		public JComponent provideContent() {
			JComponent dice = buildContent_DicePickers();

			JComponent areaDice = PanelFactory.newClearPanel();
			JLabel title = D20LF.L.labelCommon("Select dice pattern");
			D20LF.F.goBold(title);
			areaDice.add(title, BorderLayout.NORTH);
			areaDice.add(dice, BorderLayout.CENTER);

			JComponent area = PanelFactory.newClearPanel();
			area.add(D20LF.Spcl.sPane(areaDice, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
			area.add(buildContent_Commands(), BorderLayout.SOUTH);
			return area;
		}

		/**
		 * Each subdirectory of res/img/dicebag/dice, resolved against the working directory, is
		 * offered as one dice style. A missing directory makes listFiles return null and leaves
		 * the panel empty.
		 */
		private JComponent buildContent_DicePickers() {
			JComponent content = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 4));

			File dir = new File("res/img/dicebag/dice");
			File[] children = dir.listFiles();

			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						String folder = children[i].getName();
						String name = "d20";

						// A 1d20 preview dice; only its icons are used here to show the style.
						CustomDice dice = new CustomDice(new com.calsatro.d20.common.dice.Dice(1, 20), name);

						if (children[i].exists()) {

							ImageIcon icon = DiceResources.loadIconNormal(folder, name);
							ImageIcon iconHover = DiceResources.loadIconHover(folder, name);
							ImageIcon iconClick = DiceResources.loadIconPress(folder, name);

							// A width below 1 means the icon image did not load, so that folder
							// gets no entry.
							if (icon.getIconWidth() >= 1) {
								Action actionPicker = new DicePickerActionPerformed(dice, folder);

								JLabel labelName = D20LF.L.labelCommon(folder, SwingConstants.LEFT, 22);
								labelName.setCursor(new Cursor(Cursor.HAND_CURSOR));
								// Makes the folder label clickable with the same action as the
								// icon button.
								new ButtonMimicAdapter(labelName, actionPicker);

								JComponent widget = PanelFactory.newClearPanel();

								widget.add(DiceLAF.createDiceButton(actionPicker, icon, iconHover, iconClick), BorderLayout.WEST);
								widget.add(labelName);

								widget.setBorder(D20LF.Brdr.padded(2));

								content.add(widget);
							}
						}
					}
				}
			}

			return content;
		}

		private class DicePickerActionPerformed extends AbstractCustomDiceAction {

			private final String _folder;

			private DicePickerActionPerformed(CustomDice dice, String folder) {
				super(dice);
				this._folder = folder;
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				// Stores the chosen style folder with the app's dice look-and-feel and the menu's
				// core dice. updateIcons then rebuilds every row, so each dice button is created
				// again after the change, before the normal body returns.
				_app.accessDiceLAF().updateDiceStyle(_app.getPrefFile_DiceDir(), this._folder);
				_app.accessMenu().accessCoreDice().updateDiceStyle(this._folder);
				updateIcons();
				_area.restoreBody();
			}
		}

		private JComponent buildContent_Commands() {
			JComponent area_Buttons = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
			area_Buttons.add(LAF.Button.cancel(new DiscardAction()));
			return area_Buttons;
		}

		private class DiscardAction extends AbstractAction {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns to the dice list without changing the style.
				_area.restoreBody();
			}
		}
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = tabletop.getSize();
		// Centres the gump horizontally near the top: on a tabletop 1000 wide, x = 500 - 100 =
		// 400, y = 32, size 200 by 180.
		return new TabletopGumpModel(new Rectangle((size.width / 2) - (PREF_W / 2), 32, PREF_W, PREF_H));
	}

	@Override
	protected JComponent buildGumpContent() {
		D20TintPanel areaButtons = new D20TintPanel(D20LF.C.withAlpha(Color.BLACK, 50));
		areaButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
		areaButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		areaButtons.add(this._addButton);
		areaButtons.add(this._delButton);
		areaButtons.add(this._editButton);

		JButton changeColorButton = LAF.Button.png("diceColorPicker", new ChangeDiceSetAction());
		areaButtons.add(changeColorButton);

		// Nothing is selected yet, so edit and delete start disabled; add and the style button
		// always stay enabled.
		setEnabledCommandButtons(false);

		JComponent area = PanelFactory.newClearPanel();
		area.add(areaButtons, BorderLayout.NORTH);
		area.add(D20LF.Spcl.sPane(PanelFactory.newHuggingPanelN(this._display), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		// The assembled panel becomes _area's original content, which restoreBody brings back
		// after the style picker.
		_area.assignOriginalContent(area);
		return _area;	}

	public void setEnabledCommandButtons(boolean enable) {
		this._delButton.setEnabled(enable);
		this._editButton.setEnabled(enable);
	}

	public boolean isDiceDialogVisible() {
		return this._addDieIsVisible;
	}

	public void setDiceDialogVisible(boolean visible) {
		this._addDieIsVisible = visible;
	}

	private void updateIcons() {
		// Rebuilds every row from the list, in list order.
		this._display.removeAll();

		for (CustomDice dice : this._customDiceList) {
			this._display.add(new CustomDiceWidget(dice));
		}

		rebuildDisplay();
	}

	private void rebuildDisplay() {
		Container parent = this._display.getParent();
		// Layout work is skipped until _display is attached to a parent; button state is refreshed
		// either way.
		if (null != parent) {
			this._area.validate();
			this._display.repaint();
		}
		setEnabledCommandButtons(null != _selected);
	}

	@Override
	public String accessTitle() {
		return "Custom Dice";
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(PREF_W, 150);
	}

	/**
	 * Repainting the whole panel removes the old row's highlight and draws the new one.
	 */
	private void assignSelectedDice(CustomDiceWidget widget) {
		this._selected = widget;
		this._display.repaint();
		setEnabledCommandButtons(null != _selected);
	}

	private class CustomDiceWidget extends JComponent {

		private final CustomDice _dice;

		private CustomDiceWidget(CustomDice dice) {
			this._dice = dice;

			JLabel labelName = D20LF.L.labelCommon(dice.accessName(), SwingConstants.LEFT, 20);
			JLabel labelDice = null;
			// Shows the dice text if present, otherwise the expression's text.
			if (dice.getDice() != null) {
				labelDice = D20LF.L.labelCommon(dice.getDice().toString(), SwingConstants.LEFT, 14);
			}
			else if (dice.getExpression() != null) {
				labelDice = D20LF.L.labelCommon(dice.getExpression().toString(), SwingConstants.LEFT, 14);
			}

			JComponent areaInfo = PanelFactory.newClearPanel();
			areaInfo.add(labelName, BorderLayout.CENTER);
			areaInfo.add(labelDice, BorderLayout.SOUTH);
			areaInfo.setBorder(D20LF.Brdr.padded(0, 4, 4, 0));
			// Selection listens on the info area only, not on the dice button at the west edge.
			areaInfo.addMouseListener(new Mouser());

			this.setLayout(new BorderLayout());
			this.add(_app.accessDiceLAF().buildCustomDiceButton(dice, _app), BorderLayout.WEST);
			this.add(areaInfo, BorderLayout.CENTER);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The highlight fills the whole row when it is the selected one.
			if (_selected == this) {
				Dimension size = getSize();
				g.setColor(D20TintPanel.colorSelected());
				g.fillRect(0, 0, size.width, size.height);
			}
		}

		private class Mouser extends EliteMouseAdapter {

			@Override
			protected void leftPressed(MouseEvent me) {
				// Only the first press of a click selects, so later presses of a multi-click do
				// nothing more.
				if (me.getClickCount() == 1) {
					assignSelectedDice(CustomDiceWidget.this);
				}
			}

			@Override
			protected void leftReleased(MouseEvent me) {
			}
		}
	}

	@Override
	public JComponent declarePrimaryFocus() {
		// Returns null, naming no component for first focus.
		return null;
	}

	@Override
	public Icon defineStartMenuIcon() {
		// Calling this always throws UnsupportedOperationException.
		throw new UnsupportedOperationException("this gump does not appear in the start menu");
	}

}
