/*
 * Runs a set of timed animations over one map view using a Swing timer. schedule adds an animation
 * with a lifetime and starts the timer if it is idle. Each tick subtracts the timer delay from
 * every animation, drops those whose time has run out, stops the timer once none remain, and asks
 * the view to repaint. paintImmediate draws all live animations into one reusable off-screen ARGB
 * image and copies it onto the view's graphics.
 */
package com.calsatro.animation;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.map.GenericMapView;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

public class MGAnimationSchedule {
    
    private GenericMapView _view;
    
    private javax.swing.Timer _timer;
    
    /**
     * Holds ScheduledAnimation entries in scheduling order, which is also the order they are
     * painted in.
     */
    private ArrayList _animations;
    
    private static final BufferedImage NO_IMAGE_ALLOCATED = null;
    
    private transient BufferedImage _bImg;
    /**
     * Pixel scale the cached image was built for; -1 means none yet, so the first paint always
     * allocates an image.
     */
    private transient int _pixelsPerCell;
    
    public MGAnimationSchedule(GenericMapView view, int timerMillis) {
        _view = view;
        
        _timer = new javax.swing.Timer(timerMillis, new TimerAction());
        // A zero initial delay makes the first tick fire as soon as the timer starts, so a new
        // animation is decayed and repainted without waiting a full period.
        _timer.setInitialDelay(0);
        _animations = new ArrayList();
        
        _bImg = NO_IMAGE_ALLOCATED;
        _pixelsPerCell = -1;
    }
    
    
    
    private class ScheduledAnimation {
        
        private MGAnimation _animation;
        private int _millisRemaining;
        
        private ScheduledAnimation(MGAnimation animation, int durationInMillis) {
            _animation = animation;
            _millisRemaining = durationInMillis;
        }
        
        /**
         * Passes the elapsed time on to the animation and reports true once the remaining time
         * reaches zero or below; for example, 250 ms with a 100 ms delay goes 150, 50, -50 and
         * expires on the third tick.
         */
        private boolean decay(int millisDecay) {
            _animation.recognizeDecay(millisDecay);
            _millisRemaining -= millisDecay;
            return _millisRemaining <= 0;
        }
        
    }
    
    public void schedule(MGAnimation animateOnViewPort, int millisDuration) {
        _animations.add(new ScheduledAnimation(animateOnViewPort, millisDuration));
        
        if(!_timer.isRunning())
            _timer.start();
    }
    
    private class TimerAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Each tick counts as exactly the configured delay, not the real time elapsed, so a
            // late tick still decays animations by the nominal amount.
            int timerDelay = _timer.getDelay();
            for (Iterator i = _animations.iterator(); i.hasNext(); ) {
                ScheduledAnimation anim = (ScheduledAnimation) i.next();
                if(anim.decay(timerDelay))
                    i.remove();
            }

            if(_animations.isEmpty()) {
                _timer.stop();
                // Dropping the image while idle is allowed because paintImmediate allocates a new
                // one when it finds the image null.
                _bImg = NO_IMAGE_ALLOCATED;
                LoggingManager.debug(TimerAction.class, "Animation schedule is empty");
            }
            
            _view.repaint();
        }
    }



    public final void paintImmediate(Graphics gfx, Dimension viewDimSzInPixels) {
        
        if(!_animations.isEmpty()) {
            
            int pixelsPerCell = _view.accessState().getPixelsPerCell();
            
            // A changed scale forces a fresh image sized to the current view; otherwise the old
            // image is reused and washed, and it is allocated only if the timer dropped it.
            if(pixelsPerCell != _pixelsPerCell) {
            	_bImg = JAdvImageFactory.newImageARGB(viewDimSzInPixels.width, viewDimSzInPixels.height);
                _pixelsPerCell = pixelsPerCell;
            } else {
                if(_bImg == null)
                    _bImg = JAdvImageFactory.newImageARGB(viewDimSzInPixels.width, viewDimSzInPixels.height);
                JAdvImageFactory.washImage(_bImg);
            }
            
            Graphics bGfx = _bImg.getGraphics();
            
            for (Iterator i = _animations.iterator(); i.hasNext(); ) {
                ScheduledAnimation anim = (ScheduledAnimation) i.next();
                anim._animation.paintImmediate(bGfx, viewDimSzInPixels);
            }
            
            // All animations are composed off-screen first and then drawn in one call at the
            // origin, with the view as the image observer.
            gfx.drawImage(_bImg, 0, 0, _view);
        }
    }
    
}
