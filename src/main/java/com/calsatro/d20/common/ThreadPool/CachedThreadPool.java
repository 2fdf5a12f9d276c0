/*
 * An eagerly created singleton that wraps the Rules pool named "CachedThreadPool" for shared task
 * submission.
 */
package com.calsatro.d20.common.ThreadPool;

import com.calsatro.d20.common.Rules;

import java.util.concurrent.ExecutorService;

public class CachedThreadPool {


    private static CachedThreadPool instance = new CachedThreadPool();

    private ExecutorService service;


    private CachedThreadPool() {

        // The pool is fetched only once. If Rules later shuts its pools down, this field still
        // holds the old executor.
        service = Rules.getInstance().getThreadPool("CachedThreadPool");

        
    }


    public static CachedThreadPool getInstance()
    {
        return instance;
    }

    public void shutdown()
    {
    }

    public ExecutorService getService() {
        return service;
    }

    public void submit(Runnable r) {
        service.submit(r);
    }
}
