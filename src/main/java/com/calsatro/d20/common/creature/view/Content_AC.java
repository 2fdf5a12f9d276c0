/*
 * Shows a creature's armor class as three computed totals above a row of integer fields, one per
 * AC slot followed by one per custom defense the app names. The constructor builds every field and
 * then calls refresh, which copies the template's values in with _refreshing set so that filling
 * the fields does not count as editing. Each real edit runs notifyCreatureContentChangedListener,
 * which commits all fields back into the template, recomputes the totals from it and only then
 * tells the listeners. The static formatDex and totalArmorClass helpers compute from strings and
 * touch no instance state.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifierAC;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.common.rules.Constants_ArmorClass;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The armor class of a creature: its total, touch and flat-footed values, and the entered parts
 * (natural, armor, shield, deflection, unnamed, dodge) with the custom defenses of the game.
 */
public class Content_AC extends AbstractCreatureContent implements Constants_ArmorClass {
	private static final long serialVersionUID = -1224812036526785924L;

	private final JLabel _labelTotal = D20LF.L.labelCommon("", 16);

	private final JLabel _labelTouch = D20LF.L.labelCommon("", 14);

	private final JLabel _labelFlat = D20LF.L.labelCommon("", 14);

	/**
	 * One field per AC slot; refresh and commit map index i to slot i of the template.
	 */
	private final JTextField[] _textParts = new JTextField[AC_SLOTS];

	private final JTextField[] _textCustom;

	/**
	 * Set while the fields are filled from the creature, when their changes are not edits.
	 */
	private boolean _refreshing;

	public Content_AC(AbstractApp app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);

		// Fallback labels used when the rules lookup throws; if fewer names than slots arrive, the
		// extra fields are labeled "?".
		String[] names = { "Natural", "Armor", "Shield", "Deflection", "Unnamed", "Dodge" };
		try {
			names = (String[]) Rules.getInstance().getFieldValue("Rules.AC.NAMES");
		} catch (Exception e) {
			LoggingManager.warn(Content_AC.class, "Failed to read the AC names", e);
		}
		String[] custom = app.accessCustomDefense();
		// Limited by both lists so that custom[i] and the template's getCustomDefense()[i] exist
		// for every field: 3 names with 2 stored values give 2 fields, and no names give none.
		_textCustom = new JTextField[custom == null ? 0 : Math.min(custom.length, creature.getTemplate().getCustomDefense().length)];

		JPanel areaTotals = new JPanel(new GridLayout(1, 3, 4, 0));
		areaTotals.setOpaque(false);
		areaTotals.add(D20PanelFactory.labeledAbove(_labelTotal, "AC"));
		areaTotals.add(D20PanelFactory.labeledAbove(_labelTouch, "Touch"));
		areaTotals.add(D20PanelFactory.labeledAbove(_labelFlat, "Flat"));

		JPanel areaParts = new JPanel(new GridLayout(1, 0, 2, 0));
		areaParts.setOpaque(false);
		ContentChangedAdapter notifier = new ContentChangedAdapter() {
			@Override
			protected void recognizeChange() {
				// Filling during refresh also fires document events; without this check the first
				// setText would commit every field, including those still holding older text, over
				// the template before they were read.
				if (!_refreshing)
					notifyCreatureContentChangedListener();
			}
		};
		for (int i = 0; i < _textParts.length; i++) {
			_textParts[i] = buildField(editable, notifier);
			areaParts.add(D20PanelFactory.labeledAbove(_textParts[i], i < names.length ? names[i] : "?"));
		}
		for (int i = 0; i < _textCustom.length; i++) {
			_textCustom[i] = buildField(editable, notifier);
			areaParts.add(D20PanelFactory.labeledAbove(_textCustom[i], custom[i]));
		}

		// Must follow the loops, since refresh walks both arrays and would otherwise meet empty
		// slots.
		refresh();

		setLayout(new BorderLayout(0, 2));
		add(areaTotals, BorderLayout.NORTH);
		add(areaParts, BorderLayout.CENTER);
	}

	private static JTextField buildField(boolean editable, ContentChangedAdapter notifier) {
		// The "0" text is set before the listener is attached below, so building a field raises no
		// change.
		JTextField field = D20LF.T.fieldAnyInt("0", 14);
		field.setColumns(2);
		field.setHorizontalAlignment(JTextField.CENTER);
		field.setEditable(editable);
		field.getDocument().addDocumentListener(notifier);
		return field;
	}

	private static int parse(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException nfe) {
			// Blank or non-numeric text counts as 0, so a half-typed "-" adds nothing to a total.
			return 0;
		}
	}

	/**
	 * The modifier of a Dex score, such as "2" for 14 or "-1" for 9; "0" for a dash.
	 */
	public static String formatDex(byte dexScore) {
		if (dexScore == CreatureTemplate.DASH || dexScore == -CreatureTemplate.DASH)
			return "0";
		// floorDiv rounds down rather than toward zero: 9 gives -1/2 = -1, where plain division
		// would give 0.
		return Integer.toString(Math.floorDiv(dexScore - 10, 2));
	}

	/**
	 * 10 plus every part, the Dex modifier capped by the maximum Dex bonus unless that is -1.
	 */
	public static String totalArmorClass(String natural, String armor, String shield, String deflection, String dodge, String luck,
			String unnamed, String size, String dex, short maxDex) {
		int base = 10;
		try {
			// The rules value replaces 10 when present; a failing lookup leaves 10.
			base = (int) Rules.getInstance().getFieldValue("Rules.AC.BASE_AC");
		} catch (Exception e) {
			LoggingManager.warn(Content_AC.class, "Failed to read the base AC", e);
		}
		int dexMod = parse(dex);
		// A negative maxDex means no cap: Dex "4" with maxDex 2 counts 2, and with -1 counts 4. A
		// negative modifier is never raised.
		if (maxDex >= 0 && dexMod > maxDex)
			dexMod = maxDex;
		// Example: base 10, natural "2", armor "4", dex "3" capped at maxDex 1, and every other
		// part "0" gives 17.
		int total = base + parse(natural) + parse(armor) + parse(shield) + parse(deflection) + parse(dodge) + parse(luck) + parse(unnamed)
				+ parse(size) + dexMod;
		return Integer.toString(total);
	}

	@Override
	public void refresh() {
		CreatureTemplate template = accessCreature().getTemplate();
		// Cleared in finally so a failing read cannot leave later edits ignored.
		_refreshing = true;
		try {
			for (int i = 0; i < _textParts.length; i++)
				_textParts[i].setText(Integer.toString(template.accessAC(i)));
			for (int i = 0; i < _textCustom.length; i++)
				_textCustom[i].setText(Short.toString(template.getCustomDefense()[i]));
		} finally {
			_refreshing = false;
		}
		refreshTotals();
	}

	private void refreshTotals() {
		// Empty modifiers are used if the effects cannot be read, so the labels are still filled.
		EffectModifierAC mods = new EffectModifierAC();
		try {
			mods = EffectModifiers.getFinalACModifiers(accessCreature());
		} catch (Exception e) {
			LoggingManager.warn(Content_AC.class, "Failed to read the AC effects", e);
		}
		ArmorClassModifiers ac = new ArmorClassModifiers(accessCreature().getTemplate(), mods);
		_labelTotal.setText(Integer.toString(ac.resolveNormal_Modified()));
		_labelTouch.setText(Integer.toString(ac.resolveTouch_Modified()));
		_labelFlat.setText(Integer.toString(ac.resolveFlat_Modified()));
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		CreatureTemplate template = creature.getTemplate();
		for (int i = 0; i < _textParts.length; i++)
			template.getAC()[i] = (byte) parse(_textParts[i].getText());
		for (int i = 0; i < _textCustom.length; i++)
			template.getCustomDefense()[i] = (short) parse(_textCustom[i].getText());
	}

	/**
	 * The totals follow each edit of the parts.
	 */
	@Override
	protected void notifyCreatureContentChangedListener() {
		// Order matters: the template must hold the edit before the totals are resolved from it,
		// and the listeners then see both.
		commit(accessCreature());
		refreshTotals();
		super.notifyCreatureContentChangedListener();
	}
}
