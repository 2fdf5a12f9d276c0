/*
 * Sync manager for the DM side, which rebuilds the shared library data from the app and pushes it
 * out over the app's channels. update() runs the rebuild on the current data. send() stamps the
 * current hash into the data as gmHash, then hands the data to the channels on a new thread,
 * either to all of them or to the given boxes. sameVersion lets a caller compare a received hash
 * against the current data.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.LibraryCommonDataBuilder;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.channel.ChannelBox;

public class CommonDataSyncManager_DM extends AbstractCommonDataSyncManager {

    public CommonDataSyncManager_DM(final AbstractApp abstractApp) {
        super(abstractApp);
    }

    @Override
    public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
        super.setFeatureLibraryCommonData(featureLibraryCommonData);
    }

    public FeatureLibraryCommonData getFeatureLibraryCommonData() {
        return featureLibraryCommonData;
    }

    /**
     * Refreshes the stored gmHash before comparing; the int hashCode is widened to long for the
     * comparison.
     */
    public boolean sameVersion(long hash){
        featureLibraryCommonData.setGmHash(featureLibraryCommonData.hashCode());
        return hash == featureLibraryCommonData.hashCode();
    }

    @Override
    public void update(){
        // The app must be a DM, otherwise the cast throws ClassCastException.
        final LibraryCommonDataBuilder libraryCommonDataBuilder = new LibraryCommonDataBuilder((DM)abstractApp);
        setFeatureLibraryCommonData(libraryCommonDataBuilder.rebuild(getFeatureLibraryCommonData()));
    }

    public synchronized void send(){
        // The lock covers only stamping the hash and starting the thread; the channel call runs
        // afterwards without the lock, and send returns before it finishes.
        featureLibraryCommonData.setGmHash(calculateCurrentHash());
        Thread thread = new Thread(()->((DM)abstractApp).accessChannels().updateLibraryCommonData(featureLibraryCommonData));
        thread.start();
    }

    public synchronized void send(ChannelBox[] boxen){
        featureLibraryCommonData.setGmHash(calculateCurrentHash());
        Thread thread = new Thread(()->((DM)abstractApp).accessChannels().updateLibraryCommonData(boxen, featureLibraryCommonData));
        thread.start();
    }
}
