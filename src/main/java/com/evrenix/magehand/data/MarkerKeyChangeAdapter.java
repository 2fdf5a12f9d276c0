/*
 * Turns value callbacks for a DataMarker key into marker added and marker removed callbacks; both
 * overrides are final.
 */
package com.evrenix.magehand.data;

public abstract class MarkerKeyChangeAdapter
    extends DataKeyChangeAdapter<DataMarker>
{
    protected abstract void recognizeMarkerAdded();

    protected abstract void recognizeMarkerRemoved();

    @Override
    protected final void recognizeValueChanged( DataMarker value_ )
    {
        recognizeMarkerAdded();
    }
    @Override
    protected final void recognizeValueRemoved()
    {
        recognizeMarkerRemoved();
    }
}
