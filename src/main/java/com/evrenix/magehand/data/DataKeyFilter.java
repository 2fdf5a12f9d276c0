/*
 * Selects DataKeys for a store query; IsAssignableFrom accepts a key whose runtime class is the
 * given class or any subclass of it, so one filter can match a whole key family.
 */
package com.evrenix.magehand.data;

import java.io.Serializable;

/**
 * 
 * API to provide selection criteria for querying DataKeys.
 */
public interface DataKeyFilter
{
    public boolean accept( DataKey<?> key_ );

    public static class IsAssignableFrom
    <D extends Serializable>
    implements DataKeyFilter
    {
        public IsAssignableFrom( Class<? extends DataKey<?>> clazz_ )
        {
            _clazz = clazz_;
        }

        private final Class<? extends DataKey<?>> _clazz;

        @Override
        public boolean accept( DataKey<?> key_ )
        {
            return _clazz.isAssignableFrom( key_.getClass() );
        }
    }
}
