/*
 * Base class for RESCommon implementations that downscales images through a RESImageShaper, which
 * starts as a default shaper and can be swapped out.
 */
package com.calsatro.res;

import com.evrenix.util.LoggingManager;

import java.awt.image.BufferedImage;

public abstract class RESAbstractImpl implements RESCommon
{
    private RESImageShaper _shaper = new RESImageShaper();

    protected RESAbstractImpl()
    {
    }

    protected final BufferedImage shapeImage(BufferedImage img)
    {
        // pokeImageShaper accepts null; images then pass through unscaled after a severe log
        // entry.
        if( null==_shaper )
        {
            LoggingManager.severe(RESAbstractImpl.class, "No shaper");
            return img;
        }
        return _shaper.shapeImage(img);
    }

    @Override
    public final void pokeImageShaper(RESImageShaper shaper)
    {
        _shaper = shaper;
    }
}
