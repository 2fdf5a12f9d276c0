/*
 * Wraps a Lists in a stored-object reference and exposes its name and module, falling back to
 * fixed text when the wrapped object cannot be read.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.lists;

import com.calsatro.storedobject.StoredObjectRef;

public class StoredListsReference extends StoredObjectRef<Lists> {

    public StoredListsReference(Lists commonList) {

        assignList(commonList);

    }

    @Deprecated
    public StoredListsReference() {

    }

    public StoredListsReference(Lists commonList, boolean isEncrypted) {
        setEncrypted(isEncrypted);
        assignObject(commonList);
    }


    /**
     * Takes the encryption flag from the list itself; a null list throws once isEncrypted is
     * called.
     */
    public void assignList(Lists commonList) {

        assignObject(commonList);
        setEncrypted(commonList.isEncrypted());

    }

    public String getName()
    {
        // Any exception raised while reading the wrapped list is swallowed and unknown is returned
        // instead.
        try{
            return accessObject().getName();
        }catch(Exception e)
        {
        //ignored
        }
        return "unknown";
    }

    public String getModule()
    {
        try{
            return accessObject().getModule();
        }catch(Exception e)
        {
        //ignored
        }
        return "unknown";
    }
}
