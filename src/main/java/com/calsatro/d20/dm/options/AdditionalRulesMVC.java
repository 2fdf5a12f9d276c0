/*
 * Builds the Game Rules panel: labeled rows for game system, power attack and death condition,
 * plus an area showing the chosen death rule's own settings. Every combo listener writes its
 * choice into the rules object returned by accessRules and calls savePreferences at once, so there
 * is no separate apply step. A game system choice also goes into the native game layer and the
 * Rules singleton, and the creature menu is rebuilt afterwards, the order chooseGameSystem relies
 * on.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.rules.DeathConditionRule;
import com.calsatro.d20.common.rules.DeathCondition_Ability;
import com.calsatro.d20.common.rules.DeathCondition_Fixed;
import com.calsatro.d20.common.rules.DeathCondition_PercMax;
import com.calsatro.d20.common.rules.DeathCondition_PercSaves;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The campaign's game system, power attack mode and death condition rule, each change stored in
 * the D20PreferenceModel_AdditionalRules of the preferences and saved at once.
 */
public class AdditionalRulesMVC extends D20AbstractMVC {

	/**
	 * All preferences, rules, the native game layer and the creature menu are reached through this
	 * DM.
	 */
	private final DM _dm;

	public AdditionalRulesMVC(DM dm) {
		super();
		_dm = dm;
	}

	/**
	 * Looked up on every call rather than cached, so each listener writes into whatever rules
	 * object the preferences hold at that moment.
	 */
	private D20PreferenceModel_AdditionalRules accessRules() {
		return _dm.accessPreferences().peekAdditonalRules();
	}

	/**
	 * Stores the game system and applies it as the start does.
	 */
	private void chooseGameSystem(String gameSystem) {
		accessRules().setGameSystem(gameSystem);
		_dm.savePreferences();
		_dm.accessGameNative().setGameSystem(gameSystem);
		// The Rules singleton must be switched before the menu is rebuilt below; swapping these
		// steps would build the menu from the previous system.
		Rules.getInstance().setRules(gameSystem, _dm);
		// The creature menu takes its saves from the rules when it is built.
		_dm.accessCreatureMenu().initialize();
		_dm.accessCreatureMenu().registerHotKeys();
	}

	@Override
	protected JComponent buildContent_Initial() {
		final JComboBox<String> comboSystem = D20LF.Spcl.combo(new Vector<String>(Rules.getInstance().getAvailableGameSystems(_dm)));
		comboSystem.setSelectedItem(_dm.accessGameSystem());
		// The initial selection is set before this listener is added, so building the panel
		// neither saves preferences nor reapplies the system.
		comboSystem.addActionListener(ae -> chooseGameSystem((String) comboSystem.getSelectedItem()));

		JComponent areaSystem = PanelFactory.newClearPanel();
		areaSystem.add(comboSystem, BorderLayout.CENTER);
		areaSystem.add(LAF.Button.commonSmall(new AbstractAction("Rescan") {
			public void actionPerformed(ActionEvent ae) {
				// A new model holding the choice, so the scan chooses nothing.
				DefaultComboBoxModel<String> systems = new DefaultComboBoxModel<String>(new Vector<String>(Rules.getInstance().rescanGameSystems(_dm)));
				// DefaultComboBoxModel keeps the selected object even when the rescanned list no
				// longer holds it, so the combo still shows the current system.
				systems.setSelectedItem(comboSystem.getSelectedItem());
				comboSystem.setModel(systems);
			}
		}), BorderLayout.EAST);

		final JComboBox<Rules.PowerAttack> comboPowerAttack = D20LF.Spcl.combo(Rules.PowerAttack.values());
		// Also set before its listener is attached, so showing the stored mode does not trigger a
		// save.
		comboPowerAttack.setSelectedItem(accessRules().getPowerAttack());
		comboPowerAttack.addActionListener(ae -> {
			accessRules().setPowerAttack((Rules.PowerAttack) comboPowerAttack.getSelectedItem());
			_dm.savePreferences();
		});

		// The stored rule stands in the list for its class, so its settings show.
		DeathConditionRule stored = accessRules().getDeathCondition();
		Vector<DeathConditionRule> deathRules = new Vector<DeathConditionRule>();
		for (DeathConditionRule rule : new DeathConditionRule[] { new DeathCondition_Fixed(), new DeathCondition_Ability(),
				new DeathCondition_PercMax(), new DeathCondition_PercSaves() }) {
			// Example: with a stored DeathCondition_PercMax the list is a fresh Fixed, a fresh
			// Ability, the stored PercMax and a fresh PercSaves. Every entry, fresh or stored,
			// gets a listener that saves preferences when its settings change, so a rule edited
			// after being picked is still saved.
			deathRules.add(rule.getClass() == stored.getClass() ? stored : rule);
			deathRules.lastElement().setListener(ce -> _dm.savePreferences());
		}
		final JComboBox<DeathConditionRule> comboDeath = D20LF.Spcl.combo(deathRules);
		comboDeath.setSelectedItem(stored);
		final JComponent areaDeathContent = PanelFactory.newClearPanel();
		// Starts with the stored rule's settings, matching the item selected just above.
		areaDeathContent.add(stored.peekContent(), BorderLayout.CENTER);
		comboDeath.addActionListener(ae -> {
			DeathConditionRule rule = (DeathConditionRule) comboDeath.getSelectedItem();
			accessRules().setDeathCondition(rule);
			_dm.savePreferences();
			// The old settings are removed before the new rule's are added; revalidate lays out
			// the new content and repaint clears what the old one drew.
			areaDeathContent.removeAll();
			areaDeathContent.add(rule.peekContent(), BorderLayout.CENTER);
			areaDeathContent.revalidate();
			areaDeathContent.repaint();
		});

		// The empty fourth label puts the rule's settings in a row of their own, under the Death
		// Condition combo.
		JComponent areaSettings = D20LF.Pnl.labeled(new String[] { "Game System", "Power Attack", "Death Condition", "" },
				new JComponent[] { areaSystem, comboPowerAttack, comboDeath, areaDeathContent });
		areaSettings.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

		JComponent area = PanelFactory.newClearPanel();
		area.add(new JLabel("Game Rules"), BorderLayout.NORTH);
		area.add(areaSettings, BorderLayout.CENTER);
		return area;
	}
}
