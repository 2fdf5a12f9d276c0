/*
 * Shows a creature's hit points, armor class, initiative, ability scores and saves as label cells,
 * rebuilt from the template on every refresh. Each ability and save cell carries a roll that is
 * handed to the app. Rolls are offered only when the current user may act for the creature. Names
 * of abilities and saves come from the rules when they can be read, with built-in fallbacks. Any
 * failure while working out the armor class shows a dash instead.
 */
package com.calsatro.d20.common.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The creature's numbers at a glance: hit points, armor class, initiative, its ability scores and
 * saves. A click on an ability or a save rolls it.
 */
public class CreatureTab_Stats extends CreatureTab_Abstract {

	private final JComponent _area;

	/**
	 * The app is set here because the click handlers and clickable call accessApp.
	 */
	public CreatureTab_Stats(AbstractApp app) {
		assignApp(app);
		_area = PanelFactory.newClearPanel();
	}

	@Override
	public String declareName() {
		return "Stats";
	}

	@Override
	public JComponent requestContent() {
		return _area;
	}

	@Override
	public void refresh() {
		D20LF.throwIfNotEventThread();
		_area.removeAll();
		// With no creature the tab stays empty.
		if (null != accessCreature())
			_area.add(buildContent(), BorderLayout.NORTH);
		_area.revalidate();
		_area.repaint();
	}

	private JComponent buildContent() {
		// The template supplies the numbers, and the in-play creature is handed to the rolls and
		// the armor class.
		CreatureTemplate template = accessCreature().getTemplate();
		AbstractCreatureInPlay creature = provideCreature();

		JComponent areaTop = PanelFactory.newClearPanel(new GridLayout(1, 0, 4, 0));
		// For example HP 12, max 20 and 5 temporary hit points read "12 / 20 +5"; the "+5" part is
		// left out when there are no temporary hit points.
		areaTop.add(stat("HP", template.getHP() + " / " + template.getHPMax() + (template.getHPTemp() > 0 ? " +" + template.getHPTemp() : "")));
		areaTop.add(stat("AC", resolveAC(creature)));
		areaTop.add(stat("Init", format(template.resolveInitModifier())));

		// The fallback array is used when the rules field cannot be read or is not a String array.
		String[] abilityNames = names("Rules.Ability.NAMES", new String[] { "STR", "DEX", "CON", "INT", "WIS", "CHA" });
		JComponent areaAbilities = PanelFactory.newClearPanel(new GridLayout(0, 3, 4, 2));
		for (byte id = 0; id < abilityNames.length; id++) {
			// The id and the modifier are fixed when the cell is built, so a click rolls the
			// modifier shown until the next refresh.
			final byte ability = id;
			// A score of 15 shows as "15 (+2)".
			final int mod = template.accessAbilityScoreMod(id);
			JComponent cell = stat(abilityNames[id], template.getAbilityScore(id) + " (" + format(mod) + ")");
			clickable(cell, "Roll " + abilityNames[id], () -> accessApp().recognizeAbilityRoll(creature, new AbilityRoll(ability, mod)));
			areaAbilities.add(cell);
		}

		String[] saveNames = names("Rules.Save.NAMES", new String[] { "Fort", "Ref", "Will" });
		JComponent areaSaves = PanelFactory.newClearPanel(new GridLayout(1, 0, 4, 0));
		for (byte id = 0; id < saveNames.length; id++) {
			final String name = saveNames[id];
			final int mod = template.getSave(id);
			JComponent cell = stat(name, format(mod));
			// The save roll goes to the listener the app gives for this creature, with the save's
			// name and its shown modifier.
			clickable(cell, "Roll " + name, () -> accessApp().useAsSavingThrowListener(creature).recognizeSavingThrow(new SavingThrow(name, mod)));
			areaSaves.add(cell);
		}

		// Puts the top row above the ability grid and the saves below it, with 6 pixels between.
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(4));
		area.add(areaTop, BorderLayout.NORTH);
		area.add(areaAbilities, BorderLayout.CENTER);
		area.add(areaSaves, BorderLayout.SOUTH);
		return area;
	}

	private static String resolveAC(AbstractCreatureInPlay creature) {
		try {
			// Combines the template with the effects' final armor-class modifiers and shows the
			// modified normal value.
			return Integer.toString(new ArmorClassModifiers(creature.getTemplate(), EffectModifiers.getFinalACModifiers(creature)).resolveNormal_Modified());
		} catch (Exception e) {
			LoggingManager.debug(CreatureTab_Stats.class, "No armor class for " + creature.getName(), e);
			// Any exception is logged at debug level and shown as a dash, so one bad creature
			// cannot break the tab.
			return "-";
		}
	}

	private static String[] names(String field, String[] fallback) {
		try {
			// The cast is inside the try, so a field of another type also yields the fallback.
			return (String[]) Rules.getInstance().getFieldValue(field);
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String format(int mod) {
		// 0 shows as "+0", 3 as "+3", -2 as "-2".
		return mod >= 0 ? "+" + mod : Integer.toString(mod);
	}

	private static JComponent stat(String name, String value) {
		JComponent cell = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		cell.add(D20LF.F.goBold(D20LF.L.labelCommon(name, SwingConstants.LEFT, 14)), BorderLayout.WEST);
		JLabel labelValue = D20LF.L.labelCommon(value, SwingConstants.RIGHT, 14);
		cell.add(labelValue, BorderLayout.CENTER);
		cell.setBorder(D20LF.Brdr.padded(1, 3, 1, 3));
		return cell;
	}

	private void clickable(JComponent cell, String tooltip, Runnable roll) {
		// Cells of creatures the user may not act for stay plain labels, with no cursor, tooltip
		// or click.
		if (!provideCreature().isActionable(accessApp().accessUsername()))
			return;
		cell.setCursor(new Cursor(Cursor.HAND_CURSOR));
		cell.setToolTipText(tooltip);
		// Lets the cell respond to clicks like a button and run the roll.
		new ButtonMimicAdapter(cell, ae -> roll.run());
	}
}
