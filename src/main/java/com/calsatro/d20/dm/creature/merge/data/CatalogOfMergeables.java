/*
 * Builds an ordered, mixed-type list of merge entries. A null marks a section break, a String is a
 * heading text, and a Class names a mergeable data type. For custom defenses it adds ready-made
 * instances instead, one per custom defense the app reports. If that lookup fails, it falls back
 * to a fixed set of three custom defense classes.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.Rules;

import java.util.ArrayList;

public final class CatalogOfMergeables {

	public static Object[] build() {

		// The list mixes null, String, Class and CustomDefense instance elements, so any reader of
		// the returned array has to test each element's kind.
		ArrayList<Object> reto = new ArrayList<Object>();

		reto.add(null); // for separating the images;
		reto.add(MergeableImageID.class);
		reto.add(MergeableName.class);
		reto.add(MergeableModuleName.class);
		reto.add(MergeableAlignment.class);
		reto.add(MergeableTeam.class);
		reto.add(MergeableStatus.class);

		reto.add(null); // for separating the vitals;
		reto.add(MergeableHP.class);
		reto.add(MergeableHitDice.class);
		reto.add(MergeableSpeed.class);
		reto.add(MergeableSize.class);
		reto.add(MergeableSpaceAndReach.class);
		reto.add(MergeableType.class);
		reto.add(MergeableXP.class);

		reto.add(null); // for separating the abilities;
		// Only the abilities and saving throws sections get a String entry right after their
		// separator.
		reto.add("Abilities");
		reto.add(MergeableAbility.Str.class);
		reto.add(MergeableAbility.Dex.class);
		reto.add(MergeableAbility.Con.class);
		reto.add(MergeableAbility.Int.class);
		reto.add(MergeableAbility.Wis.class);
		reto.add(MergeableAbility.Cha.class);

		reto.add(null); // for separating the defenses;
		reto.add(MergeableArmorClass.Summary.class);
		reto.add(MergeableArmorClass.Armor.class);
		reto.add(MergeableArmorClass.Shield.class);
		reto.add(MergeableArmorClass.Dex.class);
		reto.add(MergeableArmorClass.Size.class);
		reto.add(MergeableArmorClass.Natural.class);
		reto.add(MergeableArmorClass.Deflect.class);
		reto.add(MergeableArmorClass.Dodge.class);
		reto.add(MergeableArmorClass.Unnamed.class);
		reto.add(MergeableMaxDex.class);

		try{
			@SuppressWarnings("unchecked")
			ArrayList<String> cac = (ArrayList<String>)Rules.getInstance().getFieldValue("Rules.AC.CUSTOM_AC");
			
			// Adds one CustomDefense per reported name, indexed from 0. An empty array adds none
			// and does not trigger the fallback below.
			String[] acd = Rules.getInstance().getAbstractApp().accessCustomDefense();
			for(int i=0; i<acd.length; i++){
				reto.add(new MergeableCustomDefense.CustomDefense(i));
			}
		} catch(Exception e){
			// Any exception from the Rules lookups or the app call ends here, and the three fixed
			// custom defense classes are added instead.
			reto.add(MergeableCustomDefense.Custom1.class);
			reto.add(MergeableCustomDefense.Custom2.class);
			reto.add(MergeableCustomDefense.Custom3.class);
		}
		reto.add(MergeableDR.class);
		reto.add(MergeableER.class);

		reto.add(MergeableBABOverride.class);

		reto.add(MergeableInitOverride.class);

		reto.add(MergeableFastHealOrRegen.class);

		reto.add(null); // for separating the saves;
		reto.add("Saving Throws");
		reto.add(MergeableSave.SaveZero.class);
		reto.add(MergeableSave.SaveOne.class);
		reto.add(MergeableSave.SaveTwo.class);
		reto.add(MergeableSave.SaveThree.class);
		reto.add(MergeableSave.SaveFour.class);
		reto.add(MergeableSave.SaveFive.class);

		reto.add(MergeableClasses.class);

		reto.add(MergeableAttacks.class);

		reto.add(MergeableItems.class);

		reto.add(MergeableSkills.class);
		reto.add(MergeableSkillPenalty.class);

		reto.add(MergeableGenericTraitList.class);
		reto.add(MergeableSpecial.class);

		reto.add(MergeableFreeformCaster.class);
		reto.add(MergeableItemCaster.class);

		reto.add(null); // for separating the section
		reto.add(MergeableDescription.class);
		reto.add(MergeableCreatureLabel.TopLabel.class);
		reto.add(MergeableCreatureLabel.BottomLabel.class);
		reto.add(MergeableNotes.class);
		reto.add(MergeableQuickNotes.class);
		reto.add(MergeableGMNotes.class);
		reto.add(MergeableGMQuickNotes.class);

		// The returned array keeps insertion order, so moving a line above moves its entry.
		return reto.toArray(new Object[0]);
	}
}
