/*
 * Builds command arrays that start another JVM with this JVM's classpath, and launches command
 * arrays as child processes. The buildJavaCmdArray overloads all end in the six-argument form,
 * which lays out the executable, JVM options, -classpath, the classpath, the class and its
 * arguments. launchProcess checks the array, logs the command, runs Runtime.exec and, when capture
 * is asked for, starts stdout and stderr listeners from a ProcessOutputProvider; on failure it
 * destroys the process and signals the listeners before rethrowing. launchProcessAndWait drains
 * uncaptured output so the child cannot stall on a full pipe, then blocks for the exit code.
 */
package com.calsatro.common.process;

import com.calsatro.common.systemextensions.ExtensionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessLauncher {
    private static final Log logger = LogFactory.getLog(ProcessLauncher.class);
    
    
    private ProcessLauncher() {}
    
    
    /**
     * Numbers unnamed children; the synchronized pre-increment gives distinct values under
     * concurrent launches, starting at 1.
     */
    private static int _unknownID = 0;
    private static synchronized int nextUnknownID() {
        return ++ _unknownID;
    }
    
    /**
     * A child blocks once a pipe it writes to fills up, so the stream is read and thrown away on a
     * daemon thread until EOF and then closed.
     */
    private static void discardStream(final InputStream in) {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) != -1) {}
                } catch (Exception e) {
                } finally {
                    try { in.close(); } catch (Exception e) {}
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
    
    
    /**
     * javaw.exe runs without a console window on Windows; every other code, including
     * UNCLASSIFIED_OS, uses "java".
     */
    private static String determineJavaExeName() {
        int osCode = ExtensionFactory.classifyOS();
        switch(osCode) {
            case ExtensionFactory.WINDOWS_9x:
            case ExtensionFactory.WINDOWS_NT:
                return "javaw.exe";
            default:
                return "java";
        }
    }
    
    public static String[] buildJavaCmdArray(String classnameToRun) {
        return buildJavaCmdArray(classnameToRun, null, new String[0], new String[0]);
    }
    
    public static String[] buildJavaCmdArray(String classnameToRun, String[] args) {
        return buildJavaCmdArray(classnameToRun, null, new String[0], args);
    }
    
    public static String[] buildJavaCmdArray(String classnameToRun, String extraClasspathToPrepend, String[] args) {
        return buildJavaCmdArray(classnameToRun, extraClasspathToPrepend, new String[0], args);
    }
    
    public static String[] buildJavaCmdArray(String classnameToRun, String[] extraJVMParams, String[] args) {
        return buildJavaCmdArray(classnameToRun, null, extraJVMParams, args);
    }
    
    /**
     * Example: java.home "/opt/jdk" on Linux gives "/opt/jdk/bin/java", and an extra entry
     * "extra.jar" gives the classpath "extra.jar:" followed by the current classpath.
     */
    public static String[] buildJavaCmdArray(String classnameToRun, String extraClasspathToPrepend, String[] extraJVMParams, String[] args) {
        final String classpath = System.getProperty("java.class.path");
        String home = System.getProperty("java.home");
        String exeName = determineJavaExeName();
        
        String exe;
        if (home != null) {
            exe = home + File.separator + "bin" + File.separator + exeName;
        } else {
            exe = exeName;
        }
        
        String cp;
        if (extraClasspathToPrepend != null) {
            cp = extraClasspathToPrepend + File.pathSeparator + classpath;
        } else {
            cp = classpath;
        }
        
        // javaHome is passed as null because exe is already a full path and must not be prefixed a
        // second time.
        return buildJavaCmdArray(exe, cp, null, classnameToRun, extraJVMParams, args);
    }
    
    /**
     * extraJVMParams and args must be non-null because their lengths are read. The 4 counts the
     * fixed slots: exe, -classpath, the classpath and the class. Example: one JVM option and two
     * args give 7 entries: exe, -Xmx1g, -classpath, cp, Main, a, b.
     */
    public static String[] buildJavaCmdArray(String exeName, 
                                                String classpath, String javaHome, 
                                                    String classnameToRun, 
                                                    String[] extraJVMParams, String[] args) {
        String exe;
        if (javaHome != null) {
            exe = javaHome + File.separator + "bin" + File.separator + exeName;
        } else {
            exe = exeName;
        }
        
        final int javParamSize = extraJVMParams.length;
        final int argSize = args.length;
        final int num = javParamSize + argSize + 4;
        String[] cmd = new String[num];
        
        int i = 0;
        cmd[i++] = exe;
        for(int j = 0; j < javParamSize; j++)
            cmd[i++] = extraJVMParams[j];
        cmd[i++] = "-classpath";
        cmd[i++] = classpath;
        cmd[i++] = classnameToRun;
        for(int j = 0; j < argSize; j++)
            cmd[i++] = args[j];
            
        return cmd;
    }
    
    
    public static int launchProcessAndWait(String[] cmdArray, 
                                            String name, 
                                            boolean captureProcessOutput) throws Exception {
        
        // Without capture no listener reads the pipes, so they are drained here before waiting, or
        // waitFor could hang on a child blocked writing output.
        Process p = launchProcess(cmdArray, name, captureProcessOutput);
        if (!captureProcessOutput) {
            discardStream(p.getInputStream());
            discardStream(p.getErrorStream());
        }
        
        return p.waitFor();
    }
    
    public static Process launchProcess(String[] cmdArray, 
                                            String name, 
                                            boolean captureProcessOutput) throws Exception {
        
        return launchProcess(cmdArray, name, new DefaultProcessOutputProvider(), captureProcessOutput);
    }
    
    public static Process launchProcess(String[] cmdArray, 
                                            String name, 
                                            ProcessOutputProvider outputProvider,
                                            boolean captureProcessOutput) throws Exception {
        String childsName;
        // A null or empty name becomes "Unknown_Child_Process_1", "Unknown_Child_Process_2" and so
        // on.
        if (name == null || name.length() == 0) {
            childsName = "Unknown_Child_Process_"+String.valueOf(nextUnknownID());
        } else {
            childsName = name;
        }
        
        if (cmdArray == null || cmdArray.length == 0) {
            throw new Exception("Unable to Launch Process ("+childsName+"), invalid commandArray!");
        }
        
        // Null entries are rejected before exec so the error names the child.
        for(int i = 0; i < cmdArray.length; i++) {
            if (cmdArray[i] == null)
                throw new Exception("Unable to Launch Process ("+childsName+"), commandArray contains null entries!");
        }
        
        Process proc = null;
        BufferedReaderListener brl_out = null, brl_err = null;
        try {
            
            // The guard skips building the string when info logging is off; entries are joined
            // with single spaces and not quoted, so an argument that contains spaces cannot be
            // told apart in the log.
            if (logger.isInfoEnabled()) {
                //build cmd string
                StringBuilder cmdStrBuf = new StringBuilder(cmdArray[0]);
                for(int i = 1; i < cmdArray.length; i++) {
                    cmdStrBuf.append(" ");
                    cmdStrBuf.append(cmdArray[i]);
                }
                logger.info("Attempting to launch process ("+childsName+"): "+new String(cmdStrBuf));
            }
            
            proc = Runtime.getRuntime().exec(cmdArray);
            
            if (proc == null)
                throw new Exception("Unable to Launch Process ("+childsName+"), exec returned null");
            
            if (captureProcessOutput) {
                //create buffered readers
                brl_out = outputProvider.buildListener_StdOut(new BufferedReader(new InputStreamReader(proc.getInputStream())), childsName+" [STDOUT]", proc);
                brl_err = outputProvider.buildListener_StdErr(new BufferedReader(new InputStreamReader(proc.getErrorStream())), childsName+" [STDERR]", proc);
                if (brl_out != null) brl_out.startThread();
                if (brl_err != null) brl_err.startThread();
            }
            
            return proc;
            
        } catch (Throwable t) {
            // Any failure after exec kills the child so it is not left running without its
            // readers.
            try {
                if (proc != null)
                    proc.destroy();
            } catch (Throwable t2) {}
            
            if (captureProcessOutput) {
                try {
                    if (brl_out != null) {
                        brl_out.signalDeath();
                        brl_out = null; //GC
                    }
                } catch (Throwable t2) {} //ignored so the original error is rethrown
                
                try {
                    if (brl_err != null) {
                        brl_err.signalDeath();
                        brl_err = null; //GC
                    }
                } catch (Throwable t2) {} //ignored so the original error is rethrown
                
            }
            // Exceptions are rethrown unchanged; Errors and other Throwables are wrapped to fit
            // the throws Exception signature.
            if (t instanceof Exception)
                throw (Exception)t;
            throw new Exception(t);
        }
    }
}
