/*
 * Builds a Swing panel that edits a skill's usage options: a bonus tumbler, a dice panel and four
 * mode check boxes, all seeded from the SkillOptionsMemory passed to the constructor. buildMemory
 * reads the controls back into a shared Properties object and wraps it in a new
 * SkillOptionsMemory. The static loadMemory and saveMemory methods keep memories per creature UIN
 * in one class-wide map, so a caller can load a memory, give it to a new view, and save what
 * buildMemory returns. addOptionsListener works only after the constructor has built the controls.
 */
package com.calsatro.d20.common.creature.view.skill.declare;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.creature.skill.SkillOptionsMemory;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.d20.common.lf.DicePanel_Simple;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

public class SkillOptionsMemoryView extends JComponent {
	/**
	 * Shared by every view in the program; saveMemory replaces any entry under the same UIN.
	 */
	private static Map<Long, SkillOptionsMemory> _memory = new HashMap<Long, SkillOptionsMemory>();
	private final SkillOptionsMemory _model;
		private D20TextFieldWithTumbler _tumblerBonus, _tumblerDC;
		private JComboBox _comboChallengeSkill;
		private DicePanel_Simple _diceBonus;
		private JCheckBox _checkIsPassive, _checkIsTargeted, _checkIsChallenged, _checkIsPersistent;
	
	private JComponent _areaPassive,_areaTargeted,_areaChallenged,_areaPersistent;
	
	/**
	 * Reused by each buildMemory call, so the GameSystem entry put in the constructor goes into
	 * every built memory, and the option keys are overwritten on each call.
	 */
	private Properties _properties=new Properties();
	
	/**
	 * Static, so it holds the UIN from the most recent loadMemory call across all views.
	 */
	private static Long _UIN;

	public SkillOptionsMemoryView(AbstractApp app, SkillOptionsMemory model){
		_properties.put("GameSystem", app.getAdditionalRules().getGameSystem());
		// Must be set before buildContent, which reads it to seed every control.
		_model=model;
		buildContent();
	}
	
	public void setBonus(int bonus){
		_tumblerBonus.setText(String.valueOf(bonus));
	}
	
	public void setDice(Dice dice){
		_diceBonus.updateNum(dice.getNum());
		_diceBonus.updateSides(dice.getSides());
		_diceBonus.updateMod(dice.getMod());
	}
	
	/**
	 * The four access methods return the view's own check box components, so callers can read or
	 * change their state directly.
	 */
	public JCheckBox accessTargeted(){
		return _checkIsTargeted;
	}
	public JCheckBox accessChallenged(){
		return _checkIsChallenged;
	}
	public JCheckBox accessPassive(){
		return _checkIsPassive;
	}
	public JCheckBox accessPersistent(){
		return _checkIsPersistent;
	}
	
	public static SkillOptionsMemory loadMemory(long UIN){
		Long key=new Long(UIN);
		_UIN=UIN;
		// Prints each key and value in the creature's Skills modifier group to standard output.
		// Any exception from the creature lookup or the group is caught and dropped, so the memory
		// is still returned.
		try {
			AbstractCreatureInPlay cip = Rules.getInstance().getAbstractApp().accessCreature(_UIN);
			Map<String, Map<String, Integer>>  groups=cip.getTemplate().getCreatureTemplateModifiers().getGroup("Skills");
			Set<String> keys=groups.keySet();
			for(String k : keys) {
				Map<String, Integer> g=groups.get(k);
				Set<String> thegroup=g.keySet();
				thegroup.forEach((e)-> {
					System.out.println(cip.getName()+": found key "+e+" in group "+k+ " with value "+g.get(e));
				});
			
			}
		} catch (Exception e1) {
		}
		
		// On a miss a new default SkillOptionsMemory is returned without being stored; only
		// saveMemory adds entries.
		SkillOptionsMemory memory = _memory.get(key);
		if(null!=memory)
			return memory;
		return new SkillOptionsMemory();
	}
	
	public static void saveMemory(long UIN, SkillOptionsMemory memory){
		_memory.put(new Long(UIN), memory);
	}
	
	protected void buildContent(){
		// One column with any number of rows and a 2 pixel vertical gap, filled top to bottom with
		// the dice row, the heading and the two check box rows.
		JComponent area=PanelFactory.newClearPanel( new GridLayout(0,1,0,2));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(buildContent_Dice(_model));
		area.add(D20LF.L.shadedBox("Optional Skill Usage Modes",Color.WHITE,Color.DARK_GRAY));
		area.add(buildContent_CheckBoxesRow1(_model));
		area.add(buildContent_CheckBoxesRow2(_model));
		
		setLayout(new BorderLayout());
		add(ActionCard.buildTitledArea("adjust", "actionLabel", "",area),BorderLayout.CENTER);
	}
	
	private JComponent buildContent_Dice(SkillOptionsMemory memory){
		JTextField textTumblerBonus=D20LF.T.tumbler();
		textTumblerBonus.setText( Integer.toString(memory.getBonus()) );
		_tumblerBonus=new D20TextFieldWithTumbler(textTumblerBonus, 1, new BonusTumbler());
		_diceBonus=new DicePanel_Simple(memory.getDice());
		
		JComponent areaDiceBonus=PanelFactory.newClearPanel();
		areaDiceBonus.add(D20LF.Pnl.labeled("    Bonus ", _tumblerBonus),BorderLayout.WEST);
		areaDiceBonus.add(PanelFactory.newHuggingPanelW(D20LF.Pnl.labeled("  Dice ", _diceBonus)),BorderLayout.CENTER);
		return areaDiceBonus;
	}
	
	private JComponent buildContent_CheckBoxesRow1(SkillOptionsMemory memory) {
		JComponent areaIsTargeted=PanelFactory.newClearPanel();
		
		_checkIsPassive=D20LF.Bttn.check("As Passive Skill                    ");
			_checkIsPassive.setToolTipText("Use skill passively");
			_checkIsPassive.setSelected(memory.isPassive());
			// Each of the four check box listeners sets the other three boxes to the opposite of
			// the clicked box's enabled state, so clicking an enabled box deselects the others.
			// These listeners refer to boxes created in buildContent_CheckBoxesRow2, which works
			// because they run only on clicks after construction is done.
			_checkIsPassive.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_checkIsTargeted.setSelected(!_checkIsPassive.isEnabled());
					_checkIsChallenged.setSelected(!_checkIsPassive.isEnabled());
					_checkIsPersistent.setSelected(!_checkIsPassive.isEnabled());
				}
			});
		
		_checkIsTargeted=D20LF.Bttn.check("Targeted Skill");
			_checkIsTargeted.setToolTipText("Skill is targeted against a creature or area");
			_checkIsTargeted.setSelected(memory.isTargeted());
			_checkIsTargeted.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_checkIsPassive.setSelected(!_checkIsTargeted.isEnabled());
					_checkIsChallenged.setSelected(!_checkIsTargeted.isEnabled());
					_checkIsPersistent.setSelected(!_checkIsTargeted.isEnabled());
				}
			});
		
			_areaPassive=D20LF.Pnl.labeled("  ", _checkIsPassive);
			_areaTargeted=D20LF.Pnl.labeled("  ", _checkIsTargeted);
			
		areaIsTargeted.add(_areaPassive,BorderLayout.WEST);
		areaIsTargeted.add(_areaTargeted,BorderLayout.CENTER);
		
		return areaIsTargeted;	
	}
	
	private JComponent buildContent_CheckBoxesRow2(SkillOptionsMemory memory) {
		JComponent areaIsTargeted=PanelFactory.newClearPanel();
		
		_checkIsChallenged=D20LF.Bttn.check("Skill Challenge");
			_checkIsChallenged.setToolTipText("Skill is challenged by another skill or effect");
			_checkIsChallenged.setSelected(memory.isChallenged());
			_checkIsChallenged.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_checkIsPassive.setSelected(!_checkIsChallenged.isEnabled());
					_checkIsTargeted.setSelected(!_checkIsChallenged.isEnabled());
					_checkIsPersistent.setSelected(!_checkIsChallenged.isEnabled());
				}
			});
		
		_checkIsPersistent=D20LF.Bttn.check("As Active Effect                 ");
			_checkIsPersistent.setToolTipText("Skill is active and will remain active until canceled");
			_checkIsPersistent.setSelected(memory.isPersistent());
			// Follows the same rule as the other three listeners: an enabled Persistent box clears
			// Passive, Targeted and Challenged.
			_checkIsPersistent.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_checkIsPassive.setSelected(!_checkIsPersistent.isEnabled());
					_checkIsTargeted.setSelected(!_checkIsPersistent.isEnabled());
					_checkIsChallenged.setSelected(!_checkIsPersistent.isEnabled());
				}
			});
		
			_areaPersistent=D20LF.Pnl.labeled("  ", _checkIsPersistent);
			_areaChallenged=D20LF.Pnl.labeled("  ", _checkIsChallenged);
			
		areaIsTargeted.add(_areaPersistent,BorderLayout.WEST);
		areaIsTargeted.add(_areaChallenged,BorderLayout.CENTER);
		
		return areaIsTargeted;	
	}
	
	private JComponent buildContent_ChallengeDC(SkillOptionsMemory memory){
		JComponent areaChallenge=PanelFactory.newClearPanel();
	
		JTextField textTumblerDC=D20LF.T.tumbler();
		_tumblerDC=new D20TextFieldWithTumbler(textTumblerDC, 1, new DCTumbler());
		_tumblerDC.setEnabled(!_checkIsTargeted.isSelected());
		
		_comboChallengeSkill=LAF.Combo.simpleCombo(Rules.getInstance().getAbstractApp().accessBinder_Skill().accessSkills());
		_comboChallengeSkill.setEnabled(_checkIsChallenged.isSelected());
	
		_comboChallengeSkill.setSelectedItem(memory.getChallengedBy());
		
		areaChallenge.add(D20LF.Pnl.labeled(" DC ", _tumblerDC),BorderLayout.CENTER);
		areaChallenge.add(PanelFactory.newHuggingPanelW(D20LF.Pnl.labeled(  "  vs  ", _comboChallengeSkill  )),BorderLayout.WEST);
		
		return areaChallenge;
	}

	/**
	 * The bonus tumbler is read with resolveValue given 0. The dice and the four selected states
	 * are stored under fixed keys that the SkillOptionsMemory constructor receives.
	 */
	public SkillOptionsMemory buildMemory(){
		int bonus=0;
		_properties.put("bonus",_tumblerBonus.resolveValue(bonus));
		_properties.put("dice",_diceBonus.resolveDice());
		_properties.put("isPassive",_checkIsPassive.isSelected());
		_properties.put("isTargeted",_checkIsTargeted.isSelected());
		_properties.put("isChallenged",_checkIsChallenged.isSelected());
		_properties.put("isPersistent", _checkIsPersistent.isSelected());
		
		return new SkillOptionsMemory(_properties);
	}
	
	private class BonusTumbler extends AutoTumbler{
		@Override
		protected D20TextFieldWithTumbler declareTumbler() {
			return _tumblerBonus;
		}		
	}
	
	private class DCTumbler extends AutoTumbler{
		@Override
		protected D20TextFieldWithTumbler declareTumbler() {
			return _tumblerDC;
		}		
	}
	
	/**
	 * The same item listener is added to all four boxes. JCheckBox also fires item events when
	 * setSelected changes a box from code, so the deselections made by the action listeners reach
	 * it too.
	 */
	public void addOptionsListener(DocumentListener bonusListener, ChangeListener diceListener, ItemListener checkboxListener){	
		_tumblerBonus.accessTextField().getDocument().addDocumentListener(bonusListener);		
		_diceBonus.addChangeListener(diceListener);
		_checkIsPersistent.addItemListener(checkboxListener);
		_checkIsChallenged.addItemListener(checkboxListener);
		_checkIsTargeted.addItemListener(checkboxListener);
		_checkIsPassive.addItemListener(checkboxListener);
	}
	
	/**
	 * Shared tumbler behaviour: each subclass names the text field it drives, and every delta is
	 * added to the number currently in that field.
	 */
	private abstract class AutoTumbler implements D20TumblerListener{

		protected abstract D20TextFieldWithTumbler declareTumbler();
		
		/**
		 * Text that is not an integer, including an empty field, counts as 0.
		 */
		protected int accessValue(D20TextFieldWithTumbler tumbler) {
			try{return Integer.parseInt(tumbler.getText());}catch(NumberFormatException nfe){return 0;}
		}
		
		/**
		 * For example, text "3" with delta -1 becomes "2", and text "abc" with delta 1 becomes
		 * "1". recognizeValue is then called as a hook, and by default it does nothing.
		 */
		public void recognizeTumblerDelta(int delta) {
			D20TextFieldWithTumbler tumbler=declareTumbler();
			int value=accessValue(tumbler);
			value+=delta;
			tumbler.setText(Integer.toString(value));
			recognizeValue();
		}

		protected void recognizeValue() {
			//Designed to be implemented to take actions on change, if necessary
		}

	}
}
