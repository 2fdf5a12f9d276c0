/*
 * Contract for a timed overlay animation: it is advanced by elapsed milliseconds, then painted
 * onto a view.
 */
package com.calsatro.animation;

import java.awt.Dimension;
import java.awt.Graphics;

public interface MGAnimation {
    
    public void recognizeDecay(int millisSincePrevCall);
    
    public void paintImmediate(Graphics gfx, Dimension viewDimSzInPixels);
    
}
