/*
 * Provides the merge rows for armor class. Six rows each map to one slot of the template's AC byte
 * array (0 natural, 1 armor, 2 shield, 3 deflect, 4 unnamed, 5 dodge) and read and write that
 * slot. Three inert rows, Summary, Dex and Size, show text derived from the template and the rules
 * and reject any write. Summary adds the template modifiers' AC mods to each slot and reconciles
 * the max Dex bonus before building its total.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.view.Content_AC;

abstract class MergeableArmorClass extends MergeableLabeledValue<Byte> {

	/**
	 * Inert rows report isInert and throw on pokeData, so a merge must not write through them.
	 */
	private static abstract class Inert extends MergeableLabeledValue<String> {

		@Override
		protected final boolean isInert() {
			return true;
		}

		@Override
		final void pokeData(CreatureTemplate template, String data) {
			throw new UnsupportedOperationException("does not poke");
		}
	}

	static class Summary extends Inert {
		Summary() {
			super();
		}

		@Override
		protected String peekLabelText() {
			return "Armor Class";
		}

		@Override
		String peekData(CreatureTemplate template) {
			byte[] ac = template.getAC();
			//Search for template modifiers that affect AC.
			byte[] acFeature = template.getCreatureTemplateModifiers().getACMods();
			byte size = template.getSize();
			String dex = "0";
			String retv = "";

			short maxDex = template.getMaxDexBonus();
			short _maxDexFeatureBonus = template.getCreatureTemplateModifiers().getMaxDex();
			// Negative feature values are normalised to -1, so from here on the value is either -1
			// or non-negative.
			if (0 > _maxDexFeatureBonus){
				_maxDexFeatureBonus = -1;
			}

			//Both not set or Max dex features are applied but no max dex in the base creature.  dex has been removed, but features still exist.
			if (0 > maxDex && 0 < _maxDexFeatureBonus){
				maxDex = _maxDexFeatureBonus;
			}
			//Both are set, so add them together
			else if (-1 < maxDex && -1 < _maxDexFeatureBonus){
				maxDex = (short)(template.getMaxDexBonus() + _maxDexFeatureBonus);
			}
			//Max Dex exists, but no features to apply.  Set max dex with base rules max dex
			else if((-1 < maxDex) && (0 >= _maxDexFeatureBonus)){
				maxDex = template.getMaxDexBonus();
			}
			//Dex was removed somehow and dex features don't apply. (Dex is a dex modifier, not ability.)
			else if(-1 >= maxDex && 0 == _maxDexFeatureBonus){
				maxDex = 0;
			}
			//All features removed.
			else{
				maxDex = -1;
			}

			String sizeS = "0";
			// Both lookups share one try, so a failed Dex lookup also leaves the size modifier at
			// "0"; failures are swallowed.
			try{
				dex = Content_AC.formatDex(template.getAbilityScore((Byte)Rules.getInstance().getFieldValue("Rules.Ability.DEX")));
				sizeS = Byte.toString((Byte)Rules.getInstance().invokeMethod("Rules.Size.getMod", Byte.valueOf(size)));
			} catch (Exception e){

			}
			// Slots are passed in the order 0, 1, 2, 3, 5, then a literal "0", then slot 4, the
			// size modifier, Dex and max Dex.
			retv = Content_AC.totalArmorClass(Integer.toString(ac[0]+acFeature[0]), Integer.toString(ac[1]+acFeature[1]),
					Integer.toString(ac[2]+acFeature[2]), Integer.toString(ac[3]+acFeature[3]), Integer.toString(ac[5]+acFeature[5]),
					"0", Integer.toString(ac[4]+acFeature[4]), sizeS, dex, maxDex );
			return retv;

		}
	}

	static class Dex extends Inert {

		Dex() {
			super();
		}

		@Override
		protected String peekLabelText() {
			return indent("Dex");
		}

		@Override
		String peekData(CreatureTemplate template) {
			try{
				return Content_AC.formatDex(template.getAbilityScore((Byte)Rules.getInstance().getFieldValue("Rules.Ability.DEX")));
			} catch(Exception e){
				e.printStackTrace();
			}
			// Null when the rules lookup fails; Size below behaves the same.
			return null;
		}
		
	}

	static class Size extends Inert {

		Size() {
			super();
		}

		@Override
		protected String peekLabelText() {
			return indent("Size");
		}

		@Override
		String peekData(CreatureTemplate template) {
			try{
				return Byte.toString((Byte)Rules.getInstance().invokeMethod("Rules.Size.getMod", Byte.valueOf(template.getSize())));
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	static class Natural extends MergeableArmorClass {

		Natural() {
			super();
		}

		@Override
		protected byte id() {
			return 0;
		}
	}

	static class Armor extends MergeableArmorClass {

		Armor() {
			super();
		}

		@Override
		protected byte id() {
			return 1;
		}
	}

	static class Shield extends MergeableArmorClass {

		Shield() {
			super();
		}

		@Override
		protected byte id() {
			return 2;
		}
	}

	static class Deflect extends MergeableArmorClass {

		Deflect() {
			super();
		}

		@Override
		protected byte id() {
			return 3;
		}
	}

	static class Unnamed extends MergeableArmorClass {

		Unnamed() {
			super();
		}

		@Override
		protected byte id() {
			return 4;
		}
	}

	static class Dodge extends MergeableArmorClass {

		Dodge() {
			super();
		}

		@Override
		protected byte id() {
			return 5;
		}
	}
	
	protected abstract byte id();

	@Override
	final Byte peekData(CreatureTemplate template) {
		return template.getAC()[id()];
	}

	@Override
	final void pokeData(CreatureTemplate template, Byte data) {
		// Stores straight into the array getAC returns, at this row's slot, with no setter
		// involved.
		template.getAC()[id()] = data;
	}

	@Override
	protected String peekLabelText() {
		try{
			// The name comes from the rules by slot id and is indented two spaces; it is null if
			// the lookup fails.
			return indent((String)Rules.getInstance().invokeMethod("Rules.AC.getName", id()) );
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private static String indent(String text) {
		return "  " + text;
	}
}
