/*
 * Supplies plain BufferedReaderListener instances for both of a child's streams, so each captured
 * line is logged at debug level under the stream's name; ProcessLauncher uses it when no provider
 * is passed.
 */
package com.calsatro.common.process;

import java.io.BufferedReader;

public class DefaultProcessOutputProvider implements ProcessOutputProvider {
    
    
    public DefaultProcessOutputProvider() {}
    
    
    @Override
    public BufferedReaderListener buildListener_StdOut(BufferedReader br, String name, Process underlyingProcess) {
        return new BufferedReaderListener(br, name, underlyingProcess);
    }
    
    @Override
    public BufferedReaderListener buildListener_StdErr(BufferedReader br, String name, Process underlyingProcess) {
        return new BufferedReaderListener(br, name, underlyingProcess);
    }
}
