/*
 * Loads a numbered series of native libraries listed in a properties file, choosing the 32- or
 * 64-bit entries to match the JVM. Keys are tried as prefix + binaryKey + 1, 2, and so on until
 * one is missing or blank. Each listed file that exists is loaded with System.load and added to
 * the returned list; missing files are logged and skipped. It throws when no listed file exists or
 * a load throws an Exception.
 */
package com.calsatro.common.systemextensions;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JNIBinaryLoader {
    private static final Log logger = LogFactory.getLog(JNIBinaryLoader.class);
    
    
    private JNIBinaryLoader() {}
    
    
    /**
     * The constant is uppercased and compared with the uppercased value, so the prefix matches in
     * any case.
     */
    private static final String JAVA_HOME_KEY = "<$java.home>".toUpperCase();
    
    @SuppressWarnings("unchecked")
	public static ArrayList loadJNIBinary(File propertyFile, String binaryKey) throws RuntimeException {
        
        Properties binaryProps = new Properties();
        FileLibrary.loadProperties(binaryProps,propertyFile);

        boolean is64Bit = ExtensionFactory.is64Bit();
        
        int counter = 0;
        boolean foundOne = false;
        ArrayList listOfFilesLoaded = new ArrayList();
        
        while(true) {
            // Example: binaryKey "codec" on a 64-bit JVM tries "64bit.codec1", "64bit.codec2", and
            // so on; a gap ends the series, so if entry 2 is absent, entry 3 is never read.
            String key = is64Bit ? "64bit." : "32bit.";
            key+=(binaryKey+String.valueOf(++counter));
            
            String rawBinary = binaryProps.getProperty(key);
            if (rawBinary == null || rawBinary.trim().length() <= 0)
                break;
            
            String binary = rawBinary.trim();
            
            // Example: "<$java.home>/lib/x.so" becomes java.home followed by "/lib/x.so", so the
            // separator has to come from the property value.
            if (binary.toUpperCase().startsWith(JAVA_HOME_KEY)) {
                binary = binary.substring(JAVA_HOME_KEY.length());
                String javaHome = System.getProperty("java.home");
                binary = javaHome+binary;
            }
            File binaryFile = new File(binary);
            
            String fullFilePath = binaryFile.getAbsolutePath();
            if (!binaryFile.isFile()) {
                logger.error("Specified "+(is64Bit ? "64bit" : "32bit") + " JNI binary does not exist for key: '" + key + "', path: '"+rawBinary+"', translated path: '"+binary+"', full file path: "+fullFilePath);
                continue;
            }

            foundOne = true;
            try {
                // System.load needs an absolute path; Errors such as UnsatisfiedLinkError are not
                // Exceptions, so they pass through without the wrapping below.
                System.load(fullFilePath);
                listOfFilesLoaded.add(binaryFile);
            } catch (Exception ex) {
                throw new RuntimeException("Error loading "+(is64Bit ? "64bit" : "32bit") + " JNI binary for key: '" + key + "', path: '"+rawBinary+"', translated path: '"+binary+"', full file path: "+fullFilePath, ex);
            }
        }
        
        // foundOne records that a listed file existed, not that it loaded.
        if (!foundOne) {
            throw new RuntimeException("No "+(is64Bit ? "64bit" : "32bit") + " JNI binaries were found for specified key: "+binaryKey);
        }
        
        return listOfFilesLoaded;
    }
}
