/*
 * Supplies listeners that echo each stdout line of the child to this JVM's System.out and each
 * stderr line to System.err, without the name prefix that logging adds.
 */
package com.calsatro.common.process;

import java.io.BufferedReader;

public class SimpleProcessOutputProvider implements ProcessOutputProvider {
    
    public SimpleProcessOutputProvider() {}
    
    @Override
    public BufferedReaderListener buildListener_StdOut(BufferedReader br, String name, Process underlyingProcess) {
        // Only consumeLine is overridden, so reading, exit detection and closing still come from
        // BufferedReaderListener.
        return new BufferedReaderListener(br, name, underlyingProcess) {
            @Override
            protected void consumeLine(String line) { System.out.println(line); }
        };
    }
    
    @Override
    public BufferedReaderListener buildListener_StdErr(BufferedReader br, String name, Process underlyingProcess) {
        return new BufferedReaderListener(br, name, underlyingProcess) {
            @Override
            protected void consumeLine(String line) { System.err.println(line); }
        };
    }
}
