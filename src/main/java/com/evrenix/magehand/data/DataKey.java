package com.evrenix.magehand.data;

import com.evrenix.common.format.FormatCommon;

import java.io.Serializable;

/**
 * Base class for all KeyedElement data components. These DataKey implementations are
 * primarily used as keys for a storage mechanism.
 */
public abstract class DataKey<D extends Serializable> implements Serializable
{
    private static final long serialVersionUID = 2312603500865713231L;

    /**
     * Builds a display name from the class name by dropping a trailing "Key", or else a trailing
     * "DK", as in PrimaryNameKey or OpacityDK.
     */
    public String peekFullName()
    {
        String name = getClass().getSimpleName();
        name = FormatCommon.stripSuffix( name, "Key" );
        // Equal lengths mean no "Key" suffix was stripped, so the "DK" suffix is tried on the full
        // name instead.
        if ( getClass().getSimpleName().length() == name.length() )
        {
            name = FormatCommon.stripSuffix( getClass().getSimpleName(), "DK" );
        }
        return new String( FormatCommon.pascalToSpace( name ) );
    }

    /**
     * Subclasses answer the value used when a key has no value.
     * 
     * @return D The value answered when a key has no value.
     */
    public abstract D peekDefaultValue();

    /**
     * Keys are {@link Object#equals(Object)} based on their @{@link #peekId()} (the implementing class name).
     */
    @Override
    public final boolean equals( final Object obj_ )
    {
        // Any two instances of the same class are equal, so one key class stands for one slot in a
        // map. Subclasses cannot change this.
        if ( obj_ instanceof DataKey<?> )
        {
            final DataKey<?> otherKey = (DataKey<?>)obj_;
            return this.peekId().equals( otherKey.peekId() );
        }
        return false;
    }

    /**
     * Keys are {@link Object#hashCode()} based on their @{@link #peekId()} (the implementing class name).
     */
    @Override
    public final int hashCode()
    {
        return this.peekId().hashCode();
    }

    /**
     * Access the unique ID for the DataKey.  By default, only one DataKey implementor
     * per name is presumed, and therefore the id is its class name. 
     */
    public final String peekId()
    {
        return this.getClass().getName();
    }

    /**
     * The name representing this DataKey implementation. Subclasses should understand the
     * use of the name they provide to include proper package info.
     */
    @Override
    public String toString()
    {
        return this.getClass().getName();
    }

    /**
     * Thrown by peekDefaultValue of keys that must be poked before they are read.
     */
    protected static class DefaultValueRequiredException extends RuntimeException
    {
        private static final long serialVersionUID = 9263122563638630L;

        public DefaultValueRequiredException( final DataKey<?> key_ )
        {
            super( key_.getClass().getName()
                    + " does not provide a default value. Make sure to poke a valid value to use this DataKey." );
        }
    }
}
