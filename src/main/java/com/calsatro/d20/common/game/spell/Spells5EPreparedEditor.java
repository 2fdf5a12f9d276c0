/*
 * Swing editor that splits a caster's known spells into a prepared table and an unprepared table,
 * and lets the user move spells between them by activating rows. Each table's activation listener
 * removes the spell from its own table and adds it to the other. It then recomputes _remaining
 * from the prepared table, rewrites the prepared area's title and notifies the optional
 * ActionListener with "Ready" or "Unready". The three constructors differ only in how the starting
 * tables are derived. All of them stack the prepared area above the unprepared area in a two-row
 * grid fixed at 400 pixels high.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Spells5EPreparedEditor extends JComponent {

	/**
	 * _tablePrepared lists the prepared spells and _tableKnown the known spells not yet prepared;
	 * the activation listeners move spells between the two.
	 */
	private GenericSpellTable _tablePrepared,  _tableKnown;

	/**
	 * _remaining is _maxPrepared minus the prepared spells of levels 1 to 9, so level-0 spells do
	 * not use up the limit; e.g. a max of 6 with four leveled spells and two level-0 spells
	 * prepared gives 2. Nothing clamps it, so it goes negative when more are prepared than
	 * allowed.
	 */
	private int _maxPrepared,_remaining,_cantrips;
	
	/**
	 * _spellsPerLevel holds the slots per spell level; _remainingPerLevel holds the number of
	 * prepared spells counted at each level. Both share one length and are indexed by spell level,
	 * so a prepared spell whose level is outside that range throws ArrayIndexOutOfBoundsException
	 * during construction.
	 */
	private byte[] _spellsPerLevel,_remainingPerLevel;
	
	// Spells Per Level Panel
	private JComponent _spellsPerLevelArea;
	/**
	 * One read-only field per spell level, created and filled by buildContent_SpellsCast.
	 */
	private JTextField[] _textSpellsPerLevel;

   	/**
   	 * Optional receiver of change notifications; each constructor sets it to null at the end, so
   	 * it only takes effect when set through setActionListener after construction.
   	 */
   	private ActionListener _listener;
        
      /**
       * Titled area around the prepared table; both listeners rewrite its title through its first
       * child.
       */
      private Component _prepared;
	
	/**
	 * Builds the prepared table from the known spells that are also in spellsPrepared, then adds
	 * each name in additional that the universe resolves. Only spellsPrepared feeds the per-level
	 * tally, while countSpellsPrepared reads the table and so also sees the added names.
	 */
	public Spells5EPreparedEditor(
		SpellUniverse knownUniverse,
		ArrayList<GenericSpell> spellsPrepared,
                String[] additional,
		int maxPrepared,
		byte[] spellsPerLevel,
                int cantrips,
                boolean showWarning) {

		_tablePrepared = new GenericSpellTable(knownUniverse.spawnIntersection(spellsPrepared));
                for(int i = 0; i < additional.length; i++){
                    try {
                        // accessSpell throws SpellNotFoundException for a name it cannot resolve;
                        // the catch below skips that name so the remaining names are still added.
                        GenericSpell addon = knownUniverse.accessSpell(additional[i]);
                        _tablePrepared.addSpell(addon);
                    } catch(SpellNotFoundException sfne){
                        // spell is not in the known universe; skip it
                    }
                }
		_tablePrepared.setSpellActivationListener(new UnreadySpell());
                
                _tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(spellsPrepared));
                _tableKnown.setSpellActivationListener(new ReadySpell());
                
                _tableKnown.setSortingStatus(0,1);
                _tablePrepared.setSortingStatus(0,1);
		
		_maxPrepared = maxPrepared;
                _cantrips = cantrips;
                // Must come after the tables are built, because countSpellsPrepared reads the
                // prepared table.
                _remaining = _maxPrepared - countSpellsPrepared();
		
		_spellsPerLevel = spellsPerLevel;
		_remainingPerLevel = new byte[_spellsPerLevel.length];

		// Tallies prepared spells by level; e.g. two level-1 spells and one level-3 spell give
		// counts 0, 2, 0, 1, and so on.
		for (GenericSpell spell : spellsPrepared) {
			_remainingPerLevel[spell.getLevel()]++;
		}
		
		// Must run after the tally loop because the per-level fields are filled from
		// _remainingPerLevel.
		_spellsPerLevelArea = buildContent_SpellsCast();

		JScrollPane sPanePrepared = D20LF.Spcl.sPane(_tablePrepared);
                
               JScrollPane sPaneKnown = D20LF.Spcl.sPane(_tableKnown);
		
		removeAll();
		setLayout(new GridLayout(2, 1, 0, 2));


                // With showWarning the title states remaining slots and the cantrip cap; otherwise
                // it is a single space. Either title is replaced by the remaining-count text as
                // soon as a spell is moved.
                if(showWarning) {
                    _prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                    add(_prepared);
                    } else {
                    _prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                    add(_prepared);
                    }


		add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

		PanelFactory.fixHeight(this, 400);
		
		_listener = null;
	}
        
        /**
         * Same as the first constructor without extra names, except that a null universe gives two
         * empty tables; the per-level tally still iterates spellsPrepared.
         */
        public Spells5EPreparedEditor(
                SpellUniverse knownUniverse,
		ArrayList<GenericSpell> spellsPrepared,
		int maxPrepared,
		byte[] spellsPerLevel,
                int cantrips,
                boolean showWarning) {

                        if (knownUniverse == null) {
                            _tablePrepared = new GenericSpellTable(new SpellUniverse(new GenericSpell[0]));
                            _tablePrepared.setSpellActivationListener(new UnreadySpell());
                            _tablePrepared.repaint();
                            _tableKnown = new GenericSpellTable(new SpellUniverse(new GenericSpell[0]));
                            _tableKnown.setSpellActivationListener(new ReadySpell());  
                        } else {
                            _tablePrepared = new GenericSpellTable(knownUniverse.spawnIntersection(spellsPrepared));
                            _tablePrepared.setSpellActivationListener(new UnreadySpell());
                            _tablePrepared.repaint();
                            _tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(spellsPrepared));
                            _tableKnown.setSpellActivationListener(new ReadySpell());
                        }
                       
                        _tableKnown.setSortingStatus(0,1);
                        _tablePrepared.setSortingStatus(0,1);
                        
			
			_maxPrepared = maxPrepared;
                        _cantrips = cantrips;
                        _remaining = _maxPrepared - countSpellsPrepared();
			
			_spellsPerLevel = spellsPerLevel;
			_remainingPerLevel = new byte[_spellsPerLevel.length];

			for (GenericSpell spell : spellsPrepared) {
				_remainingPerLevel[spell.getLevel()]++;
			}
			
			_spellsPerLevelArea = buildContent_SpellsCast();

			JScrollPane sPanePrepared = D20LF.Spcl.sPane(_tablePrepared);
	                
                       JScrollPane sPaneKnown = D20LF.Spcl.sPane(_tableKnown);
			
			removeAll();


			setLayout(new GridLayout(2, 1, 0, 2));
                        
                        if(showWarning) {
                            _prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                            add(_prepared);
                            } else {
                            _prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                            add(_prepared);
                            }
                            

			add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

			PanelFactory.fixHeight(this, 400);
			
			_listener = null;
		}
        
        /**
         * Takes the prepared spells as a ready universe and derives the unprepared table as the
         * known universe minus the prepared spell names. The per-level tally therefore reads the
         * prepared table's contents instead of a list.
         */
        public Spells5EPreparedEditor(
                SpellUniverse knownUniverse,
                SpellUniverse preparedUniverse,
		int maxPrepared,
		byte[] spellsPerLevel,
                int cantrips,
                boolean showWarning) {
        
                        
                        _tablePrepared = new GenericSpellTable(preparedUniverse);
                        _tablePrepared.setSpellActivationListener(new UnreadySpell());
                        
                        
                        _tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(preparedUniverse.accessFlattenedSpellNames()));
                        _tableKnown.setSpellActivationListener(new ReadySpell());
                        
                        
                       
                        _tableKnown.setSortingStatus(0,1);
                        _tablePrepared.setSortingStatus(0,1);
                        
			
			_maxPrepared = maxPrepared;
                        _cantrips = cantrips;
                        _remaining = _maxPrepared - countSpellsPrepared();
			
			_spellsPerLevel = spellsPerLevel;
			_remainingPerLevel = new byte[_spellsPerLevel.length];

			for (GenericSpell spell : _tablePrepared.accessSpellAsList()) {
				_remainingPerLevel[spell.getLevel()]++;
			}
			
			_spellsPerLevelArea = buildContent_SpellsCast();

			JScrollPane sPanePrepared = D20LF.Spcl.sPane(_tablePrepared);
	                
                       JScrollPane sPaneKnown = D20LF.Spcl.sPane(_tableKnown);
			
			removeAll();


			setLayout(new GridLayout(2, 1, 0, 2));
                        
                        // Blank title without showWarning; when cantrips is 0 the cantrip clause
                        // is dropped; otherwise the full text is shown.
                        if(!showWarning) {
                            _prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                        } else if (cantrips == 0) {
                        _prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                        
                    } else {
                        _prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
                        }
                            add(_prepared);

			add(D20LF.Spcl.areaTitled("Spells Unprepared", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

			PanelFactory.fixHeight(this, 400);
                        // _listener still holds its default null here, so this call only repaints
                        // the prepared area.
                        notifyListener("Ready");
			
			_listener = null;
		}

	public void setActionListener(ActionListener listener) {
            _listener = listener;
	}
        
        public void refresh() {
        // Rebuilds each table from a new SpellUniverse over its current spells and reassigns it,
        // then revalidates and repaints; an empty prepared table is given an explicitly empty
        // universe.
        SpellUniverse known = new SpellUniverse(_tableKnown.accessSpells());
        _tableKnown.assignSpells(known);
        

        if(_tablePrepared.accessSpells().length > 0){
        SpellUniverse prepared = new SpellUniverse(_tablePrepared.accessSpells());
        _tablePrepared.assignSpells(prepared);
        } else {
            SpellUniverse emptyPrep = new SpellUniverse(new GenericSpell[0]);
            _tablePrepared.assignSpells(emptyPrep);
        }

        validate();
        repaint();
    }

	
	// Spells Per Level Layout
	protected JComponent buildContent_SpellsCast() {
		// Builds one grey cell per spell level, each holding a level-number label and a read-only
		// field, inside a centered flow panel 500 pixels wide. Both per-level arrays must already
		// be set.
		_textSpellsPerLevel = new JTextField[_spellsPerLevel.length];
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.JUSTIFICATION, 0);
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		Font font = new Font("Calibri", Font.PLAIN, 14).deriveFont(attributes);
	
		JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		PanelFactory.fixWidth(area, 500);
		// Eight cells per row at 40 pixels per row; e.g. 10 levels give ceil(1.25) = 2 rows, so 80
		// pixels.
		int height = (int) (Math.ceil((_spellsPerLevel.length / 8.0)) * 40);
		PanelFactory.fixHeight(area, height);
		
		for (int i = 0; i < _spellsPerLevel.length; i++) {
			
			JPanel unit = LAF.Area.color(Color.GRAY);
			unit.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			
			JLabel label = D20LF.L.labelCommon(Integer.toString(i), 10);
			PanelFactory.fixWidth(label, 14);
			unit.add(label, BorderLayout.WEST);
			
			final int idx = i;
			String value;
			// The field reads prepared/slots, e.g. 1/3 for one prepared spell and three slots; a
			// level with no slots shows -/-.
			value = (_spellsPerLevel[idx] > 0) ? (String.valueOf(_remainingPerLevel[i]) + "/" + String.valueOf(_spellsPerLevel[idx])) : "-/-";
			_textSpellsPerLevel[i] = D20LF.T.field(value, 14, 3);
                        _textSpellsPerLevel[i].setFont(font);
			
                        // Color compares count with slots: orange when over, purple when under,
                        // black when equal. The -/- check runs last so a slotless level with
                        // prepared spells ends up black rather than orange.
                        if (_remainingPerLevel[idx] > _spellsPerLevel[idx]) {
                            _textSpellsPerLevel[idx].setForeground(new Color(200,100,0));
			}
			if (_remainingPerLevel[idx] < _spellsPerLevel[idx]) {
                            _textSpellsPerLevel[idx].setForeground(new Color(120,35,220));
			}
			if (_remainingPerLevel[idx] == _spellsPerLevel[idx]) {
			    _textSpellsPerLevel[idx].setForeground(new Color(0,0,0));
			}
                        if (_textSpellsPerLevel[idx].getText().equals("-/-")) {
			    _textSpellsPerLevel[idx].setForeground(new Color(0,0,0));
			}
                        
                        
                        
			
			_textSpellsPerLevel[idx].setHorizontalAlignment(JLabel.CENTER);
			_textSpellsPerLevel[idx].setEditable(false);
			unit.add(_textSpellsPerLevel[idx]);
			
			area.add(unit);
		}
		
                
		
		return area;
	}

	/**
	 * The SpellActivationListener to activate known spells. 
	 */
	private class ReadySpell implements SpellActivationListener {
		
		ReadySpell() {
		}
		
		/**
		 * Moves the activated spell into the prepared table, recomputes _remaining and overwrites
		 * the title. The cast requires the titled area's first child to be a JLabel, and the new
		 * title omits any cantrip clause.
		 */
		public void recognizeSpellActivated(GenericSpell spell) {
			_tableKnown.removeSpell(spell);
			_tablePrepared.addSpell(spell);
                       
                                              
                        _remaining = _maxPrepared - countSpellsPrepared();
                       ((JLabel) ((JComponent) _prepared).getComponent(0)).setText("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining)");
			
                    notifyListener("Ready");

		}
	}
	
	/**
	 * The SpellActivationListener to deactivate known spells.
	 */
	private class UnreadySpell implements SpellActivationListener {
		
		UnreadySpell() { 
		}
		
		/**
		 * Reverse of ReadySpell: moves the spell back to the unprepared table, recomputes the
		 * count and title the same way, and sends "Unready".
		 */
		public void recognizeSpellActivated(GenericSpell spell) {
			_tablePrepared.removeSpell(spell);
			_tableKnown.addSpell(spell);
                        
                        _remaining = _maxPrepared - countSpellsPrepared();
                        ((JLabel) ((JComponent) _prepared).getComponent(0)).setText("Spells Prepared ( " + _remaining + " of " + _maxPrepared + " remaining)");
			
                        notifyListener("Unready");
		}
	}
	
	/**
	 * Notifies the outside world of any changes. 
	 * Means that client needs to respond by getting the changed information back.
	 */
	private void notifyListener(String command) {
		// The event carries this editor as source, id 0 and the command. The prepared area is
		// repainted whether or not a listener is set, so _prepared must already be assigned.
		if (_listener != null) {
			_listener.actionPerformed(new ActionEvent(this, 0, command));
		}
                _prepared.repaint();
	}
	
	/**
	 * Returns the spells in the prepared table, not the unprepared ones.
	 */
	public ArrayList<GenericSpell> accessSpellsKnown() {
		return _tablePrepared.accessSpellAsList();
	}
	
	/**
	 * Returns the unprepared-spells table.
	 */
	public GenericSpellTable accessSpellsKnownTable() {
		return _tableKnown;
	}
        
        public GenericSpellTable accessSpellsPreparedTable() {
		return _tablePrepared;
	}
	
	/**
	 * Snapshot built anew on each call from the prepared table's current spells.
	 */
	public SpellUniverse accessPreparedUniverse() {
            return new SpellUniverse(_tablePrepared.accessSpells());
	}
	
	/**
	 * Returns what accessFlattenedSpellNamesAsList yields for a fresh prepared snapshot.
	 */
	public ArrayList<GenericSpell> accessSpellsChosen() {
            SpellUniverse uni = accessPreparedUniverse();
		
		return uni.accessFlattenedSpellNamesAsList();
	}
        
        public int countSpellsPrepared(){
            SpellUniverse total = accessPreparedUniverse();
         // Counts prepared spells of levels 1 to 9 only; e.g. three level-0 and two level-2 spells
         // prepared give 2.
         return total.spawnForLevels(1, 9).accessFlattenedSpells().length;
        }
        
        public int countCantripsKnown(){
            return 0;
        }
		
}
