/*
 * Reference to a stored CreatureClassTemplate via StoredObjectRef, exposing its name, source and
 * product, each falling back to "unknown" whenever reaching the object throws.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.storedobject.StoredObjectRef;

public class StoredCreatureClassTemplateReference extends StoredObjectRef<CreatureClassTemplate> {

    public StoredCreatureClassTemplateReference(CreatureClassTemplate cts) {
        // This path marks the reference unencrypted, whereas the two-argument constructor takes
        // the flag from the caller.
        assignCreatureClassTemplate(cts);
    }

    @Deprecated
    public StoredCreatureClassTemplateReference() {
    }

    public StoredCreatureClassTemplateReference(CreatureClassTemplate cts, boolean isEncrypted) {
        super();
        setEncrypted(isEncrypted);
        assignObject(cts);
    }

    /**
     * The encrypted flag is cleared after assigning, whatever the given template is.
     */
    public void assignCreatureClassTemplate(CreatureClassTemplate cts) {
        assignObject(cts);
        setEncrypted(false);
    }

    public String getName() {
        try {
            return accessObject().getName();
        } catch (Exception br) {
            return "unknown";
        }
    }

    /**
     * As with getName, any exception while reaching or reading the template is swallowed and
     * "unknown" returned.
     */
    public String getSource() {
        try {
            return accessObject().getSource();
        } catch (Exception br) {
            return "unknown";
        }
    }

    public String getProduct() {
        try {
            return accessObject().getProduct();
        } catch (Exception br) {
            return "unknown";
        }
    }
}
