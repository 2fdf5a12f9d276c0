/*
 * Steps through a fixed sequence of images on a Swing timer, which fires every "duration"
 * milliseconds after an initial wait of "delay". The first tick changes the state from WAITING to
 * ANIMATING and keeps index 0. Each later tick advances one image until the last index, and the
 * tick after that sets DONE. Callers poll getState and getCurrentImage.
 */
package com.calsatro.d20.common.map;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class ScrollAnimation {

    private final Timer _animTimer;

    private Image[] _imageSequence;

    private int _currentIndex = 0;

    static final int WAITING = 0;

    static final int ANIMATING = 1;

    static final int DONE = 2;

    static final int STOPPED = 3;

    /**
     * Per instance, so starting or stopping one animation changes only what that animation
     * reports.
     */
    int state;

    public ScrollAnimation(Image[] images, int duration, int delay) {
        _imageSequence = new Image[images.length];
        _imageSequence = images;
        // The timer's period is taken from "duration"; the initial delay is set separately on the
        // next line.
        _animTimer = new Timer(duration, new AnimationAction());
        _animTimer.setInitialDelay(delay);
    }

    /**
     * With three images: the first tick goes to ANIMATING at index 0, the second moves to 1, the
     * third moves to 2, and the fourth sets DONE. Ticks after DONE change nothing.
     */
    private class AnimationAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            boolean newState = false;
            if (state == WAITING) {
                state = ANIMATING;
                newState = true;
            }
            if (state == ANIMATING) {
                if (_currentIndex < _imageSequence.length - 1) {
                    if (!newState) {
                        _currentIndex++;
                    }
                } else {
                    state = DONE;
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    public Image getCurrentImage() {
        return _imageSequence[_currentIndex];
    }

    /**
     * Resets only the state, not the index. Starting again without calling stop therefore begins
     * at the previous index, and after a finished run it reports DONE on the first tick.
     */
    public void start() {
        state = WAITING;
        _animTimer.start();
    }

    /**
     * Stopping is the only way the index returns to 0, so getCurrentImage shows the first image
     * afterwards.
     */
    public void stop() {
        _animTimer.stop();
        state = STOPPED;
        _currentIndex = 0;
    }
}
