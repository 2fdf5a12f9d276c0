/*
 * Carries the attack settings of a feature use together with the results of resolving it. The
 * bonus, throw type, result type and roll flags describe the attack, while the processed
 * expression and the rolled and calculated values hold outcomes. Equality and hashing are built on
 * the descriptive fields alone.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;

public class AttackDataHolder implements Serializable {
    /**
     * Created empty so hasAttack can query it on a fresh holder; setAttackBonus must not be given
     * null if hasAttack will be called, or it throws NullPointerException.
     */
    private ValueOrExpression attackBonus = new ValueOrExpression();
    private String throwType;
    private String resultType;
    private String processedExpression;
    private Integer rolledAttack;
    private Integer calclulatedAttack;
    private boolean rollEachTime;
    private boolean rolled;

    /**
     * An attack exists when the bonus is an expression or carries a non-null value; an expression
     * counts even when no value is set.
     */
    public boolean hasAttack() {
        return attackBonus.isExpression() || attackBonus.getValue() != null;
    }

    public Integer getCalclulatedAttack() {
        return calclulatedAttack;
    }

    public void setCalclulatedAttack(Integer calclulatedAttack) {
        this.calclulatedAttack = calclulatedAttack;
    }

    public Integer getRolledAttack() {
        return rolledAttack;
    }

    public void setRolledAttack(Integer rolledAttack) {
        this.rolledAttack = rolledAttack;
    }

    public boolean isRollEachTime() {
        return rollEachTime;
    }

    public void setRollEachTime(boolean rollEachTime) {
        this.rollEachTime = rollEachTime;
    }

    /**
     * Compares rolled, rollEachTime, attackBonus, resultType and throwType; the processed
     * expression and the rolled and calculated attack values are ignored, so holders that differ
     * only in results are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttackDataHolder)) {
            return false;
        }

        AttackDataHolder that = (AttackDataHolder) o;

        if (rolled != that.rolled) {
            return false;
        }
        if (rollEachTime != that.rollEachTime) {
            return false;
        }
        if (attackBonus != null ? !attackBonus.equals(that.attackBonus) : that.attackBonus != null) {
            return false;
        }
        if (resultType != null ? !resultType.equals(that.resultType) : that.resultType != null) {
            return false;
        }
        if (throwType != null ? !throwType.equals(that.throwType) : that.throwType != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (attackBonus != null ? attackBonus.hashCode() : 0);
        result = 31 * result + (throwType != null ? throwType.hashCode() : 0);
        result = 31 * result + (resultType != null ? resultType.hashCode() : 0);
        result = 31 * result + (rolled ? 1 : 0);
        result = 31 * result + (rollEachTime ? 1 : 0);
        return result;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public boolean isRolled() {
        return rolled;
    }

    public void setRolled(boolean rolled) {
        this.rolled = rolled;
    }

    public String getThrowType() {
        return throwType;
    }

    public void setThrowType(String throwType) {
        this.throwType = throwType;
    }

    public ValueOrExpression getAttackBonus() {
        return attackBonus;
    }

    public void setAttackBonus(ValueOrExpression attackBonus) {
        this.attackBonus = attackBonus;
    }

    public String getProcessedExpression() {
        return processedExpression;
    }

    public void setProcessedExpression(String processedExpression) {
        this.processedExpression = processedExpression;
    }
}
