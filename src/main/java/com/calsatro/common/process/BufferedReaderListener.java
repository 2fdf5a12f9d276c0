/*
 * Reads lines from a BufferedReader on its own daemon thread and passes each one to consumeLine,
 * which logs it at debug level unless a subclass overrides it. When a Process is linked, the loop
 * polls ready() every 50 ms. After six empty polls in a row it checks whether the process has
 * exited, and if so it drains any remaining lines and stops. The loop also ends at end of stream,
 * and the reader is closed on every way out.
 */
package com.calsatro.common.process;

import com.calsatro.common.threading.StoppableRunnable;

import java.io.BufferedReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BufferedReaderListener extends StoppableRunnable {
    private static final Log logger = LogFactory.getLog(BufferedReaderListener.class);
    
    
    private BufferedReader _bufferStream;
    private String _name;
    private Process _underlyingProcess;
    
    public BufferedReaderListener(BufferedReader br, String name, Process underlyingProcess) {
        super("", false);
        _bufferStream = br;
        _name = name;
        _underlyingProcess = underlyingProcess;
        // The thread is named and made a daemon here, before startThread can run it, so a reader
        // left blocked never keeps the JVM from exiting.
        Thread t = super.getThread();
        t.setName(_name+" Thread");
        t.setDaemon(true);
    }
    
    
    @Override
    public final void startThread() {
        super.startThread();
    }
    
    public final boolean isThreadAlive() {
        return super.getThread().isAlive();
    }
    
    
    /**
     * Prefixes the listener name, e.g. name "build [STDOUT]" and msg "ok" give "build [STDOUT]::
     * ok"; the 3 in len is the length of ":: ", so the capacity is exact.
     */
    private String getLogString(String msg) {
        final int len = _name.length() + msg.length() + 3;
        StringBuilder buf = new StringBuilder(len);
        buf.append(_name).append(":: ").append(msg);
        return new String(buf);
    }
    
    
    /**
     * Override point, called on the listener thread once per line, with the line terminator
     * already removed by readLine.
     */
    protected void consumeLine(String line) {
        logger.debug(getLogString(line));
    }
    
    @Override
    public final void run() {
        // Without a process there is no exit check, so the loop ends only at EOF or once
        // stillAlive() turns false.
        final boolean processLinked = (_underlyingProcess != null);
        // Counts consecutive empty polls and is reset after each line and after each failed exit
        // check, so exit is checked about every 6 × 50 ms = 300 ms of silence.
        int inactivityCount = 0;
        try {
            while(stillAlive()) {
                try {
                    while(true) {
                        if (!_bufferStream.ready()) {
                            if (processLinked) {
                                inactivityCount ++;
                                //after 6 idle polls, check whether the process has ended
                                if (inactivityCount >= 6) {
                                    try {
                                        // exitValue throws while the process is still running,
                                        // which lands in the catch below and restarts the count; a
                                        // normal return means the process has ended.
                                        _underlyingProcess.exitValue();
                                        //process is terminated...self destruct!
                                        //...but first consume any left over lines!
                                        while(_bufferStream.ready()) {
                                            String str = _bufferStream.readLine();
                                            if (str == null) {
                                                return; //exiting now
                                            }
                                            
                                            consumeLine(str);
                                        }
                                        //buffer is depleted and the process is dead...exiting now!
                                        return;
                                    } catch (Exception ex) {
                                        inactivityCount = 0;
                                    }//IGNORE SUCCESS OR FAILURE!!
                                }
                            }
                            //no data available; take a breather
                            try {
                                Thread.currentThread();
                                Thread.sleep(50L); 
                            } catch (Exception ex) {}//IGNORE SUCCESS OR FAILURE!!
                            
                            // Leaves the inner loop so the outer loop checks stillAlive() again
                            // before the next poll.
                            break;
                        }
                        
                        // ready() only promises that some characters are available, so readLine
                        // can still block until a whole line or EOF arrives.
                        String str = _bufferStream.readLine();
                        if (str == null) {
                            return;
                        }//EOF reached!!!!
                        consumeLine(str);
                        inactivityCount = 0;
                    }
                } catch (Throwable t) {
                    // A process-linked listener stops on any error; an unlinked one logs and keeps
                    // reading while stillAlive() holds.
                    logger.warn(getLogString("Error in underlying BufferedReader"), t);
                    if (processLinked) return;
                }
            }
        } finally {
            // Runs for the return paths too, but those returns skip the "Exiting" log below, which
            // is written only when stillAlive() ends the loop.
            try {
                _bufferStream.close();
            } catch (Throwable t) {}
        }
        logger.info(getLogString("Exiting"));
    }
}
