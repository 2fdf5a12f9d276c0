/*
 * Shared constants and contract for resource stores: clearing the image cache while keeping listed
 * retainers, swapping the image shaper and listing entities by category.
 */
package com.calsatro.res;

import com.calsatro.res.server.RESEntity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public interface RESCommon
{
    public static final String MANUALLY_SPECIFIED = "ManuallySpecified";
    public static final String SCRIPT = "SCRIPT";
    /**
     * Falls back to "\n" when the line.separator property is absent.
     */
    public static final String NL = System.getProperty("line.separator", "\n");
    public static final short ID_MIN = Short.MIN_VALUE;
    /**
     * Valid IDs run from -32768 to 32766, and 32767 is reserved as the invalid marker.
     */
    public static final short ID_MAX = Short.MAX_VALUE - 1;
    public static final short ID_INVALID = Short.MAX_VALUE;
    public static final String MANIFEST_FILENAME = "manifest.dat";
    public static final char MANIFEST_SEPERATOR = ':';
    public static final char FILENAME_KEY_SEPERATOR = '/';

    /**
     * Names a map from string keys to lists of short IDs, as passed to clearImageCache.
     */
    public static class Retainers extends HashMap<String, List<Short>>
    {
    }

    public void clearImageCache(Retainers retainers);

    public void pokeImageShaper(RESImageShaper shaper);


    public Collection<RESEntity> getListing(String category)
            throws IOException;
}
