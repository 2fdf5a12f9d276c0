/*
 * Sync manager for the PC side, which asks the server for common data by sending the gmHash it
 * last holds. The constructor schedules update() every 5 seconds, starting after 30 seconds, on a
 * named pool from Rules. A request is sent only when none is pending. An outside call to
 * setDataRequestInProgress(false) is what allows the next request.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.pc.PC;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CommonDataSyncManager_PC extends AbstractCommonDataSyncManager {
    private static final long delay = 5;
    private static final long initialDelay = 30;

    private static ScheduledExecutorService es;
    private boolean dataRequestInProgress = false;


    public CommonDataSyncManager_PC(final AbstractApp abstractApp) {
        super(abstractApp);
        runPeriodicalCheck();
    }

    private void runPeriodicalCheck(){
        // The static es is reassigned by each new instance.
        es = Rules.getInstance().getScheduledThreadPool("DataSyncChecker", null);
        es.scheduleAtFixedRate(this::update, initialDelay, delay, TimeUnit.SECONDS);
    }

    public void setDataRequestInProgress(boolean status){
        dataRequestInProgress = status;
    }

    @Override
    public synchronized void update() {
        forceUpdate();
    }

    public synchronized void forceUpdate(){
        try {
            PC pc = (PC) abstractApp;
            // If the request throws, the flag is not set, so the next scheduled tick tries again.
            if (!dataRequestInProgress) {
                lg.info("Starting common data sync from PC side.");
                pc.accessStub().requestForCommonDataUpdate(featureLibraryCommonData.getGmHash(), pc.accessUsername());
                dataRequestInProgress = true;
            }
        } catch (Exception e) {
            lg.error(this.getClass().getName() + " " + e.getMessage());
        }
    }

}
