/*
 * Holds one damage component of a creature attack: its dice, an ordered set of quality strings,
 * optional features, and the results of the last roll. rollRawDamage is the main path: it rolls or
 * takes a given value, picks a critical-hit rule from the qualities, writes a roll message to the
 * log and to the shared _rolls buffer, lifts a low total, and stores it as both natural and final
 * damage. The markers ct_dice, sf_dice and ct_rules live in the same quality set as display names
 * but are hidden from display lists. The text helpers turn dice, qualities and features into
 * descriptions, and formatDamageDescription joins several components.
 */
package com.calsatro.d20.common.creature.attack;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.Dice;
import com.sengent.common.ObjectLibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class CreatureAttackDamage implements Serializable {
  private static final long serialVersionUID = 2310301705527904181L;
  
  /**
   * Starts as Dice(1,6) until setDice replaces it.
   */
  private Dice _dice = new Dice(1,6);

  /*
   * natural damage is the amount of damage rolled before any damage reduction or resistance
   */
  private int _naturalDamage = 0;
  
  /**
   * Set equal to the natural damage at the end of each complete rollRawDamage call;
   * assignFinalDamage can overwrite it afterwards.
   */
  private int _finalDamage = 0;
  
  private int _reducedByDR = 0;
  
  private int _reducedByER = 0;
  
  private boolean _isEnabled = true;
  
  /**
   * Insertion-ordered names that mix display qualities with the ct_dice, sf_dice and ct_rules
   * markers, which pick the critical path in rollRawDamage.
   */
  private LinkedHashSet<String> attackQualities = new LinkedHashSet<>();
    
  private LinkedHashSet<String> attackFeatures = new LinkedHashSet<>();

  /**
   * Each complete rollRawDamage call appends to this buffer and nothing here clears it, so it
   * keeps the text of every roll.
   */
  private StringBuffer _rolls = new StringBuffer("");
  
  private ValueOrExpression equation;

  public CreatureAttackDamage() {
    // Starts non-null so getEquation has a value before setEquation is called.
    equation = new ValueOrExpression();
  }

  /**
   * A copy of the qualities without the three crit markers, used for display and for the list
   * handed to the rules engine.
   */
  public List<String> getQualitiesAsStrings() {

    List<String> retv = new ArrayList<>(attackQualities);

    while (retv.contains("ct_dice")) {
      retv.remove("ct_dice");
    }

    while (retv.contains("sf_dice")) {
      retv.remove("sf_dice");
    }

    while (retv.contains("ct_rules")) {
      retv.remove("ct_rules");
    }

    return retv;
  }

  public List<String> getFeaturesAsString() {

    return new ArrayList<>(attackFeatures);
  }
  
  public void assignFinalDamage(int finalDamage) {
    this._finalDamage = finalDamage;
  }
  
  public int accessFinalDamage() {
    return this._finalDamage;
  }
  
  public void assignEnabled(boolean enabled) {
    this._isEnabled = enabled;
  }
  
  public boolean isEnabled() {
    return this._isEnabled;
  }

  /**
   * Stores the given instance itself, so later changes to that Dice object show up here.
   */
  public void setDice(Dice dice) {
    this._dice = dice;
  }
  
  public Dice getDice() {
    return this._dice;
  }
  
  /**
   * Returns the live buffer rather than a copy.
   */
  public StringBuffer getRolls() {
    return this._rolls;
  }

  /**
   * Asks the rules engine about each quality in order and returns the answer for the first one
   * whose call does not throw. Failures are logged and the next quality is tried; false comes back
   * when every call fails or the set is empty.
   */
  public boolean isBurstQuality() {
    for (String q : this.attackQualities) {
      try {
        return ((Boolean) Rules.getInstance().invokeMethod("Rules.ATTACK_QUALITIES.isBurst", q));
      } catch (Exception e) {
        LoggingManager.warn(CreatureAttackDamage.class, e.getMessage());
      }
    }
    return false;
  }

  /**
   * Becomes true as soon as any quality is reported physical; a quality whose lookup throws is
   * logged and skipped.
   */
  public boolean isPhysical() {
    boolean physical = false;
    for (String q : this.attackQualities) {
      try {
        physical = ((Boolean) Rules.getInstance().invokeMethod("Rules.ATTACK_QUALITIES.isPhysical", q));
      } catch (Exception e) {
        LoggingManager.warn(CreatureAttackDamage.class, e.getMessage());
      }
      if (physical)
        break;
    }
    return physical;
  }
  
  //-127 tells the other call to roll the dice instead of using a given value
  public int rollRawDamage(final ResolvedCreatureAttack rcAttack) {
    return rollRawDamage(rcAttack,-127);
  }
  
  /**
   * value becomes the natural damage unless it equals -127. On a critical hit, exactly one branch
   * below adds extra damage, tested in this order: ct_dice, sf_dice, ct_rules, no qualities,
   * physical without Sneak or Critical, then Burst.
   */
  public int rollRawDamage(final ResolvedCreatureAttack rcAttack,int value) {
    boolean noDamage = false;

    final DeclaredCreatureAttack dcAttack = rcAttack.getAttack();
    final CreatureAttack cAttack = dcAttack.getAttack();
    if(value==-127) {
      this._naturalDamage = this._dice.simpleRoll();
    }else
      this._naturalDamage = value; 
    boolean isCrit = rcAttack.isCrit();
    int critMultiplier = cAttack.getCritMultiplier();
    StringBuffer msg = new StringBuffer(getDice().toString());

    // The multiplier is shown only for crits that are physical, have no qualities, or carry
    // sf_dice.
    if ((isCrit) && ((isPhysical() || this.attackQualities.isEmpty() || hasQuality("sf_dice")))) {
      msg.append(" x").append(critMultiplier);
    }

    // [Base] appears when the set is empty or holds only markers.
    if (getQualitiesAsStrings().size() == 0) {
      msg.append(" [Base]");
    } else {
      msg.append(" ").append(getQualitiesAsStrings());
    }
    msg.append(" (").append(this._naturalDamage);
    // A Critical component deals nothing on a normal hit; it returns 0 before the roll text is
    // logged or _finalDamage is set, so both keep their earlier values.
    if ((!isCrit) && (hasQuality("Critical"))) {
      msg = new StringBuffer(" ");
      this._naturalDamage = 0;
      noDamage = true;
      return this._naturalDamage;
    }
    int additionalDamage = 0;
    if (isCrit) {
      if (hasQuality("ct_dice")) {
        // Adds one roll per multiplier step above one, reusing the dice count and sides but with
        // the modifier set to 0: multiplier 3 adds two rolls. Dice with zero count or sides add 0.
        msg.append(" + ");
        for (int i = 1; i < critMultiplier; i++) {
          if (i != 1) {
            msg.append(" + ");
          }
          Dice d;
          if ((this._dice.getNum() != 0) && (this._dice.getSides() != 0)) {
            d = new Dice(this._dice.getNum(), this._dice.getSides(), 0);
            additionalDamage = d.simpleRoll();
          } else {
            additionalDamage = 0;
          }
          msg.append(additionalDamage);
          this._naturalDamage += additionalDamage;
        }
      } else if (hasQuality("sf_dice")) {
        // Same as ct_dice except that each extra roll keeps the dice modifier.
        msg.append(" + ");
        for (int i = 1; i < critMultiplier; i++) {
          if (i != 1) {
            msg.append(" + ");
          }
          Dice d;
          if ((this._dice.getNum() != 0) && (this._dice.getSides() != 0)) {
            d = new Dice(this._dice.getNum(), this._dice.getSides(), this._dice.getMod());
            additionalDamage = d.simpleRoll();
          } else {
            additionalDamage = 0;
          }
          msg.append(additionalDamage);
          this._naturalDamage += additionalDamage;
        }
      } else if (hasQuality("ct_rules")) {
        // The engine gets the message, multiplier, dice, current total and the display qualities
        // plus isCrit, and returns a map with msg and naturalDamage; if the call throws, the map
        // stays empty and the total already rolled is kept.
        HashMap<String,Object> retv = new HashMap<>();
        try {
          ArrayList<String> qualitiesAsStrings = new ArrayList<>(getQualitiesAsStrings());
          if (isCrit) {
            qualitiesAsStrings.add("isCrit");
          }
          retv = (HashMap)Rules.getInstance().invokeMethod(
            "Rules.Attack.resolveCriticalDamage", 
            msg, 
            critMultiplier, 
            this._dice,
            this._naturalDamage, 
            qualitiesAsStrings);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        if (!retv.isEmpty()) {
          msg = (StringBuffer)retv.get("msg");
          this._naturalDamage = ((Integer)retv.get("naturalDamage")).intValue();
        }
      } else if (this.attackQualities.isEmpty()) {
        // With multiplier 1 the crit adds num * sides + mod, so num 2, sides 6, mod 1 adds 13.
        // Otherwise it adds one plain roll per step above one: multiplier 3 with a first roll of 7
        // and extra rolls of 5 and 9 gives 21.
        msg.append(" + ");
        if (critMultiplier == 1) {
          additionalDamage = this._dice.getNum() * this._dice.getSides() + this._dice.getMod();
          msg.append(additionalDamage);
          this._naturalDamage += additionalDamage;
        } else {
          for (int i = 1; i < critMultiplier; i++) {
            if (i != 1) {
              msg.append(" + ");
            }
            additionalDamage = this._dice.simpleRoll();
            msg.append(additionalDamage);
            this._naturalDamage += additionalDamage;
          }
        }
      } else if ((isPhysical()) && (!hasQuality("Sneak")) && (!hasQuality("Critical"))) {
        // Same rule as the no-quality case, applied to physical damage that is neither Sneak nor
        // Critical.
        msg.append(" + ");
        if (critMultiplier == 1) {
          additionalDamage = this._dice.getNum() * this._dice.getSides() + this._dice.getMod();
          msg.append(additionalDamage);
          this._naturalDamage += additionalDamage;
        } else {
          for (int i = 1; i < critMultiplier; i++) {
            if (i != 1) {
              msg.append(" + ");
            }
            additionalDamage = this._dice.simpleRoll();
            msg.append(additionalDamage);
            this._naturalDamage += additionalDamage;
          }
        }
      } else if ((hasQuality("Burst")) && (isBurstQuality())) {
        // Needs both the Burst name and the engine's burst answer; it adds one roll of a single
        // ten-sided die at multiplier 1, otherwise one per step above one, each followed by the
        // dice text.
        msg.append(" + ");
        Dice d = new Dice(1,10,0);
        if (critMultiplier == 1) {
          additionalDamage = Dice.roll(d);
          
          msg.append(additionalDamage);
          this._naturalDamage += additionalDamage;
        } else {
          for (int i = 1; i < critMultiplier; i++) {
            if (i != 1) {
              msg.append(" + ");
            }
            additionalDamage = Dice.roll(d);
            msg.append(additionalDamage);
            msg.append("(").append(d.toString()).append(")");
            this._naturalDamage += additionalDamage;
          }
        }
      } else if (!this.attackQualities.isEmpty()) {
      }
    }
    // Each path that reaches this point closes the message, logs it and appends it to _rolls.
    msg.append(")");
    LoggingManager.info(CreatureAttackDamage.class, msg.toString());
    this._rolls.append(msg);

    // A total below 1 becomes 1 when the dice have both a count and sides, so a roll of -2 still
    // deals 1; dice with zero count or sides give 0.
    if (this._naturalDamage < 1) {
      if ((this._dice.getNum() != 0) && (this._dice.getSides() != 0) && (!noDamage)) {
        this._naturalDamage = 1;
      } else {
        this._naturalDamage = 0;
      }
    }

    dcAttack.getTarget();

    // Final damage starts equal to the natural total; later changes go through assignFinalDamage.
    this._finalDamage = this._naturalDamage;

    return this._finalDamage;
  }
  
  public int getRawDamage() {
    return this._naturalDamage;
  }

  /**
   * Matches the exact, all-lowercase or all-uppercase form: "Burst" finds "burst" or "BURST" but
   * not "bUrst".
   */
  public boolean hasQuality(String quality) {
    return (this.attackQualities.contains(quality)) || (this.attackQualities.contains(quality.toLowerCase())) || (this.attackQualities.contains(quality.toUpperCase()));
  }
  
  public void addQuality(String quality) {
    this.attackQualities.add(quality);
  }
  
  /**
   * Removes the exact name and its all-lowercase form, so removing "Fire" drops both "Fire" and
   * "fire".
   */
  public void removeQuality(String quality) {
    this.attackQualities.remove(quality);
    this.attackQualities.remove(quality.toLowerCase());
  }

  /**
   * Returns the live set, so callers that change it change this component.
   */
  public LinkedHashSet<String> getAttackQualities() {
    return this.attackQualities;
  }

  public LinkedHashSet<String> getAttackFeatures() {
    return this.attackFeatures;
  }

  /**
   * Dice text, a space, then the formatted qualities and features.
   */
  public String formatDescription() {
    StringBuffer desc = new StringBuffer(this._dice.toString());
    desc.append(" ").append(formatQualities());

    return desc.toString();
  }

	/**
	 * Qualities are joined with " and " and features follow in parentheses, comma-separated:
	 * qualities {Fire, ct_dice} with feature {Keen} give "Fire (Keen)".
	 */
	public String formatQualities() {
		StringBuilder msg = new StringBuilder();
		int i = 0;
		for (String quality : this.attackQualities) {
			// skip internal markers such as ct_dice
			if (quality.length() >= 3 && quality.substring(2, 3).toLowerCase().equals("_")) {
				continue;
			}

			if (i != 0) {
				msg.append(" and ");
			}
			msg.append(quality);

			i++;
		}

		i = 0;
		if (!this.attackFeatures.isEmpty()) {
			msg.append(" (");
			for (String feature : this.attackFeatures) {
				if (i != 0) {
					msg.append(", ");
				}
				msg.append(feature);
				
				i++;
			}
			
			msg.append(")");
		}

		return msg.toString();
	}

  public ValueOrExpression getEquation() {
    return this.equation;
  }

  public void setEquation(ValueOrExpression equation) {
    this.equation = equation;
  }

  @Override
  public String toString() {
    return formatDescription();
  }

  /**
   * Joins each component's description with " plus " in the collection's iteration order; an empty
   * collection gives an empty string.
   */
  public static String formatDamageDescription(Collection<CreatureAttackDamage> damages) {
    StringBuffer desc = new StringBuffer();
    Iterator<CreatureAttackDamage> i = damages.iterator();
    while (i.hasNext()) {
      CreatureAttackDamage damage = i.next();
      desc.append(damage.formatDescription());
      if (i.hasNext())
        desc.append(" plus ");
    }
    return desc.toString();
  }

  public CreatureAttackDamage makeCopy() {
    return ObjectLibrary.deepCloneUsingSerialization(this);
  }
  @Override
  public boolean equals(Object o) {
    // Compares dice, enabled flag, damage totals, DR and ER amounts and qualities; features,
    // equation and the roll text do not count.
    if (o instanceof CreatureAttackDamage) {
      CreatureAttackDamage other = (CreatureAttackDamage)o;
      return (this._dice.equals(other._dice)) && (this._finalDamage == other._finalDamage) && (this._isEnabled == other._isEnabled) && (this._naturalDamage == other._naturalDamage) && (this.attackQualities.equals(other.attackQualities)) && (this._reducedByDR == other._reducedByDR) && (this._reducedByER == other._reducedByER);
    }

    return false;
  }

  /**
   * Replaces the set with the caller's own instance, so the caller's later changes show up here.
   */
  @Deprecated
  public void setAttackQualities(LinkedHashSet<String> qualities) {
    this.attackQualities = qualities;
  }

  /**
   * Replaces the feature set with the caller's own instance.
   */
  @Deprecated
  public void setAttackFeatures(LinkedHashSet<String> features) {
	  this.attackFeatures = features;
  }
}
