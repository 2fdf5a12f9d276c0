/*
 * Reference to a stored FeatureBehavior built on StoredObjectRef, recording whether the target is
 * encrypted and giving its name and group, with "unknown" returned whenever reaching the object
 * throws.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.storedobject.StoredObjectRef;

public class StoredFeatureBehaviorReference extends StoredObjectRef<FeatureBehavior> {

    /**
     * Takes the encrypted flag from the caller rather than from the behavior, and sets it before
     * assigning the object.
     */
    public StoredFeatureBehaviorReference(FeatureBehavior behavior, boolean isEncrypted) {
        super();
        setEncrypted(isEncrypted);
        assignObject(behavior);
    }

    public StoredFeatureBehaviorReference(FeatureBehavior behavior) {
        assignBehavior(behavior);
    }

    /**
     * Copies the encrypted flag from the behavior itself, so the behavior must be non-null here.
     */
    public void assignBehavior(FeatureBehavior behavior) {

        assignObject(behavior);
        setEncrypted(behavior.isEncrypted());
    }

    @Deprecated
    public StoredFeatureBehaviorReference() {
    }

    public String getName() {
        try {
            // Any exception while reaching or reading the object yields "unknown" instead of
            // propagating.
            return accessObject().getName();
        } catch (Exception br) {
            return "unknown";
        }
    }

    public String getModule() {
        try {
            return accessObject().getGroup();
        } catch (Exception br) {
            return "unknown";
        }
    }
}
