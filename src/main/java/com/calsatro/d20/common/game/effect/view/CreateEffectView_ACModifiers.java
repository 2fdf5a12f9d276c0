/*
 * Builds the armor class rows of the effect editor: any custom defense names from the app first,
 * then the seven standard AC kinds. declareNames, declareVCs and conformTo must list the same
 * entries in the same order, because the base class pairs label i with editor i and conformTo
 * reloads editor i from modifier i.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.effect.EffectModifierAC;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;

import java.awt.GridLayout;
import java.awt.LayoutManager;

public class CreateEffectView_ACModifiers extends
		CreateEffectView_AbstractModifiers {

	private AbstractApp _app;
	
	public CreateEffectView_ACModifiers(AbstractApp app) {
		_app = app;
	}

	/**
	 * Overrides the base layout: four columns when wide and two otherwise, whatever the item
	 * count.
	 */
	protected LayoutManager declareLayout(boolean wide, int numItems){
		if(wide)
			return new GridLayout(0, 4, 8,2);
		else
			return new GridLayout(0, 2, 8, 2);
	}

	@Override
	protected EffectScoreModifierVC[] declareVCs(EffectModifiers model) {
		EffectScoreModifier[] mods = buildMods(_app.accessCustomDefense(), model.getACModifiers());
		EffectScoreModifierVC[] vcs = new EffectScoreModifierVC[mods.length];
		for(int i=0; i<mods.length; i++)
			vcs[i] = new EffectScoreModifierVC(mods[i], false);
		return vcs;
	}

	@Override
	protected String[] declareNames() {
		String[] normal = new String[]{
				"Unnamed",
				"Armor",
				"Shield",
				"Natural",
				"Deflection",
				"Luck",
				"Dodge"};
		
		String[] rulesAC = new String[0];
		try {
			rulesAC = (String[])Rules.getInstance().getFieldValue("Rules.AC.NAMES");
			
			if (rulesAC.length != normal.length) {
			}
		} catch (Exception e1) {
		}

		// With two custom names the result has nine entries: the customs at 0 and 1, then Unnamed
		// at 2 through Dodge at 8.
		String[] custom = _app.accessCustomDefense();
		if(null==custom)
			return normal;
		
		String[] extended = new String[normal.length+custom.length];
		
		
		System.arraycopy(custom, 0, extended, 0, custom.length);
		System.arraycopy(normal, 0, extended, custom.length, normal.length);
		
		return extended;
	}

	public String formatName() {
		return "AC";
	}
	
	/**
	 * The array is sized from the app's custom names but filled from the AC model's custom
	 * modifiers, so the two must have the same length; a longer modifier array makes arraycopy
	 * throw and a shorter one leaves null slots at the end.
	 */
	private static EffectScoreModifier[] buildMods(String[] customs, EffectModifierAC ac) {
		EffectScoreModifier[] normal = new EffectScoreModifier[]{
				ac.getUnnamedModifier(),
				ac.getArmorModifier(),
				ac.getShieldModifier(),
				ac.getNaturalModifier(),
				ac.getDeflectionModifier(),
				ac.getLuckModifier(),
				ac.getDodgeModifier()
		};
		
		if(null==customs)
			return normal;
		
		EffectScoreModifier[] extended = new EffectScoreModifier[normal.length+customs.length];
		EffectScoreModifier[] custom = ac.getCustomModifier();
		
		System.arraycopy(custom, 0, extended, 0, custom.length);
		System.arraycopy(normal, 0, extended, custom.length, normal.length);
		
		return extended;
	}

	/**
	 * Must follow initialize, and the number of custom defenses must not change in between, or
	 * indices no longer line up.
	 */
	public void conformTo(EffectModifiers model) {
		EffectScoreModifier[] mods = buildMods(_app.accessCustomDefense(), model.getACModifiers());
		for(int i=0; i<_vcs.length; i++)
			_vcs[i].conformTo(mods[i]);
	}

}
