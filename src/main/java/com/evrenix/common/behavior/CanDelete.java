package com.evrenix.common.behavior;

/** Something that can be deleted. */
public interface CanDelete {
    /**
     * This is called to actually delete the specific object.
     * <br> <em>Note that you should make sure your app has
     * the confirmation and what not. This only executes the delete.</em>
     * */
    void doDelete();
}
