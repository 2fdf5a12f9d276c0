/*
 * Callback interface receiving the feature trigger that activates an equip action.
 */
package com.calsatro.d20.common.creature.view;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

public interface OnEquipFeatureListener {

    void recognizeEquipAction( FeatureTrigger activationTrigger );
}
