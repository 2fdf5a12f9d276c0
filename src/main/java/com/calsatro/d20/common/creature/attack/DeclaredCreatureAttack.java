/*
 * Wraps one attack a creature declares in play: a deep copy of the attack, its place in the
 * iterative sequence, the attacker, an optional target, the chosen options and transient ammo
 * details. resolveToHit first defers to a rules hook and otherwise adds up the bonus from many
 * sources. resolveDamages copies each damage entry, folds every modifier into the first one, and
 * appends flat bonus entries and sneak damage. formatName, formatToHit and formatDamage turn these
 * results into display text. The attacker and options are read only when resolving, so set them
 * before calling the resolve or format methods.
 */
package com.calsatro.d20.common.creature.attack;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.target.Target_Abstract;
import com.sengent.common.ObjectLibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DeclaredCreatureAttack extends DeclaredCreatureAction implements Serializable {

	// Unique class indicator for streaming
    @SuppressWarnings("AlibabaConstantFieldShouldBeUpperCase")
	private static final long serialVersionUID = -2716929207876575878L;

	/**
	 * Set by the constructor to a deep copy of the given attack, while setAttack stores its
	 * argument as is.
	 */
	private CreatureAttack _attack;
	/**
	 * Zero for the first attack; each higher index lowers to-hit by 5.
	 */
	private final int _index;
	private AbstractCreatureInPlay _attacker;
	private Target_Abstract _target;
	private AttackOptionsMemory _options;

    /**
     * Transient, so it reads false again after deserialization.
     */
    private transient boolean _fromPlayer;

    @SuppressWarnings("AlibabaUndefineMagicConstant")
	private static byte NONE=-127;
    /**
     * Ammo details are transient and are lost when the object is serialized.
     */
    private transient Pool _ammoPool;
    private transient ItemTemplate _ammoItem;

    public DeclaredCreatureAttack(CreatureAttack attack, int index, AbstractCreatureInPlay attacker) {
    	super(attack, index, attacker);
    	// The copy keeps edits made here, such as sanityCheckDefense resetting the defense, off
    	// the caller's attack object.
    	_attack = ObjectLibrary.deepCloneUsingSerialization(attack);
        _index = index;
        _attacker=attacker;
        try {
            NONE = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.NONE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType(){return "Attack";}

    public void markPlayer(){_fromPlayer=true;}
    public boolean isMarkedPlayer(){return _fromPlayer;}

    public CreatureAttack getAttack() {
        return _attack;
    }
    public AbstractCreatureInPlay getAttacker(){
        return _attacker;
    }

    public Pool getAmmoPool() {
        return _ammoPool;
    }

    public ItemTemplate getAmmoItem() {
        return _ammoItem;
    }

    public int getIndex(){return _index;}

    public void sanityCheckDefense( AbstractApp app ) {
        // An index past the available defense choices is reset to 0, the first choice.
        if (_attack.getDefense() >= AttackOptionsMemory.buildDefenseChoices(app).length)
            _attack.setDefense((byte) 0);
    }

    public String resolveDefense( AbstractApp app ) {
        final byte defense = _attack.getDefense();
        final String[] defenses =  AttackOptionsMemory.buildDefenseChoices(app);
        // Indexes beyond the list are custom defenses numbered from 1: with 3 built-in choices,
        // defense 3 gives "Custom1" and defense 4 gives "Custom2".
        if (defense<defenses.length)
            return defenses[defense];
        else
            return "Custom"+(defense-defenses.length+1);
    }

    public void setAttack(CreatureAttack attack) {
        _attack=attack;
    }
    public void setAttacker(AbstractCreatureInPlay attacker){_attacker=attacker;}
    public void setOptions(AttackOptionsMemory options){_options=options;}
    
    public void setAmmoPool(Pool ammoPool) {
        _ammoPool = ammoPool;
    }

    public void setAmmoItem(ItemTemplate ammoItem) {
        _ammoItem = ammoItem;
    }

    public AttackOptionsMemory getOptions(){return _options;}

    public String formatName() {
        // A positive range is shown after the name in parentheses.
        if (_attack.getRange() > 0)
            return _attack.getName() + " (" + _attack.getFormattedRange() + ")";
        else
            return _attack.getName();
    }

    public String formatToHit( AbstractApp app ) {
        return D20LF.Frmt.formatPlusMinus(resolveToHit(app));
    }

    public int resolveToHit(AbstractApp app) {
        // With no attacker there is no creature to read, so the bonus is 0.
        if(_attacker == null) return 0;
        try {
            // Any exception from the rules hook, including when none is defined, falls through to
            // the built-in sum below.
            return (Integer) Rules.getInstance().invokeMethod("Rules.Attack.resolveToHit",app, this);
        } catch (Exception e) {
            // Fall back to the built-in calculation below
        }


        CreatureTemplate creature = _attacker.getTemplate();

        int BAB=creature.getClasses().resolveBAB(app, creature);
        try {
            // The rules hook may adjust the base attack bonus; if it fails, the unadjusted value
            // is kept.
            BAB=(Integer) Rules.getInstance().invokeMethod("Rules.Attack.getToHitMod",BAB,_attack);
        } catch (Exception e) {
        }

        int toHit = BAB;


        byte mod=0;
        try {
            // If the size lookup fails, the size modifier stays 0.
            mod = (Byte) Rules.getInstance().invokeMethod("Rules.Size.getMod",creature.getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        toHit+= mod;

        // Each iterative attack takes an additional -5
        if (_index > 0) toHit -= _index * 5;

        toHit += _attack.getTotalToHitModifiers();

        toHit += _attack.resolveAttackModifier(creature);

        Map<String,Integer> toHitBonus = new HashMap<String, Integer>();

        // Adds every entry of the "To Hit" map in the "Attack Bonus" group, skipping any entry
        // keyed "none" in any letter case.
        if(_attacker.getTemplate().getCreatureTemplateModifiers().getGroup("Attack Bonus")!=null) {
            toHitBonus = _attacker.getTemplate().getCreatureTemplateModifiers().getGroup("Attack Bonus").get("To Hit");

            if ( toHitBonus != null && !toHitBonus.isEmpty() ) {
                for (Map.Entry<String, Integer> entry : toHitBonus.entrySet()) {
                    if(!entry.getKey().equalsIgnoreCase("none"))
                        toHit+= entry.getValue();
                }
            }
        }

        if(_attacker.hasEffects()) {
            ArrayList effects=_attacker.getEffects();
            ((GenericEffectModel)effects.get(0)).getEffectModifiers();
            // The combined effect bonus comes from EffectModifiers.getFinalAttackModifiers for
            // this attacker.
            toHit+= EffectModifiers.getFinalAttackModifiers(_attacker).getToHitModifier().getModifier();
        }

        if (_options != null) {
            toHit += _options.getToHit();

            // Flanking adds +2 only when the "useAD" preference is off.
            if (_options.isFlank() && !app.accessPreferences().accessBoolean("useAD")) {
                toHit += 2;
            }

            if ( _options.isPowerAttack() ) {
            	// Power attack trades to-hit for damage, so its amount is subtracted here.
            	toHit -= resolvePowerAttackToHitModifier( app );
            }
        }

        return toHit;
    }

    /**
     * ThreeFive returns the amount chosen in the options, so it needs non-null options, as
     * resolveToHit ensures; Pathfinder uses BAB / 4 + 1 with integer division, so BAB 9 gives 2 +
     * 1 = 3; any other mode is logged and gives 0.
     */
    public int resolvePowerAttackToHitModifier( AbstractApp app ) {
    	Rules.PowerAttack mode = app.getAdditionalRules().getPowerAttack();
    	switch (mode) {
    	default:
    		LoggingManager.severe( DeclaredCreatureAttack.class, "Unsupported power attack: " + mode );
    		return 0;
    	case ThreeFive:
    		return _options.getPowerAttack();
    	case Pathfinder:
    		CreatureTemplate ctr = _attacker.getTemplate();
    		return ( ctr.getClasses().resolveBAB( app, ctr ) / 4 ) + 1;
    	}
    }

    public String formatDamage( AbstractApp app ) {
        final ArrayList<CreatureAttackDamage> damages = resolveDamages( app );
        return CreatureAttackDamage.formatDamageDescription(damages);
    }

    /**
     * Each entry is copied with makeCopy before changes are made, so the attack's own damage list
     * is not altered.
     */
    public ArrayList<CreatureAttackDamage> resolveDamages( AbstractApp app ) {
        ArrayList<CreatureAttackDamage> damages = _attack.getDamages();
        ArrayList<CreatureAttackDamage> resolvedDamages = new ArrayList<CreatureAttackDamage>(damages.size());

        boolean appliedMods=false;
        // When the customCritType preference is on, the crit type read from the rules is added as
        // a quality to every entry; if that read fails the string stays empty and no quality is
        // added.
        boolean customCrit = app.accessPreferences().accessBoolean("customCritType");
        String critType="";
        if(customCrit) {
            try {
                critType = (String)Rules.getInstance().getFieldValue("Rules.Attack.CRIT_TYPE");
            } catch (Exception e) {
                critType="";
            }
        }
        CreatureTemplate creature=null;

        if(_attacker!=null)
            creature = _attacker.getTemplate();

        for ( Iterator i = damages.iterator(); i.hasNext(); ) {
            CreatureAttackDamage damage = ( (CreatureAttackDamage) i.next() ).makeCopy();
            CreatureAttackDamage additional=null;
            ArrayList<CreatureAttackDamage> additionals = new ArrayList<CreatureAttackDamage>();

            if(!critType.isEmpty()) {
                damage.addQuality(critType);
            }

            // The first pass sets appliedMods, so all modifiers below land only on the first
            // damage entry.
            if(!appliedMods) {
                appliedMods=true;
                
                Dice dice = damage.getDice();

                int mod = dice.getMod();
                int abilityMod = _attack.getAbilityToDamage();

                // Ability damage counts only when an ability is set and the creature is known.
                if ( abilityMod != NONE && creature != null) {
                	int dmgMod = _attack.resolveDamageModifier(creature);
                	if ( dmgMod > 0 ) {
                		// Scale a positive bonus by the attack style's damage multiplier
                		dmgMod = (int) ( dmgMod * _attack.getStyle().declareDamageMultiplier() );
                	}
                	mod += dmgMod;
                }

                if(_attacker!=null && _attacker.hasEffects()) {
                    ArrayList effects=_attacker.getEffects();
                    ((GenericEffectModel)effects.get(0)).getEffectModifiers();
                    mod+= EffectModifiers.getFinalAttackModifiers(_attacker).getDamageModifier().getModifier();
                }

                if ( _options != null && creature != null ) {
                    mod+=_options.getToDamage();
                    
                    if (_options.isPowerAttack()) {
	                    int powerAttack = _options.getPowerAttack();
	                    CreatureAttackStyle style = _attack.getStyle();
	                    // The attack style works out the damage gained from the chosen power
	                    // attack amount.
	                    mod += style.resolvePowerAttackDamage(app, creature, powerAttack);
                    }
                }

                // Writes the total onto the copied entry's dice.
                dice.setMod(mod);

                Map<String,Integer> damageBonus = new HashMap<String, Integer>();

                if(_attacker!=null && _attacker.getTemplate().getCreatureTemplateModifiers().getGroup("Attack Bonus")!=null) 	{
                    damageBonus = _attacker.getTemplate().getCreatureTemplateModifiers().getGroup("Attack Bonus").get("To Damage");

                    if ( damageBonus != null && !damageBonus.isEmpty() ) {
                        // Each "To Damage" bonus not keyed "none" becomes its own entry: one
                        // zero-sided die carrying the bonus as its flat modifier, tagged with the
                        // key as its quality, so "Fire" = 2 shows as a separate 2-point Fire
                        // entry.
                        for (Map.Entry<String, Integer> entry : damageBonus.entrySet()) {
                            if(!entry.getKey().equalsIgnoreCase("none")) {
                                additional = new CreatureAttackDamage();
                                additional.addQuality(entry.getKey());
                                Dice md = new Dice();
                                md.setMod(entry.getValue());
                                md.setSides(0);
                                md.setNum(1);
                                additional.setDice(md);
                                additionals.add(additional);
                            }
                        }
                    }
                }
            } else {
                if(!appliedMods) {
                    appliedMods=true;
                    Dice dice = damage.getDice();
                    int mod = dice.getMod();

                    if(_options!=null) {
                        mod+=_options.getToDamage();
                    }
                    dice.setMod(mod);
                }
            }

            // Each entry is followed by its bonus entries; only the first entry gets any.
            resolvedDamages.add(damage);
            resolvedDamages.addAll(additionals);
        }

        // Sneak damages are added after all others; they are the options' own objects, not copies,
        // so the "Sneak" quality stays on the options' sneak attack.
        if ( _options != null && _options.isSneak() ) {
            for ( int i = 0; i < _options.getSneakAttack().getDamages().size(); i++ ) {
                if ( !_options
                    .getSneakAttack()
                    .getDamages()
                    .get( i )
                    .hasQuality( "Sneak" ) )
                    _options.getSneakAttack().getDamages().get( i ).addQuality( "Sneak" );
                resolvedDamages.add( _options.getSneakAttack().getDamages().get( i ) );
            }
        }

        return resolvedDamages;
    }

    public void setTarget( Target_Abstract target ) {
        _target = target;
    }

    public Target_Abstract getTarget() {
        return _target;
    }

    /**
     * Lists and combo boxes that show this object display the name and range.
     */
    public String toString() {
        return formatName();
    }
}
