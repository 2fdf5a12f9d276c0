/*
 * Shows a template's maximum Dexterity bonus combined with its modifier's max-dex value, where -1
 * means no limit and shows as empty text.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final
class MergeableMaxDex
extends MergeableLabeledValue<String>
{
	@Override
	protected String peekLabelText() {
		return "Max Dex Bonus";
	}

	@Override
	String peekData(CreatureTemplate template) {
		short maxDex = template.getMaxDexBonus();
		short _maxDexFeatureBonus = template.getCreatureTemplateModifiers().getMaxDex();

		// Examples: base 3 with modifier 2 gives 5; base -1 with modifier 2 gives 2; base 3 with
		// modifier -4 clamps the modifier to -1 and keeps 3; base -1 with modifier 0 gives 0.
		if (_maxDexFeatureBonus < 0)
			_maxDexFeatureBonus = -1;

		// building variable max dex bonus
		if (maxDex < 0 && _maxDexFeatureBonus > 0)
			maxDex = _maxDexFeatureBonus;
		else if (maxDex > -1 && _maxDexFeatureBonus > -1)
			maxDex = (short) (template.getMaxDexBonus() + _maxDexFeatureBonus);
		else if (maxDex > -1 && _maxDexFeatureBonus <= 0)
			maxDex = template.getMaxDexBonus();
		else if (maxDex <= -1 && _maxDexFeatureBonus == 0) // basically still unlimited but we make it theoretically 0
			maxDex = 0;
		else
			maxDex = -1;

		return maxDex != -1 ? Short.toString(maxDex) : "";
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		try {
			// Empty or unparsable text stores -1, the no-limit value.
			template.setMaxDexBonus(data.isEmpty() ? (short)-1 : Short.parseShort(data));
		} catch (Exception e) {
			template.setMaxDexBonus((short)-1);
		}
	}

}
