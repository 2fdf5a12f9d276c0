/*
 * Renders one EffectModifiers as a single line of text such as "to hit +2; AC (dodge) +1". Only
 * non-zero values appear, in a fixed order: abilities, attack, AC, custom AC, saves, hit points,
 * skills, then hit-point deltas. formatEffectModifiers clears the buffer, looks up ability and
 * save names from Rules, and calls addModifier for each value. Because every call starts with an
 * empty buffer, an instance can be reused. formatEffectType separately maps a type constant to its
 * display word.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;

public class EffectModifiersFormatter implements EffectConstants {
    /**
     * Refilled from Rules on each format call. When a lookup throws, these arrays keep their
     * previous contents; they start empty, so the loops that use them then add nothing.
     */
    private String[] FULL_NAMES = new String[] {};

    private String[] NAMES = new String[] {};

    private String[] SAVES = new String[] {};

    private final EffectModifiers _modifiers;

    private final StringBuffer _msg;

    /**
     * Static, so every instance sees the app passed to the most recent call on any instance.
     */
    private static AbstractApp _app;

    public EffectModifiersFormatter(EffectModifiers modifiers) {
        _modifiers = modifiers;
        _msg = new StringBuffer();
    }

    public String formatEffectModifiers(AbstractApp app) {
        _msg.setLength(0);
        _app = app;
        // ability scores
        EffectModifierAbilityScores abilities = _modifiers.getAbilityScoresModifiers();
        try {
            FULL_NAMES = (String[]) Rules.getInstance().getFieldValue(
                    "Rules.Ability.FULL_NAMES");
            NAMES = (String[]) Rules.getInstance().getFieldValue(
                    "Rules.Ability.NAMES");
            SAVES = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loop runs over FULL_NAMES but labels with NAMES, so NAMES must be at least as long.
        for (byte i = 0; i < FULL_NAMES.length; i++)
            addModifier(NAMES[i], abilities.accessModifier(i));

        // attack
        EffectModifierAttack attack = _modifiers.getAttackModifiers();
        addModifier("to hit", attack.getToHitModifier());
        addModifier("damage", attack.getDamageModifier());
        addModifier("grapple", attack.getGrappleModifier());

        // AC
        EffectModifierAC ac = _modifiers.getACModifiers();
        addModifier("AC", ac.getUnnamedModifier());
        addModifier("AC (armor)", ac.getArmorModifier());
        addModifier("AC (shield)", ac.getShieldModifier());
        addModifier("AC (natural)", ac.getNaturalModifier());
        addModifier("AC (deflection)", ac.getDeflectionModifier());
        addModifier("AC (luck)", ac.getLuckModifier());
        addModifier("AC (dodge)", ac.getDodgeModifier());
        // custom ACs
        if (null!=_app.accessCustomDefense()) {
            for (int i = 0; i < ac.getCustomModifier().length; i++) 
                addModifier("AC ("+_app.accessCustomDefense()[i]+")", ac.getCustomModifier()[i]);
        }

        // saves
        EffectModifierSaves saves = _modifiers.getSavingThrowModifiers();
        for (byte i = 0; i < SAVES.length; i++)
            addModifier(SAVES[i], saves.accessSave(i));

        // HP
        EffectModifierHitPoints hp = _modifiers.getHPModifiers();
        addModifier("temp HP", hp.getTempHP());
        int fastHealModifier = hp.getFastHeal().getModifier();
        // A positive fast-heal value is labelled fast heal and a negative one DOT; zero is left
        // out.
        if (fastHealModifier > 0)
            addModifier("fast heal", hp.getFastHeal());
        else if (fastHealModifier < 0)
            addModifier("DOT", hp.getFastHeal());
        
        EffectModifiersSkills skills = _modifiers.getSkillModifiers();
        for(String skill:skills.peekModifiedSkills()) {
        	// A null skill key stands for a modifier on all skills.
        	String name = (null != skill)?skill:"All Skills";
            addModifier(name, skills.peekModifier(skill));
        }
        
        addHPDeltas();

        // Returns inert when every value was zero and there are no deltas.
        if (_msg.length() < 1)
            return "inert";
        else
            return new String(_msg);
    }

    private void addHPDeltas() {
        EffectDeltaHP[] deltas = _modifiers.getDeltaHP();
        if (null == deltas)
            return;

        for (int i = 0; i < deltas.length; i++) {
            if (_msg.length() > 0)
                _msg.append("; ");

            _msg.append(deltas[i].formatUnresolvedForm());
        }
    }

    /**
     * A null model counts as zero, and zero values are left out. Non-negative values get an
     * explicit plus sign, while negatives print with their own minus, as in "AC (armor) -2".
     */
    private void addModifier(String name, EffectScoreModifier model) {

        int modifier = 0;
        if (null != model)
            modifier = model.getModifier();
        

        if (modifier != 0) {
            if (_msg.length() > 0)
                _msg.append("; ");

            _msg.append(name).append(' ');

            if (modifier >= 0)
                _msg.append('+');

            _msg.append(modifier);
        }
    }

	public static String formatEffectType(int type)
	{
		switch (type) {
		case UNNAMED:
			return "unnamed";
		case ALCHEMICAL:
			return "alchemical";
		case ARMOR:
			return "armor";
		case CIRCUMSTANCE:
			return "circumstance";
		case COMPETENCE:
			return "competence";
		case DEFLECTION:
			return "deflection";
		case DODGE:
			return "dodge";
		case ENHANCEMENT:
			return "enhancement";
		case INHERENT:
			return "inherent";
		case INSIGHT:
			return "insight";
		case LUCK:
			return "luck";
		case MORALE:
			return "morale";
		case NATURALARMOR:
			return "natural armor";
		case PROFANE:
			return "profane";
		case RACIAL:
			return "racial";
		case RESISTANCE:
			return "resistance";
		case SACRED:
			return "sacred";
		case SHIELD:
			return "shield";
		case SIZE:
			return "size";
		case CUSTOMAC1:
		case CUSTOMAC2:
		case CUSTOMAC3:
				// Numbered by the type's offset from CUSTOMAC1 plus one, so CUSTOMAC1 gives custom
				// AC1.
				return "custom AC"+String.valueOf(type-CUSTOMAC1+1);
		default:
			return "unknown type";
		}
	}
}
