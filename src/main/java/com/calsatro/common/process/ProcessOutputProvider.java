/*
 * Builds the listeners that read a launched child's stdout and stderr; a null result leaves that
 * stream unread.
 */
package com.calsatro.common.process;

import java.io.BufferedReader;

public interface ProcessOutputProvider {
    public BufferedReaderListener buildListener_StdOut(BufferedReader br, String name, Process underlyingProcess);
    public BufferedReaderListener buildListener_StdErr(BufferedReader br, String name, Process underlyingProcess);
}
