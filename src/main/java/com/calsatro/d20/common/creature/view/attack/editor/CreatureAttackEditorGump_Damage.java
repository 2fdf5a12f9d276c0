/*
 * Popup listing an attack's damage lines, each with a dice editor, attack qualities, attack
 * features and a remove button, plus a button to add a line. Edits go into the working copy's
 * damage list. After each add or remove, rebuildRanges redraws the whole list and repacks the
 * window. Commit passes that list to the original attack.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.AttackFeatureVC;
import com.calsatro.d20.common.creature.attack.AttackQualityVC;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.lf.DicePanel_Simple;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreatureAttackEditorGump_Damage extends CreatureAttackEditorGump {

	private JComponent _areaDamages;

	private AbstractApp _app;

	@Override
	protected JComponent buildContent() {
		// Fetched before rebuildRanges because each LineItem constructor reads the feature library
		// from it.
		_app = Rules.getInstance().getAbstractApp();

		_areaDamages = Box.createVerticalBox();

		rebuildRanges(true);

		_areaDamages.setBorder(D20LF.Brdr.padded(4));

		return _areaDamages;
	}

	/**
	 * On the first call from buildContent the box is still empty and is returned for the caller to
	 * place, so clearing and pack are skipped. Later calls clear every row and rebuild one row per
	 * damage (line item, strut, separator, strut), ending with the Create button.
	 */
	private void rebuildRanges(boolean initializing) {
		if (!initializing)
			_areaDamages.removeAll();

		Iterator i = _attack.getDamages().iterator();
		while (i.hasNext()) {
			CreatureAttackDamage dm = (CreatureAttackDamage) i.next();

			_areaDamages.add(new LineItem(dm));
			_areaDamages.add(Box.createVerticalStrut(2));
			_areaDamages.add(new JSeparator(SwingConstants.HORIZONTAL));
			_areaDamages.add(Box.createVerticalStrut(2));
		}
		_areaDamages.add(Box.createVerticalStrut(2));
		_areaDamages.add(PanelFactory.newHuggingPanelW(LAF.Button.common(new AddDamageAction())));

		if (!initializing)
			pack();
	}

	/**
	 * Passes the working copy's list object as it is.
	 */
	@Override
	protected void commit(CreatureAttack attackOriginal) throws UserVisibleException {
		attackOriginal.setDamages(_attack.getDamages());
	}

	private class LineItem extends JComponent implements ChangeListener {

		private final AttackQualityVC _vcAttackQuality;

		private final AttackFeatureVC _vcAttackFeature;

		private final CreatureAttackDamage _damage;

		private final DicePanel_Simple _areaDice;

		private LineItem(CreatureAttackDamage damage) {
			_damage = damage;

			_areaDice = new DicePanel_Simple(damage.getDice());
			_areaDice.addChangeListener(this);

			// If the reflective lookup throws, the list stays empty and the quality view is still
			// built.
			List<String> DRQualities = new ArrayList<>();
			try{
				DRQualities = (ArrayList<String>) Rules.getInstance().getFieldValue("Rules.ATTACK_QUALITIES.LIST");
			} catch(Exception ignored){
				// swallow
			}

			_vcAttackQuality = new AttackQualityVC(_damage.getAttackQualities(), DRQualities,
					CreatureAttackEditorGump_Damage.this);
			_vcAttackQuality.buildView();
			_vcAttackQuality.addChangeListener(new AttackQualityAdapter());

			List<String> availableFeatures = new ArrayList<>();
			// Collects the names of enabled feature behaviors in library order, skipping duplicate
			// names, as the choices for the feature view.
			_app.accessFeatureBehaviorLibrary().getFeatureBehaviorList().forEach(feature -> {
				if(feature.isEnabled() && !availableFeatures.contains(feature.getFeature().getFeatureName())){
					availableFeatures.add(feature.getFeature().getFeatureName());
				}
			});

			_vcAttackFeature = new AttackFeatureVC(_damage.getAttackFeatures(), availableFeatures,
					CreatureAttackEditorGump_Damage.this);
			_vcAttackFeature.buildView();
			_vcAttackFeature.addChangeListener(new AttackFeatureAdapter());

			// Dice on the left, the two property views stacked in the middle, the remove button on
			// the right.
			setLayout(new BorderLayout(2, 0));
			add(_areaDice, BorderLayout.WEST);

			Box properties = Box.createVerticalBox();

			properties.add(PanelFactory.newFloatingPanelV(PanelFactory.newHuggingPanelW(_vcAttackQuality.getView())));
			properties.add(Box.createVerticalStrut(2));
			properties.add(PanelFactory.newFloatingPanelV(PanelFactory.newHuggingPanelW(_vcAttackFeature.getView())));

			add(properties, BorderLayout.CENTER);
			add(LAF.Button.miniXInWrapper(new RemoveDamageAction(damage)), BorderLayout.EAST);
		}

		private class AttackFeatureAdapter implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent ce) {
				rebuildFeatures();
			}
		}

		/**
		 * Calls the enclosing gump's pack so the popup resizes when the feature view changes.
		 */
		public void rebuildFeatures() {
			pack();
		}
		private class AttackQualityAdapter implements ChangeListener {

			@Override
			public void stateChanged(ChangeEvent ce) {
				rebuildQualities();
			}
		}

		/**
		 * Same repack when the quality view changes.
		 */
		private void rebuildQualities() {
			pack();
		}

		/**
		 * Rebuilds the damage's dice from the panel's count, sides and modifier on every change. A
		 * UserVisibleException brings up an error dialog only while the panel sits inside a
		 * window.
		 */
		@Override
		public void stateChanged(ChangeEvent ce) {
			try {
				_damage.setDice(new Dice(_areaDice.accessNum(), _areaDice.accessSides(), _areaDice.accessMod()));
			} catch (UserVisibleException uve) {
				if (SwingUtilities.getWindowAncestor(_areaDice) != null)
					D20LF.Dlg.showError(_areaDice, uve);
				// else swallow
			}
		}
	}

	private class AddDamageAction extends AbstractAction {
		private AddDamageAction() {
			super("Create");
			putValue(AbstractAction.SHORT_DESCRIPTION, "Creates a new line of damage");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Appends a blank damage line to the working copy, then redraws.
			_attack.getDamages().add(new CreatureAttackDamage());

			rebuildRanges(false);
		}
	}

	private class RemoveDamageAction extends AbstractAction {

		private final CreatureAttackDamage _damage;

		private RemoveDamageAction(CreatureAttackDamage damage) {
			_damage = damage;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			ArrayList damages = _attack.getDamages();

			// Removes the first element equal to this damage; if that empties the list, a blank
			// damage is added so at least one line is shown.
			damages.remove(_damage);

			if (damages.isEmpty())
				damages.add(new CreatureAttackDamage());

			rebuildRanges(false);
		}
	}
}
