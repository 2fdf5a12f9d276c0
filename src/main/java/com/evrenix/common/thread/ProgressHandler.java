package com.evrenix.common.thread;

/**
 * Receives progress messages and amounts of work done from a running task.
 */
public interface ProgressHandler {
    void updateMessage(String message);

    /**
     * The fraction done is workDone over workTotal, e.g. 3 of 12 is a quarter.
     */
    void updateProgress(double workDone, double workTotal);
}
