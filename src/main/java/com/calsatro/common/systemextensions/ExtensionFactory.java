/*
 * Classifies the host OS and word size from system properties once, caches the result in static
 * fields and answers later calls from that cache. classifyOS does the work under the class lock on
 * its first call. isWindows and is64Bit call it first, so they never read fields that have not
 * been filled in.
 */
package com.calsatro.common.systemextensions;

public class ExtensionFactory {
    
    public static final int WINDOWS_9x = 1;
    public static final int WINDOWS_NT = 2;
    public static final int MAC_OS_OTHER = 3;
    public static final int MAC_OS_X = 4;
    public static final int SUN_OS = 5;
    public static final int LINUX = 6;
    public static final int UNCLASSIFIED_OS = -1;
    
    
    protected static String _osName;
    protected static String _osVersion;
    protected static String _osArch;
    private static int _osCode;
    private static boolean _is64Bit;
    /**
     * Set only after all fields are filled, so a run that throws partway is repeated on the next
     * call.
     */
    private static boolean _classificationComplete = false;
    
    
    protected ExtensionFactory() {}
    
    
    public static boolean isWindows() {
        int os = classifyOS();
        return (os == WINDOWS_9x || os == WINDOWS_NT);
    }
    
    
    public static boolean is64Bit() {
        // make sure the OS is classified
        classifyOS();
        return _is64Bit;
    }
    
    
    public static synchronized int classifyOS() {
        if (!_classificationComplete) {
            _osName = System.getProperty("os.name");
            _osVersion = System.getProperty("os.version");
            _osArch = System.getProperty("os.arch");
        
            _osCode = UNCLASSIFIED_OS;
        
    	    // Tests run top to bottom and the first match wins. Any "9" in a Windows name gives
    	    // WINDOWS_9x (e.g. "Windows 98"), while "Windows 10" has none and gives WINDOWS_NT;
    	    // any "X" in a Mac name, such as "Mac OS X", gives MAC_OS_X.
    	    if (_osName.toUpperCase().indexOf("WINDOWS") != -1) {
    	        if(_osName.indexOf("9") != -1) {
    	            _osCode = WINDOWS_9x;
    	        } else {
    	            _osCode = WINDOWS_NT;
    	        }
    	    } else if (_osName.toUpperCase().indexOf("MAC") != -1) {
    	        if (_osName.toUpperCase().indexOf("X") != -1) {
    	            _osCode = MAC_OS_X;
    	        } else {
    	            _osCode = MAC_OS_OTHER;
    	        }
    	    } else if (_osName.toUpperCase().indexOf("SUNOS") != -1) {
    	        _osCode = SUN_OS;
    	    } else if (_osName.toUpperCase().indexOf("LINUX") != -1) {
    	        // Names that match none of these tests keep UNCLASSIFIED_OS (-1).
    	        _osCode = LINUX;
    	    }
    	    
    	    // find if 64 bit; sun.arch.data.model is not always set, so os.arch is checked too
    	    String sunArchDataModel = System.getProperty("sun.arch.data.model");
    	    String osArch = System.getProperty("os.arch");
    	    
    	    // "64" in either property counts, e.g. sun.arch.data.model "64" or os.arch "amd64".
    	    if((sunArchDataModel != null && sunArchDataModel.indexOf("64") >= 0) 
    	    		|| (osArch != null && osArch.indexOf("64") >= 0))
    	    {
    	    	_is64Bit = true;
    	    } else {
    	    	_is64Bit = false;
    	    }
    	    
    	    _classificationComplete = true;
        }
        
        return _osCode;
    }
    
}
