/*
 * Represents a damage reduction as an amount and a set of quality names that let an attack bypass
 * it, plus a flag saying whether the attack needs all of the qualities or just one.
 * applyDamageReduction reads the reduction from the target creature's template, not from the
 * fields of the instance it is called on. It then lowers the damage by that amount unless the
 * attack bypasses it. formatDR renders the fields as text, and equals compares them without regard
 * to the order of the qualities.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.CreatureAttackQuality;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class CreatureDamageReduction implements Serializable {
    private static final long serialVersionUID = 5019574889625205429L;

    /**
     * Constructor rejects values below 1, but setReductionAmount does not, and formatDR prints -1
     * to -4 as bracketed labels instead of "n/".
     */
    private int _reductionAmount;
    /**
     * True means an attack must carry every quality in the set to bypass the reduction; false
     * means any one of them is enough.
     */
    private boolean _andDR;
    /**
     * Insertion order is kept so formatDR lists qualities in the order they were added; the set
     * passed in is stored as given.
     */
    private LinkedHashSet<String> _reductionQualities;
    /**
     * Defaults to 5 with no qualities and AND semantics, which formats as "5/-" and is never
     * bypassed except by force.
     */
    public CreatureDamageReduction(){
    	this(5,new LinkedHashSet<String>(),true);
    }
    public CreatureDamageReduction(int reductionAmount, LinkedHashSet<String> qualities, boolean isAND){
    	if (reductionAmount < 1) throw new IllegalArgumentException("reductionAmount must be > 0");
        this._reductionAmount=reductionAmount;
        this._andDR=isAND;
        this._reductionQualities=qualities;
    }
    public void setReductionAmount(int reductionAmount){
        this._reductionAmount = reductionAmount;
    }
    public void setAndDR(boolean andDR){
        this._andDR = andDR;
    }
    public int getReductionAmount(){
        return this._reductionAmount;
    }
    public boolean getAndDR(){
        return this._andDR;
    }
    public void addReductionQuality(String reductionType){
        this._reductionQualities.add(reductionType);
    }
    /**
     * Returns the stored set itself, so changes made by callers are visible to this object.
     */
    public LinkedHashSet<String> getReductionQualities(){
        return this._reductionQualities;
    }
    @Deprecated
    public void setReductionQualities(LinkedHashSet<String> qualities){
        this._reductionQualities=qualities;
    }
    /**
     * Returns damageDealt unchanged when the target's template has no reduction, when the attack
     * has no qualities, or when it is not physical. The target must be a Target_CreatureInPlay,
     * because the cast fails otherwise.
     */
    public int applyDamageReduction(CreatureAttackDamage damage, Target_Abstract target, int damageDealt){
        CreatureTemplate targetCreature = ((Target_CreatureInPlay)target).getTemplate();
        CreatureDamageReduction DR = targetCreature.getDR();
        if(null != DR && !damage.getAttackQualities().isEmpty() && damage.isPhysical()){
            LinkedHashSet<String> drQualities = DR.getReductionQualities();
            // Starts true so that the AND branch can clear it; an empty quality set forces the
            // reduction to apply, and a "Force"/"force" quality always bypasses it.
            boolean ignoreDR=true;
            if(drQualities.isEmpty()){
                ignoreDR=false;
            }else if(damage.getAttackQualities().contains("Force") || damage.getAttackQualities().contains("force")){
                ignoreDR=true;
            }else if(!DR.getAndDR()){// any single matching quality bypasses the DR
                ignoreDR=false;
                for(Iterator<String> i = DR.getReductionQualities().iterator();i.hasNext();){
                    String drQuality = i.next();
                    for(Iterator<String> j = damage.getAttackQualities().iterator(); j.hasNext();){
                        String attackQuality = j.next();
                        if(drQuality.equalsIgnoreCase(attackQuality)){
                            ignoreDR=true;
                            break;
                        }
                    }
                    if(ignoreDR)
                        break;
                }
            }else{
                // AND case: every reduction quality must match some attack quality, ignoring case.
                // For example, with 10/magic and silver and an attack with {Magic}, silver finds
                // no match, so ignoreDR becomes false and the reduction applies.
                for(Iterator<String> i = drQualities.iterator(); i.hasNext();){
                    boolean oneLoop=false;
                    String drQuality = i.next();
                    for(Iterator<String> j = damage.getAttackQualities().iterator(); j.hasNext();){
                        String attackQuality = j.next();
                        if(drQuality.equalsIgnoreCase(attackQuality)){
                            oneLoop = true;
                            break;
                        }
                    }
                    ignoreDR &= oneLoop;
                }
            }
            // Result is clamped at zero, so 3 damage against a reduction of 5 yields 0, not -2.
            if(!ignoreDR){
                damageDealt-=DR.getReductionAmount();
                if(damageDealt < 0)
                    damageDealt = 0;
            }
        }
        return damageDealt;

    }
    public String formatDR(){
        StringBuffer buf = new StringBuffer();
        // Non-negative amounts print as "n/"; negative amounts outside -1 to -4 add nothing before
        // the qualities.
        if(_reductionAmount >= 0)
            buf.append(_reductionAmount).append('/');
        else if(_reductionAmount == -1)
            buf.append("(Resistant) ");
        else if(_reductionAmount == -2)
            buf.append("(Resistant & DR) ");
        else if(_reductionAmount == -3)
            buf.append("(Immune) ");
        else if(_reductionAmount == -4)
            buf.append("(Vulnerable) ");

        if(_reductionQualities.isEmpty())
            buf.append('-');
        else{
            for(Iterator<String> i = _reductionQualities.iterator(); i.hasNext();){
                // Elements are tested at runtime because the set can be filled through raw types;
                // any element that is not a String is cast to CreatureAttackQuality and printed by
                // its declareName.
                Object next=i.next();
                String attackQuality = "";
                if(next instanceof String)
                    attackQuality = (String) next;
                else{
                    Object aq = ((CreatureAttackQuality)next).declareName();
                    attackQuality = (String)aq;
                }
                buf.append(attackQuality);
                // Separator goes only between items, so {magic, silver} with AND gives "5/magic
                // and silver", while an empty set gives "5/-".
                if(i.hasNext())
                    buf.append(_andDR?" and ":" or ");
            }
        }
        return new String(buf);
    }
    @Override
    public boolean equals(Object o){
        if(o instanceof CreatureDamageReduction){
            CreatureDamageReduction other = (CreatureDamageReduction)o;
            if(this._reductionAmount != other._reductionAmount || this._andDR != other._andDR)
                return false;
            // Copying into lists and sorting makes two sets with the same names in different
            // insertion orders compare equal.
            List<String> qual1 = new ArrayList<String>(this._reductionQualities);
            List<String> qual2 = new ArrayList<String>(other._reductionQualities);
            Collections.sort(qual1);
            Collections.sort(qual2);
            return qual1.equals(qual2);
        }
        return false;
    }
}
