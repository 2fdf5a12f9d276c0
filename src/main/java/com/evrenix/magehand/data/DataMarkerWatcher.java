package com.evrenix.magehand.data;

/**
 * Calls {@link #markerAdded()} and {@link #markerRemoved()} as the given MarkerKey
 * is added to or removed from the DataMap.
 */
public abstract class DataMarkerWatcher
{
    protected abstract void markerAdded();

    protected abstract void markerRemoved();

    /**
     * Binds at construction, so callbacks start at once. A marker that is already present does not
     * trigger markerAdded.
     */
    public DataMarkerWatcher( final DataMap dataMap_, final MarkerKey key_ )
    {
        final DataKeyChangeAdapter<DataMarker> watcher = new DataKeyChangeAdapter<DataMarker>()
        {
            @Override
            protected DataKey<DataMarker> buildKey()
            {
                return key_;
            }

            @Override
            protected void recognizeValueRemoved()
            {
                markerRemoved();
            }

            @Override
            protected void recognizeValueChanged( final DataMarker value_ )
            {
                markerAdded();
            }
        };
        watcher.bind( dataMap_ );
    }
}
