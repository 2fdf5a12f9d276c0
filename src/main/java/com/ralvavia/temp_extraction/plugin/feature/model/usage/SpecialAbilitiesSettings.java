/*
 * Serializable set of eight independent boolean flags, each read and written through a plain
 * getter and setter, with no checks or links between them.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

/**
 * Keeps Object's identity equals and hashCode, so holders that compare it through equals match
 * only on the same instance.
 */
public class SpecialAbilitiesSettings implements Serializable{

    private static final long serialVersionUID = 4684374114007048639L;

    /**
     * All eight flags start false, and default serialization stores them under the declared
     * serialVersionUID.
     */
    private boolean useParentCost;
    private boolean useParentLevel;
    private boolean useParentClassLevel;
    private boolean debitParentPool;
    private boolean useParentPoolSettings;
    private boolean useParentDuration;
    private boolean useParentSavingThrow;
    private boolean useParentTargets;

    public boolean isUseParentTargets() {
        return useParentTargets;
    }

    public void setUseParentTargets(boolean useParentTargets) {
        this.useParentTargets = useParentTargets;
    }

    public boolean isUseParentCost() {
        return useParentCost;
    }

    public void setUseParentCost(boolean useParentCost) {
        this.useParentCost = useParentCost;
    }

    public boolean isUseParentLevel() {
        return useParentLevel;
    }

    public void setUseParentLevel(boolean useParentLevel) {
        this.useParentLevel = useParentLevel;
    }

    public boolean isUseParentClassLevel() {
        return useParentClassLevel;
    }

    /**
     * Writes only useParentClassLevel and leaves useParentLevel unchanged, whatever the parameter
     * is called.
     */
    public void setUseParentClassLevel(boolean useParentLevel) {
        this.useParentClassLevel = useParentLevel;
    }

    /**
     * Like every flag here, it stays false until its setter is called with true.
     */
    public boolean isDebitParentPool() {
        return debitParentPool;
    }

    public void setDebitParentPool(boolean debitParentPool) {
        this.debitParentPool = debitParentPool;
    }

    public boolean isUseParentPoolSettings() {
        return useParentPoolSettings;
    }

    public void setUseParentPoolSettings(boolean useParentPoolSettings) {
        this.useParentPoolSettings = useParentPoolSettings;
    }

    public boolean isUseParentDuration() {
        return useParentDuration;
    }

    public void setUseParentDuration(boolean useParentDuration) {
        this.useParentDuration = useParentDuration;
    }

    public boolean isUseParentSavingThrow() {
        return useParentSavingThrow;
    }

    public void setUseParentSavingThrow(boolean useParentSavingThrow) {
        this.useParentSavingThrow = useParentSavingThrow;
    }
}
