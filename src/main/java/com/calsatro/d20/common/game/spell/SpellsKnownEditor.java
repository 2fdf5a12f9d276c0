/*
 * Swing editor for choosing which spells a caster knows, split into a Known table and a Possible
 * table below a row of per-level counters. Activating a row moves the spell to the other table,
 * adjusts that level's count, rewrites that level's counter text and fires "Learn" or "Unlearn" to
 * the optional ActionListener. Slot totals per level come from SpellsPerDay.accessSpellsKnown for
 * the given caster level, while the number of counter fields comes from accessMaxSpellLevel.
 * Callers read the result through accessSpellsKnown or the universe snapshots.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SpellsKnownEditor extends JComponent {

	private SpellsPerDay _spellsPerDay;

	private GenericSpellTable 
		_tableKnown, 
		_tablePossible;
	
    /**
     * Null after construction; set it through setActionListener to receive events.
     */
    private ActionListener _listener;
	
    /**
     * Slots per level and the number of spells currently known at each level, both indexed by
     * spell level.
     */
    private byte[] _spellsKnownPerLevel,_remainingSpellsKnownPerLevel;

    private JTextField[] _textSpellsKnownPerLevel;
    
	
	/**
	 * Per-level counts start from the known spells, as in the list form.
	 */
	public SpellsKnownEditor(
		SpellUniverse universe,
		String[] spellsKnown,
		SpellsPerDay spellsPerDay,
		int totalCasterLevel) {
		_spellsPerDay = spellsPerDay;


		// A null or empty name list leaves Known empty and offers the whole universe as Possible;
		// otherwise the universe is split into the named spells and the rest.
		if (spellsKnown==null || spellsKnown.length==0){
			_tableKnown = new GenericSpellTable();		
			_tablePossible = new GenericSpellTable(universe);
		}else{
			_tableKnown = new GenericSpellTable(universe.spawnIntersection(spellsKnown));
			_tablePossible = new GenericSpellTable(universe.spawnComplement(spellsKnown));
		}
			_tableKnown.setSortingStatus(0,1);
			_tablePossible.setSortingStatus(0,1);
		
		_tableKnown.setSpellActivationListener(new UnlearnSpell());
		_tablePossible.setSpellActivationListener(new LearnSpell());

		_spellsKnownPerLevel = spellsPerDay.accessSpellsKnown(totalCasterLevel);
		_remainingSpellsKnownPerLevel = new byte[ _spellsKnownPerLevel.length ];

		// Counts come from the Known table's contents after the split, one increment per spell at
		// its level.
		for (GenericSpell spell : _tableKnown.accessSpells())
			_remainingSpellsKnownPerLevel[spell.getLevel()]++;
		
		JComponent spellsKnownPerLevelArea = buildContent_SpellsKnown();

		JScrollPane 
			sPaneKnown = D20LF.Spcl.sPane(_tableKnown),
			sPanePossible = D20LF.Spcl.sPane(_tablePossible);

		// Counters, then Known, then Possible are stacked vertically, and the whole editor is
		// fixed at 400 pixels high.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(spellsKnownPerLevelArea);
		add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));
		add(D20LF.Spcl.areaTitled("Spells Possible", sPanePossible, Color.BLACK, D20LF.C.Init.activeBG()));

		PanelFactory.fixHeight(this, 400);
		
		_listener = null;
	}

	/**
	 * List form: limits Possible to levels 0 through the highest level with any slot, and resolves
	 * placeholder spells before splitting.
	 */
	public SpellsKnownEditor(
		SpellUniverse universe,
		ArrayList<GenericSpell> spellsKnown,
		SpellsPerDay spellsPerDay,
		int totalCasterLevel) {
		_spellsPerDay = spellsPerDay;
		
		_spellsKnownPerLevel = spellsPerDay.accessSpellsKnown(totalCasterLevel);

		// highest spell level that has any spells known
        int max = 0, i;
		// Finds the last index with a positive slot count; e.g. slots 4, 3, 2, 0, 0 give max 2, so
		// Possible offers levels 0 to 2 only.
		for (i = 0; i < _spellsKnownPerLevel.length; i++) {
			if (_spellsKnownPerLevel[i] > 0) {
				max = i;
			}
		}
		_remainingSpellsKnownPerLevel = new byte[ _spellsKnownPerLevel.length ];

		ArrayList<GenericSpell> resolvedKnown = new ArrayList<GenericSpell>();
		for (GenericSpell spell : spellsKnown) {
			// A level of -1 marks a spell that is looked up by name in the universe, so that its
			// real level can index the counts.
			if(spell.getLevel() == -1) {
				spell = universe.getSpellByName(spell.accessName());
			}
				// The reassigned spell is used for this count and is also what both tables below
				// receive.
				_remainingSpellsKnownPerLevel[spell.getLevel()]++;
				resolvedKnown.add(spell);
		}

		SpellUniverse u = universe.spawnForLevels(0, max);

		if (spellsKnown == null || spellsKnown.size() == 0){
					_tableKnown = new GenericSpellTable();		
					_tablePossible = new GenericSpellTable(u);
		} else {
					_tableKnown = new GenericSpellTable(new SpellUniverse(resolvedKnown));
					// Possible excludes the resolved spells rather than the spells as passed in.
					_tablePossible = new GenericSpellTable(u.spawnComplement(resolvedKnown));
		}
		
					_tableKnown.setSortingStatus(0,1);
					_tablePossible.setSortingStatus(0,1); // Sorts Known and Possible, respectively
					
		_tableKnown.setSpellActivationListener(new UnlearnSpell());
		_tablePossible.setSpellActivationListener(new LearnSpell());

		JComponent spellsKnownPerLevelArea = buildContent_SpellsKnown();

		JScrollPane 
			sPaneKnown = D20LF.Spcl.sPane(_tableKnown),
			sPanePossible = D20LF.Spcl.sPane(_tablePossible);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(spellsKnownPerLevelArea);
		add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));
		add(D20LF.Spcl.areaTitled("Spells Possible", sPanePossible, Color.BLACK, D20LF.C.Init.activeBG()));

		PanelFactory.fixHeight(this, 400);

		_listener = null;
	}
	
	public void setActionListener(ActionListener listener) {
		_listener = listener;
	}

   	
    protected JComponent buildContent_SpellsKnown() {
        
        // The field array is sized by accessMaxSpellLevel while values are read from
        // _spellsKnownPerLevel at the same indexes, so that max must not exceed the array's
        // length.
        final int max = _spellsPerDay.accessMaxSpellLevel();
		_textSpellsKnownPerLevel = new JTextField[max];
           
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.JUSTIFICATION, 0);
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		Font font = new Font("Calibri", Font.PLAIN, 14).deriveFont(attributes);
	                    
        JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        PanelFactory.fixWidth(area, 400);
        // Eight cells per row at 27 pixels per row; e.g. 10 levels give 2 rows, so 54 pixels.
        int height = (int) (Math.ceil((_spellsKnownPerLevel.length / 8.0)) * 27);
        PanelFactory.fixHeight(area, height);
        
		for (int i = 0; i < _textSpellsKnownPerLevel.length; i++) {
			
					JPanel unit = LAF.Area.color(Color.GRAY);
					unit.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	
					JLabel label = D20LF.L.labelCommon(Integer.toString(i), 10);
					PanelFactory.fixWidth(label, 14);
					unit.add(label, BorderLayout.WEST);
					
					final int idx = i;
					
					// Shows known/slots, or -/- for a level with no slots. Colors follow the same
					// rule as the prepared editor: orange when over, purple when under, black when
					// equal or -/-.
					String value = ((_spellsKnownPerLevel[idx] > 0) ? (String.valueOf(_remainingSpellsKnownPerLevel[i]) + "/" + String.valueOf(_spellsKnownPerLevel[idx])) : "-/-" );
					_textSpellsKnownPerLevel[i] = D20LF.T.field(value, 14, 3);
                    _textSpellsKnownPerLevel[i].setFont(font);
					if (_remainingSpellsKnownPerLevel[idx] > _spellsKnownPerLevel[idx]) {
						_textSpellsKnownPerLevel[idx].setForeground(new Color(200,100,0));
					}
					if (_remainingSpellsKnownPerLevel[idx] < _spellsKnownPerLevel[idx]) {
                        _textSpellsKnownPerLevel[idx].setForeground(new Color(120,35,220));
					}
					if (_remainingSpellsKnownPerLevel[idx] == _spellsKnownPerLevel[idx]) {
						_textSpellsKnownPerLevel[idx].setForeground(new Color(0,0,0));
					}
					if (_textSpellsKnownPerLevel[idx].getText().equals("-/-")) {
						_textSpellsKnownPerLevel[idx].setForeground(new Color(0,0,0));
					}
					
					_textSpellsKnownPerLevel[i].setHorizontalAlignment(JLabel.CENTER);
					_textSpellsKnownPerLevel[i].setEditable(false);
					unit.add(_textSpellsKnownPerLevel[i]);
					
					area.add(unit);
			}
		
		return area;
    }
	
	private class LearnSpell implements SpellActivationListener {
		LearnSpell() { }
		
		/**
		 * Moves the spell to Known, increments its level's count and rewrites only that counter's
		 * text, e.g. 2/3 becomes 3/3. The spell's level must be a valid counter index.
		 */
		public void recognizeSpellActivated(GenericSpell spell) {
			_tablePossible.removeSpell(spell);
			_tableKnown.addSpell(spell);
			
			final int idx = spell.getLevel();
			_remainingSpellsKnownPerLevel[idx]++;

			String value = (_spellsKnownPerLevel[idx] > 0) ? (String.valueOf(_remainingSpellsKnownPerLevel[idx]) + "/" + String.valueOf(_spellsKnownPerLevel[idx])) : "-/-";
			_textSpellsKnownPerLevel[idx].setText(value);
			
                        byte[] spellsKnownPer = _spellsPerDay.accessNumberOfSpellsKnownByLevel();
			
		// Prints that level's entry from accessNumberOfSpellsKnownByLevel to standard output; the
		// value does not feed the counts.
		System.out.println("known at " + idx + " => " + spellsKnownPer[idx]);
				
			notifyListener("Learn");
		}
	}
	
	private class UnlearnSpell implements SpellActivationListener{
		UnlearnSpell() { 
		}
		
		/**
		 * Mirror of LearnSpell: moves the spell back to Possible, decrements its level's count,
		 * e.g. 3/3 becomes 2/3, then fires "Unlearn".
		 */
		public void recognizeSpellActivated(GenericSpell spell) {
			_tableKnown.removeSpell(spell);
			_tablePossible.addSpell(spell);
			
			final int idx = spell.getLevel();
			_remainingSpellsKnownPerLevel[idx]--;

			String value = (_spellsKnownPerLevel[idx] > 0) ? (String.valueOf(_remainingSpellsKnownPerLevel[idx]) + "/" + String.valueOf(_spellsKnownPerLevel[idx])) : "-/-";
			_textSpellsKnownPerLevel[idx].setText(value);
			
                        byte[] spellsKnownPer = _spellsPerDay.accessNumberOfSpellsKnownByLevel();
			
		System.out.println("known at " + idx + " => " + spellsKnownPer[idx]);
				
			notifyListener("Unlearn");
		}
	}
	
	private void notifyListener(String command) {
		// Without a listener the change is silent; with one, the event has this editor as source,
		// id 0 and the command string.
		if (_listener == null) {
			return;
		}
		_listener.actionPerformed(new ActionEvent(this, 0, command));
		
	}
	
	/**
	 * Returns the Known table's current spells as a list.
	 */
	public ArrayList<GenericSpell> accessSpellsKnown() {
		return _tableKnown.accessSpellAsList();
	}

	/**
	 * Builds a new universe over the Known table's current spells on each call;
	 * accessPossibleUniverse does the same for Possible.
	 */
	public SpellUniverse accessKnownUniverse() {
		return new SpellUniverse(_tableKnown.accessSpells());
	}
	
	public SpellUniverse accessPossibleUniverse() {
		return new SpellUniverse(_tablePossible.accessSpells());
	}
}
