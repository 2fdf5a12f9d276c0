/*
 * Builds a Swing panel of attack adjustments (to-hit and to-damage tumblers, a flank or advantage
 * checkbox, a power attack toggle with an amount, and a sneak toggle with a bonus-damage button),
 * seeded from an AttackOptionsMemory. The constructor reads the power attack rule from the app,
 * then buildContent lays the controls out in two rows. buildMemory later reads the widgets back
 * into a new AttackOptionsMemory. Static loadMemory and saveMemory keep one memory per creature
 * UIN in a map shared by every instance. Tumbler listeners shift their field's number by each
 * arrow delta, and toggle listeners enable or disable the controls that depend on them.
 */
package com.calsatro.d20.common.creature.view.attack.declare;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Damage;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.d20.common.lf.DicePanel_Simple;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for adjusting the options of an attack (to hit, to damage, flanking,
 * power attack and sneak bonus damage), with the settings remembered per creature.
 */
public final class AttackOptionsMemoryView extends JComponent {

	/**
	 * Static, so every view shares it: loadMemory reads it by UIN and saveMemory writes it.
	 */
	private static Map<Long, AttackOptionsMemory> _memory = new HashMap<Long, AttackOptionsMemory>();

	private final AttackOptionsMemory _model;
	private D20TextFieldWithTumbler _tumblerToHit;
	private JCheckBox _checkFlank;
	private JCheckBox _checkSneak;
	private DicePanel_Simple _diceSneak;
	private D20TextFieldWithTumbler _tumblerToDamage;
	private JCheckBox _checkPowerAttack;
	private D20TextFieldWithTumbler _tumblerPowerAttack;
	
	/**
	 * Static, so each loadMemory call overwrites it with the latest UIN.
	 */
	private static Long _UIN;
	/**
	 * True only when the rules pick Pathfinder power attack; then the amount tumbler is neither
	 * shown nor enabled.
	 */
	private final boolean _isPathfinder;
	private final Rules.PowerAttack _powerAttack;

    private JLabel _bonusDmgLabel;
    public JButton buttonBonusDmg;
    /**
     * Sneak bonus damage taken from the model; the bonus-damage editor works on this object, and
     * buildMemory passes it into the new memory.
     */
    public CreatureAttack sneakAttack;
    public ActionCard _actionCard;

	public AttackOptionsMemoryView(	AbstractApp app,
			AttackOptionsMemory model, ActionCard actionCard ) {
		this._isPathfinder = (app.getAdditionalRules().getPowerAttack() == Rules.PowerAttack.Pathfinder) ? true : false;
		this._powerAttack = app.getAdditionalRules().getPowerAttack();
		this._model = model;
        this._actionCard = actionCard;

        this.sneakAttack = model.getSneakAttack();

        // Must stay last: the builders read _isPathfinder, _powerAttack, _actionCard and
        // sneakAttack, so those have to be assigned first; a null action card or sneak attack
        // fails inside buildContent_Sneak.
        buildContent();
	}

	public void setToDamage(int dmg ) {
		this._tumblerToDamage.setText( String.valueOf( dmg ) );
	}

	public void setToHit(int plus) {
		this._tumblerToHit.setText( String.valueOf( plus ) );
	}

	protected void buildContent() {

		// Zero rows with one column lets any number of lines stack vertically, 2 px apart.
		JComponent area = PanelFactory.newClearPanel( new GridLayout( 0, 1, 0, 2 ) );
		area.setBorder( D20LF.Brdr.padded( 2 ) );

		area.add( buildContent_Line1( this._model ) );
		area.add( buildContent_Line2( this._model ) );

		this.setLayout( new BorderLayout() );
		this.add( ActionCard.buildTitledArea( "adjust", "actionLabel", "", area ), BorderLayout.CENTER );
	}

	/**
	 * Places the components left to right with a 2 px strut between neighbours but none before the
	 * first, so three components give comp, strut, comp, strut, comp.
	 */
	private JComponent buildContent_Line( JComponent[] content ) {

		JComponent area = Box.createHorizontalBox();

		for ( int i = 0; i < content.length; i++ ) {
			if ( i != 0 )
				area.add( Box.createHorizontalStrut( 2 ) );

			area.add( content[ i ] );
		}

		return PanelFactory.newHuggingPanelW( area );
	}

	private JComponent buildContent_Line1( AttackOptionsMemory memory ) {
		return buildContent_Line( new JComponent[] {
				buildContent_ToHit( memory ),
				buildContent_ToDamage( memory ),
				buildContent_Flank( memory )
				} );

	}

	private JComponent buildContent_Line2( AttackOptionsMemory memory ) {
		return buildContent_Line( new JComponent[] {
				buildContent_PowerAttack( memory ),
				buildContent_Sneak( memory )
				} );

	}

	private JComponent buildContent_ToHit( AttackOptionsMemory memory ) {
		JTextField textToHit = D20LF.T.tumbler();
		textToHit.setText( Integer.toString( memory.getToHit() ) );
		this._tumblerToHit = new D20TextFieldWithTumbler( textToHit, 1, new ToHitTumbler() );

		return D20LF.Pnl.labeled( "To Hit", this._tumblerToHit );
	}

	private JComponent buildContent_ToDamage( AttackOptionsMemory memory ) {
		JTextField textToDamage = D20LF.T.tumbler();
		textToDamage.setText( Integer.toString( memory.getToDamage() ) );
		this._tumblerToDamage = new D20TextFieldWithTumbler( textToDamage, 1, new ToDamageTumbler() );

		return D20LF.Pnl.labeled( "To Dmg", this._tumblerToDamage );
	}

	private JComponent buildContent_PowerAttack( AttackOptionsMemory memory ) {

		final JComponent areaPowerAttack = PanelFactory.newClearPanel();

		// Pathfinder gets the long label because no amount tumbler sits beside the checkbox.
		this._checkPowerAttack = D20LF.Bttn.check( ( this._isPathfinder ) ? "Power Attack" : "Power" );
		this._checkPowerAttack.setToolTipText( "Power Attack" );
		this._checkPowerAttack.setSelected( memory.isPowerAttack() );
		this._checkPowerAttack.addActionListener( new TogglePowerAttackAction() );


		JTextField textPowerAttack = D20LF.T.tumbler();
		// Under Pathfinder the amount always starts at 0, whatever the memory holds.
		textPowerAttack.setText( ( this._isPathfinder ) ? "0" : Integer.toString( memory.getPowerAttack() ));
		this._tumblerPowerAttack = new D20TextFieldWithTumbler( textPowerAttack, 1, new PowerAttackTumbler() );
		// Disabled unless the checkbox is selected and the rules are not Pathfinder;
		// TogglePowerAttackAction recomputes this on each click.
		this._tumblerPowerAttack.setEnabled( enablePowerAttackTumbler() );

		// Power attack is shown unless the rules disable it; if the rule lookup fails it stays shown
		boolean enablePA;
		try {
			// Default defers to the rules field, NA hides it, and any other mode shows it; a null
			// field value fails the Boolean unboxing and lands in the catch as well.
			if (_powerAttack==Rules.PowerAttack.Default)
				enablePA = ((Boolean) Rules.getInstance().getFieldValue( "Rules.Actions.USE_POWERATTACK" ));
			else if (_powerAttack == Rules.PowerAttack.NA)
				enablePA = false;
			else
				enablePA=true;
		} catch (Exception e) {
			enablePA = true;
		}

		if(enablePA) {
			areaPowerAttack.add( this._checkPowerAttack, BorderLayout.WEST );

			if ( !this._isPathfinder ) {
				areaPowerAttack.add( this._tumblerPowerAttack, BorderLayout.EAST );
			}
		} else {
			// The checkbox and tumbler are still created when hidden, so buildMemory reads their
			// values either way.
			JLabel label = D20LF.L.labelCommon( "" );
			areaPowerAttack.add( label, BorderLayout.WEST );
		}
		return areaPowerAttack;
	}

	public void setFlank(	boolean val) {
		this._checkFlank.setSelected( val );
	}

	private JComponent buildContent_Flank( AttackOptionsMemory memory ) {
		String flank;
		try {
			flank = ((String) Rules.getInstance().getFieldValue( "Rules.Attack.FLANK" ));
		} catch (Exception e) {
			flank = "Flanking";
		}
		String useAD= "useAD";
		String hasA = "hasAdvantage";
		String hasD = "hasDisadvantage";
		D20PreferencesModel prefs = Rules.getInstance().getAbstractApp().accessPreferences();

		// When the useAD preference is on, the checkbox is relabelled and preselected from
		// preferences instead of memory.isFlank(); advantage wins if both advantage and
		// disadvantage are set.
		if (prefs.accessBoolean(useAD)) {
			if (prefs.accessBoolean(hasA)) {
				this._checkFlank = D20LF.Bttn.check("has Advantage");
				this._checkFlank.setSelected(true);
			}
				else if (prefs.accessBoolean(hasD)) {
					this._checkFlank = D20LF.Bttn.check("has Disadvantage");
					this._checkFlank.setSelected(true);
				}		else {
				this._checkFlank = D20LF.Bttn.check("use A/D");
				this._checkFlank.setSelected(false);
			}
		} else {
			this._checkFlank = D20LF.Bttn.check(flank);
			this._checkFlank.setSelected(memory.isFlank());
		}

		return this._checkFlank;
	}

	private JComponent buildContent_AdditionalDamages( AttackOptionsMemory memory ) {
		CreatureAttack attackModifier = new CreatureAttack();
		// A one-element array lets the anonymous Action replace the gump, since a captured local
		// cannot be reassigned.
		final CreatureAttackEditorGump[] gump = { new CreatureAttackEditorGump_Damage() };
		JButton editButton = LAF.Button.common( new Action() {

			@Override
			public Object getValue(String key) {
				return null;
			}

			@Override
			public void putValue(String key, Object value) {

			}

			@Override
			public void setEnabled(boolean b) {

			}

			@Override
			public boolean isEnabled() {
				return false;
			}

			@Override
			public void addPropertyChangeListener(PropertyChangeListener listener) {

			}

			@Override
			public void removePropertyChangeListener(PropertyChangeListener listener) {

			}

			@Override
			public void actionPerformed( ActionEvent e ) {
				// Each click builds a fresh damage editor and triggers it on attackModifier, the
				// one CreatureAttack made when the button was built.
				gump[ 0 ] = new CreatureAttackEditorGump_Damage();
				gump[ 0 ].trigger( Rules.getInstance().getAbstractApp(), attackModifier );
			}
		} );
		return editButton;
	}

	private JComponent buildContent_Sneak( AttackOptionsMemory memory ) {

        // The button's text is the sneak damage description; clicking opens the damage editor
        // through ShowAttackQualityVC.
        buttonBonusDmg = LAF.Button.common( new ShowAttackQualityVC(_actionCard) );
        buttonBonusDmg.setText( sneakAttack.formatDamageDescription() );
        _bonusDmgLabel = new JLabel( sneakAttack.formatDamageDescription() );
        _actionCard.refreshCard();
		
		this._checkSneak = D20LF.Bttn.check( "Sneak" );
		this._checkSneak.setSelected( memory.isSneak() );
		this._checkSneak.addActionListener( new ToggleSneakAction() );

		// Its dice are what buildMemory stores as the sneak dice.
		this._diceSneak = new DicePanel_Simple( memory.getSneakDice() );
		this._diceSneak.setEnabled(true);

        // The bonus button starts disabled when sneak is unchecked; ToggleSneakAction re-enables
        // it once sneak is checked.
        if (!_checkSneak.isSelected())
            buttonBonusDmg.setEnabled(false);

		JComponent areaSneak = PanelFactory.newClearPanel();
		
		areaSneak.add( this._checkSneak, BorderLayout.WEST );
        areaSneak.add( buttonBonusDmg, BorderLayout.CENTER );
		return areaSneak;
	}

	/**
	 * For example, checked under Default rules gives true, while checked under Pathfinder gives
	 * false.
	 */
	private boolean enablePowerAttackTumbler() {
		return this._checkPowerAttack.isSelected() && !this._isPathfinder;
	}

	/**
	 * Builds a new memory from the current widget states without storing it; saveMemory is what
	 * keeps it for a creature.
	 */
	public AttackOptionsMemory buildMemory() {
		int toDmg = 0;
		int toHit = 0;
		return new AttackOptionsMemory( this._tumblerToHit.resolveValue( toHit ), this._tumblerToDamage.resolveValue( toDmg ),
				this._checkFlank.isSelected(), this._checkSneak.isSelected(), this._diceSneak.resolveDice(), sneakAttack,
				this._checkPowerAttack.isSelected(), this._tumblerPowerAttack.resolveValue( 0 ) );
	}
	
	private class ToggleSneakAction implements ActionListener {

		@Override
		public void actionPerformed( ActionEvent ae ) {
            // The dice panel is disabled on every toggle, either way, while the button follows the
            // checkbox.
            _diceSneak.setEnabled( false );
            buttonBonusDmg.setEnabled(_checkSneak.isSelected());
		}
	}

	private class TogglePowerAttackAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			_tumblerPowerAttack.setEnabled(enablePowerAttackTumbler());
		}
	}

	/**
	 * Shared tumbler logic: parse the field as an int, add the delta, write it back, then call the
	 * recognizeValue hook.
	 */
	private abstract class AutoTumbler implements D20TumblerListener {

		protected abstract D20TextFieldWithTumbler declareTumbler();

		/**
		 * Text that is not an integer counts as 0, so "abc" with a delta of +1 becomes "1".
		 */
		protected int accessValue( D20TextFieldWithTumbler tumbler ) {
			try {
				return Integer.parseInt( tumbler.getText() );
			} catch ( NumberFormatException nfe ) {
				return 0;
			}
		}

		@Override
		public void recognizeTumblerDelta( int delta ) {
			D20TextFieldWithTumbler tumbler = declareTumbler();

			int value = accessValue( tumbler );
			value += delta;
			tumbler.setText( Integer.toString( value ) );

			recognizeValue();
		}

		/**
		 * Does nothing by default; subclasses override it to check the value after each change.
		 */
		protected void recognizeValue() {
		}
	}

	private class ToHitTumbler extends AutoTumbler {
		@Override
		protected D20TextFieldWithTumbler declareTumbler() {
			return _tumblerToHit;
		}
	}

	private class ToDamageTumbler extends AutoTumbler {
		@Override
		protected D20TextFieldWithTumbler declareTumbler() {
			return _tumblerToDamage;
		}
	}

	private class PowerAttackTumbler extends AutoTumbler {
		@Override
		protected D20TextFieldWithTumbler declareTumbler() {
			return _tumblerPowerAttack;
		}

		@Override
		protected void recognizeValue() {
			// Keeps the amount from going negative: "0" with a delta of -1 becomes "-1", then is
			// reset to "0".
			if ( accessValue( _tumblerPowerAttack ) < 0 )
				_tumblerPowerAttack.accessTextField().setText( "0" );
		}
	}

	public class UpdateBonusDamage implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			LAF.Button.common( new ShowAttackQualityVC( _actionCard ) );
		}
	}

	/**
	 * Follows whether the sneak checkbox is enabled, not whether it is selected.
	 */
	public void refreshDescription() {
		if ( _checkSneak.isEnabled() )
			_bonusDmgLabel.setText( sneakAttack.formatDamageDescription() );
		else
			_bonusDmgLabel.setText( "" );
	}

	public class SneakAttackChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
		}
	}

    /**
     * Its private constructor means only this view creates it; it edits the shared sneakAttack.
     */
    public class ShowAttackQualityVC extends AbstractAction {
        ActionCard _card;

        private ShowAttackQualityVC(ActionCard card) {
            super( "Set Bonus Damage" );
            _card = card;
        }

        @Override
        public void actionPerformed( ActionEvent ae ) {
            CreatureAttackEditorGump_Damage attackPopup = new CreatureAttackEditorGump_Damage();
            // The editor receives the bonus button and the card as well as the sneak attack.
            attackPopup.trigger( Rules.getInstance().getAbstractApp(), sneakAttack, buttonBonusDmg, _card );
            // Renames the action to the new damage description once trigger returns.
            this.putValue(NAME, sneakAttack.formatDamageDescription());
        }
    }

	/**
	 * Returns the stored memory for this UIN, or a new default one that is not stored until
	 * saveMemory is called.
	 */
	public static AttackOptionsMemory loadMemory( long UIN ) {
		Long key = new Long( UIN );
		_UIN = UIN;

		// Any exception from the creature lookup or its modifier groups is swallowed, so an
		// unknown creature still gets a memory.
		try{
			AbstractCreatureInPlay cip = Rules.getInstance().getAbstractApp().accessCreature(_UIN);

			Map<String, Map<String,Integer>> groups =  cip.getTemplate().getCreatureTemplateModifiers().getGroup("Attack Bonus");
			Set<String> keys = groups.keySet();

			for (String k : keys){
				Map group = groups.get(k);
			}
		} catch (Exception ignored){}

		AttackOptionsMemory memory = _memory.get( key );
		if ( memory != null )
			return memory;

		return new AttackOptionsMemory();
	}

	public static void saveMemory( long UIN, AttackOptionsMemory memory ) {
		// Replaces any earlier memory kept for the same UIN.
		_memory.put( new Long( UIN ), memory );
	}
}
