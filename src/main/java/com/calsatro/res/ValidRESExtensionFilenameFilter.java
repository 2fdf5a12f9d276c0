/*
 * Filename filter that accepts names ending in one of the listed image extensions or "jar".
 */
package com.calsatro.res;

import java.io.File;
import java.io.FilenameFilter;

public final class ValidRESExtensionFilenameFilter implements FilenameFilter
    {

    public static final String[] VALID_EXT = new String[]
            {
                    "png", "gif", "jpg", "jpeg", "tif", "tiff",
                    "jar"
            };
    
    public static boolean hasImageExtension(File file)
    	{
    	return hasImageExtension(file.getName());
    	}
    
    public static boolean hasImageExtension(String name)
        {
        // Each name is lowercased before a plain suffix test, so "Photo.PNG" matches "png"; no dot
        // is required before the extension.
        for(String ext : VALID_EXT)
            if(name.toLowerCase().endsWith(ext))
                return true;
        return false;
        }

    @Override
    public boolean accept(File dir, String name)
        {
        return hasImageExtension(name);
        }
    }
