/*
 * No-op implementation of ActivityListener: all four callbacks ignore their arguments, so a
 * subclass overrides only the activity events it needs.
 */
package com.calsatro.transport2.common.activity;

public class ActivityAdapter implements ActivityListener {

    @Override
    public void inActivityStateChanged(Object src, boolean activity) {
        // Do nothing
    }

    @Override
    public void outActivityStateChanged(Object src, boolean activity) {
        // Do nothing
    }

    @Override
    public void synchronousMethodActivityStateChanged(Object src, boolean activity) {
        // Do nothing
    }

    @Override
    public void observedActivityStateChanged(Object src, boolean activity) {
        // Do nothing
    }
}
