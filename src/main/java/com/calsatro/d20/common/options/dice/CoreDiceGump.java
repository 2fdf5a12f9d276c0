/*
 * Builds a permanent tabletop gump with a row of core dice buttons, a toggle between two tumbler
 * fields for dice count and modifier, and a button that opens the custom dice gump.
 * buildGumpContent creates the tumbler fields and fills _diceButtons, so it must run before a die
 * is clicked or updateDiceStyle is called. Each die button carries its own
 * RollCustomDiceWithTumblerAction, which reads the toggle and fields when clicked rather than when
 * built. The constructor also creates the results pane, registers it with the game log and image
 * updates, and hides it.
 */
package com.calsatro.d20.common.options.dice;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceRollListener;
import com.calsatro.d20.common.lf.CanReplaceBodyPanel;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class CoreDiceGump extends AbstractTabletopGump {
	public static final int PREF_W = 700;
	public static final int PREF_H = 90;

	/**
	 * These bounds are what defineMinimumSize and defineMaximumSize report; buildDefaultModel
	 * opens the gump at the 950 by 950 maximum.
	 */
	public static final int MIN_W = 240;
	public static final int MIN_H = 90;

	public static final int MAX_W = 950;
	public static final int MAX_H = 950;

	private final AbstractApp _app;

	/**
	 * Holds the core die buttons in the order they were built. updateDiceStyle casts each button's
	 * action to AbstractCustomDiceAction, so any button added here needs such an action.
	 */
	private final ArrayList<JButton> _diceButtons;

	/**
	 * These fields are null until buildContent_Tumbler runs, and the roll action dereferences them
	 * on every click.
	 */
	public JToggleButton _buttonTumbler;
	public D20TextFieldWithTumbler _tumblerNumDice;


	public D20TextFieldWithTumbler _tumblerModifier;

	private final CoreDiceResultsPane _resultsPane;

	private CanReplaceBodyPanel _resultsArea;

	public CoreDiceGump(AbstractApp app) {
		_app = app;

		assignHotKey(CommonHotKeys.Gump.CORE_DICE);

		_diceButtons = new ArrayList<JButton>();

		// The pane is registered before any content is built. From then on every log or image
		// notification rebuilds it, whether or not it is visible.
		_resultsPane = new CoreDiceResultsPane(_app, this);
		_app.accessGameLog().addObserver(_resultsPane);
		_app.addRESImageUpdateListener(_resultsPane);
		_resultsPane.setVisible(false);
	}
	
	/**
	 * Customize the default dice action with user-provided tumbler values, when needed
	 */
	private class RollCustomDiceWithTumblerAction extends RollCustomDiceAction {
		public RollCustomDiceWithTumblerAction(CustomDice dice,
				DiceRollListener listener) {
			super(dice, listener);
		}

		@Override
		protected Dice resolveDiceToRoll(CustomDice dice) {
			// When the toggle is on, the fields replace the die's own count and modifier; its sides
			// and advantage flag are kept. For example, fields 3 and 2 on a d8 button roll Dice(3, 8, 2).
			if (_buttonTumbler.isSelected()) {
				int numDice = _tumblerNumDice.resolveValue(1);
				final int modifier = _tumblerModifier.resolveValue(0);
				// A count below 1 falls back to 1 and the field is rewritten, so a typed 0 rolls
				// one die and then shows 1.
				if (numDice<1) {
					_tumblerNumDice.accessTextField().setText("1");
					numDice = 1;
				}
				// Writing the resolved values back makes the fields show exactly what was rolled.
				manageTumbler(_tumblerNumDice, numDice);
				manageTumbler(_tumblerModifier, modifier);
				return new Dice(numDice, dice.getDice().getSides(), modifier, dice.getDice().isAD());
			}
			return super.resolveDiceToRoll(dice);
		}

		/**
		 * setText is called only when the shown text differs from the value. For example "03"
		 * becomes "3", while "3" is left as it is and fires no document change.
		 */
		private void manageTumbler(D20TextFieldWithTumbler tumbler,
				int intendedValue) {
			final JTextField text = tumbler.accessTextField();
			final String intended = Integer.toString(intendedValue);
			if (!intended.equals(text.getText()))
				tumbler.accessTextField().setText(intended);
		}
		
	}

	/**
	 * The toggle sits between the Dice and Mod fields and starts selected, so both fields start
	 * enabled and clicks use their values until the user turns the toggle off.
	 */
	private JComponent buildContent_Tumbler() {
		JComponent tumblerOptions = new D20TintPanel(D20LF.C.withAlpha(Color.BLACK, 50));
		tumblerOptions.setLayout(new FlowLayout());
		tumblerOptions.setMaximumSize(new Dimension(350, 100));
		_buttonTumbler = LAF.ToggleButton.png("diceModifier", new DiceTumblerAction());
		_buttonTumbler.setSelected(true);
		int FF = 18;
		_tumblerNumDice = new D20TextFieldWithTumbler(D20LF.T.field("1", FF), 1);
		_tumblerNumDice.setEnabled(_buttonTumbler.isSelected());

		_tumblerModifier = new D20TextFieldWithTumbler(D20LF.T.field("0", FF), 1);
		_tumblerModifier.setEnabled(_buttonTumbler.isSelected());

		JLabel dice = D20LF.L.labelColor(D20LF.L.labelCommon("Dice"), Color.WHITE);
		JLabel mod = D20LF.L.labelColor(D20LF.L.labelCommon("Mod"), Color.WHITE);
		tumblerOptions.add(dice);
		tumblerOptions.add(_tumblerNumDice);
		tumblerOptions.add(_buttonTumbler);
		tumblerOptions.add(_tumblerModifier);
		tumblerOptions.add(mod);
		return tumblerOptions;
	}

	public CoreDiceResultsPane accessResultsPane() {
		return _resultsPane;
	}

	private JComponent buildContent_Results() {
		JComponent resultsOptions = new D20TintPanel(D20LF.C.withAlpha(Color.BLACK, 50));
		resultsOptions.setLayout(new FlowLayout());
		return resultsOptions;
	}

	/**
	 * Keeps both fields enabled only while the toggle is on. The roll action checks isSelected
	 * itself, so field values are ignored whenever the toggle is off.
	 */
	private class DiceTumblerAction extends AbstractAction {

		private DiceTumblerAction() {
			putValue(SHORT_DESCRIPTION, "Throw Multiple Dice or Add Modifier");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			boolean enabled = _buttonTumbler.isSelected();
			_tumblerNumDice.setEnabled(enabled);
			_tumblerModifier.setEnabled(enabled);
		}
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension s = tabletop.getSize();
		// Centres a 950-wide box on the tabletop with its top at 32: on a 1600-wide tabletop x =
		// 800 - 475 = 325.
		return new TabletopGumpModel(new Rectangle(s.width / 2 - 475, 32, 950, 950));
	}

	/**
	 * Lays out the tumbler panel first, then one button per core die, then the dice bag button.
	 * Each die button rolls to the app as its DiceRollListener and is recorded in _diceButtons for
	 * later restyling.
	 */
	protected JComponent buildGumpContent() {
		DiceLAF laf = _app.accessDiceLAF();
		

		JComponent tumbler = buildContent_Tumbler();

		JComponent areaDice = PanelFactory.newClearPanel(new FlowLayout());
		areaDice.setOpaque(false);
		areaDice.setBackground(new Color(0, 0, 0, 0));
		areaDice.add(tumbler);

		for (CustomDice dice : defineCoreDice()) {
			JButton buttonDie = laf.buildCustomDiceButton(dice, new RollCustomDiceWithTumblerAction(dice, _app));
			_diceButtons.add(buttonDie);
			areaDice.add(buttonDie);
		}

		JButton diceBagButton = LAF.Button.png("showDiceBag", new CustomDiceAction());
		areaDice.add(diceBagButton);

		final JComponent north = PanelFactory.newClearPanel();
		north.add(areaDice);
		north.validate();

		return north;
	}
	
	/**
	 * Walks DiceResources.ALL_DICE from the last entry to the first, so buttons appear in reverse
	 * array order. The entry at index 10 becomes an advantage/disadvantage die with that name.
	 * Every other entry becomes a single die with no modifier, named "d" plus its sides, so 20
	 * gives "d20". With fewer than 11 entries, no advantage die is built.
	 */
	private ArrayList<CustomDice> defineCoreDice() {
		ArrayList<CustomDice> dice = new ArrayList<CustomDice>();
		
		for (int i = DiceResources.ALL_DICE.length - 1; i >= 0; i--) {
			int sides = DiceResources.ALL_DICE[i];
			if (i == 10) {
				dice.add(new CustomDice(new Dice(1, sides, 0, true), "Advantage/Disadvantage"));
			} else {
				dice.add(new CustomDice(new Dice(1, sides, 0), "d" + sides));
			}
		}
		
		return dice;
	}
	
	/**
	 * newStyle is not read here; each recorded button is restyled by whatever DiceLAF the app
	 * returns at the time of the call.
	 */
	public void updateDiceStyle(String newStyle) {
		
		DiceLAF laf = _app.accessDiceLAF();

		for (JButton button : _diceButtons) {
			CustomDice dice = ((AbstractCustomDiceAction) button.getAction()).getDice();
			laf.changeDieStyle(dice, button);
		}
	}
	
	
	
	private class CustomDiceAction extends AbstractAction {
		private CustomDiceAction() {
			putValue(SHORT_DESCRIPTION, "Custom Dice");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_app.accessTabletop().demandGump(_app.accessMenu().accessCustomDice());
		}
	}

	@Override
	public String accessTitle() {
		return "Core Dice";
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(MIN_W, MIN_H);
	}

	@Override
	public Dimension defineMaximumSize() {
		return new Dimension(MAX_W, MAX_H);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.DICE_ICON;
	}
}
