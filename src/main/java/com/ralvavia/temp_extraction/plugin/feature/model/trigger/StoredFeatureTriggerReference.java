/*
 * Holds a stored reference to a feature trigger, taking its encryption flag from the trigger
 * unless a constructor supplies one. Name, source and product are read from the referenced
 * trigger, and a failure yields a generated fallback.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.calsatro.storedobject.StoredObjectRef;

import java.util.UUID;

public class StoredFeatureTriggerReference extends StoredObjectRef<FeatureTrigger> {
	public StoredFeatureTriggerReference(FeatureTrigger trigger) {
		super();
		assignTrigger(trigger);
	}
	@Deprecated
	public StoredFeatureTriggerReference() {
	}
	public StoredFeatureTriggerReference(FeatureTrigger trigger, boolean isEncrypted) {
		super();
		setEncrypted(isEncrypted);
		assignObject(trigger);
	}
	public void assignTrigger(FeatureTrigger trigger) {
		assignObject(trigger);
		setEncrypted(trigger.isEncrypted());
	}
	public String getName() {
		try {
			return (accessObject().getName());
		} catch (Exception e) {

		}
		// The random UUID makes each fallback distinct, so two unreadable triggers never share a
		// name and repeated calls return different text.
		return "unknown" + UUID.randomUUID();
	}
	public String getSource() {
		try {
			return (accessObject().getSource());
		} catch (Exception e) {

		}
		return "unknown" + UUID.randomUUID();
	}
	public String getProduct() {
		try {
			return (accessObject().getProduct());
		} catch (Exception e) {

		}
		return "unknown" + UUID.randomUUID();
	}
}
