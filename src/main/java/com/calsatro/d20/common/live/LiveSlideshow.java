/*
 * Paints a welcome splash on an anchor panel, then crossfades through blurred images read from
 * res/img/slideshow.zip. The constructor loads the splash and a master Swing timer that fires
 * every 11 s, first after 2 s. startSlideshow, which must be called off the event thread, opens
 * the archive, picks a random starting entry, preloads images and starts the master timer. Each
 * master tick builds a fader with its own 100 ms timer that advances a progress value and
 * repaints. When the fade ends, the next image becomes the present one and the one after it loads
 * on a background thread. paint hands drawing to the current fader and otherwise draws the splash;
 * kill stops the master timer and drops the images.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.common.util.Zipper;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20ImageEffects;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.JXPanel;

public final class LiveSlideshow {

    /**
     * MOTION_DELAY is the frame interval in ms for a transition; MASTER_DELAY is the interval in
     * ms between transitions.
     */
    private static final int MOTION_DELAY = 100, MASTER_DELAY = 11000;
    /**
     * Used only by the slider: 0.01 per 100 ms tick means a slide takes 100 ticks, about 10 s.
     */
    private static final float MOTION_DELTA = 0.01f;

    private final JXPanel _anchor;
    private final Image _imgSplash;
    private final Dimension _size;
    private final Timer _timer;
    private Zipper _zipper;
    private String[] _entries;
    /**
     * Position in the sorted _entries of the image currently shown; the animators wrap it to 0
     * past the end.
     */
    private int _index;
    private boolean _isPlaying;
    /**
     * Read by a fader's paint on the event thread and written by LoadFutureLogic on its own
     * thread.
     */
    private Image _imgPresent, _imgFuture;
    private AnimatorStrategy _strategy;


    public LiveSlideshow(JXPanel anchor) {
        this._anchor = anchor;
        this._timer = new Timer(MASTER_DELAY, new AnimatorMaster());
        // The first transition starts 2000 ms after the timer starts; later ones follow every
        // 11000 ms.
        this._timer.setInitialDelay(1000 * 2);

        final String path = "res/img/welcome.jpg";
        ImageIcon icon = new ImageIcon(path);
        // If the splash can't be loaded, a fixed 400x500 size is used and startSlideshow returns
        // at once, so only blank paints happen.
        if (icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
            this._imgSplash = icon.getImage();
            this._size = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        } else {
            LoggingManager.severe(LiveFrameWRP.class, "Failed to find " + path);
            this._imgSplash = null;
            this._size = new Dimension(400, 500);
        }

        this._index = 0;
        this._isPlaying = false;
    }

    public Dimension accessSize() {
        return this._size;
    }

    public Image imgSplash() {
        return this._imgSplash;
    }

    public void paint(Graphics g) {
        // Before the first master tick, or once the strategy has been cleared, the splash is drawn
        // instead.
        if (this._isPlaying && null != this._strategy)
            this._strategy.paint(g, this._anchor.getSize());
        else if (null != this._imgSplash)
            g.drawImage(this._imgSplash, 0, 0, this._anchor);
    }

    /**
     * Returns the blurred image, or null after logging any read or decode failure; the stream is
     * closed in every case.
     */
    private Image load(String entry) {
        InputStream is = null;
        try {
            is = new BufferedInputStream(this._zipper.inputStreamFor(entry));
            Image img = ImageIO.read(is);
            return D20ImageEffects.blurImage(img, true);
        } catch (Exception e) {
            LoggingManager.warn(LiveSlideshow.class, "Failed to load image: " + entry, e);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    LoggingManager.warn(LiveSlideshow.class, "Failed to close stream", e);
                }
            }
        }
    }

    private Image loadPresent() {
        this._imgPresent = load(this._entries[this._index]);
        return this._imgPresent;
    }

    private Image loadFuture() {
        // Wraps around the list: with 5 entries and _index 4, the next image is entry 0.
        int indexFuture = this._index + 1;
        if (indexFuture >= this._entries.length)
            indexFuture = 0;

        this._imgFuture = load(this._entries[indexFuture]);
        return this._imgFuture;
    }

    public void startSlideshow() {
        // Archive reading and image decoding happen here, so the caller must not be on the event
        // thread; only the timer start is posted back to it.
        D20LF.throwIfEventThread();

        final File file = new File("res/img", "slideshow.zip");
        if (null == this._imgSplash || !file.isFile())
            return;

        try {
            this._zipper = new Zipper(file);
            this._entries = this._zipper.getCurrentEntries();
            final Random rand = new Random();
            // The random index is drawn before the entries are sorted, so it picks a position in
            // sorted order; with fewer than two entries the method returns and the master timer is
            // never started.
            this._index = rand.nextInt(this._entries.length);
            if (this._entries.length < 2)
                return;

            Arrays.sort(this._entries);

            if (null == loadPresent())
                return;

            if (null == loadFuture())
                return;

            // Now swap things about for organic presentation
            this._imgFuture = this._imgPresent;
            // The loaded next image is replaced, so the first fade goes from the splash to the
            // randomly chosen entry.
            this._imgPresent = this._imgSplash;
        } catch (Exception e) {
            LoggingManager.severe(LiveSlideshow.class, "Failed to start slideshow", e);
        }

        // Reached after a logged failure as well as after a full setup, as long as the method did
        // not return early.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                LiveSlideshow.this._timer.start();
            }
        });
    }

    private AnimatorStrategy chooseAnimator() {
        return new AnimatorFader();
    }

    private class AnimatorMaster implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Each master tick makes a fresh fader with a new timer; delta starts at 0 for it.
            LiveSlideshow.this._isPlaying = true;
            LiveSlideshow.this._strategy = chooseAnimator();

            final Timer timer = LiveSlideshow.this._strategy.buildTimer();
            // Repeats until activate reports the end, and terminate then stops this timer.
            timer.setRepeats(true);
            timer.start();
        }
    }

    public void kill() {
        if (null != this._timer) {
            this._timer.stop();
            // Only the master timer is stopped; clearing the strategy makes paint fall back to the
            // splash.
            this._imgPresent = null;
            this._imgFuture = null;
            this._strategy = null;
        }
    }

    private abstract class AnimatorStrategy implements ActionListener {

        private Timer _strategyTimer;
        /**
         * Progress of the current transition; terminate resets it to 0.
         */
        protected float _delta = 0.0f;

        protected AnimatorStrategy() {
        }

        public Timer buildTimer() {
            this._strategyTimer = new Timer(MOTION_DELAY, this);
            return this._strategyTimer;
        }

        /**
         * On each tick the progress advances, the transition ends if activate says so, and the
         * anchor is always repainted.
         */
        public final void actionPerformed(ActionEvent ae) {
            final boolean terminate = activate(this._strategyTimer);
            if (terminate)
                terminate();

            LiveSlideshow.this._anchor.repaint();
        }

        protected abstract boolean activate(Timer t);

        protected abstract void paint(Graphics g, Dimension size);

        /**
         * Until LoadFutureLogic finishes, _imgFuture still holds the image that was just promoted
         * to _imgPresent.
         */
        private void terminate() {
            this._strategyTimer.stop();
            LiveSlideshow.this._imgPresent = LiveSlideshow.this._imgFuture;
            new LoadFutureLogic().start();
            this._delta = 0.0f;
        }
    }

    private class AnimatorSlider extends AnimatorStrategy {
        protected boolean activate(Timer t) {
            // Progress goes from 0 to 1 in 0.01 steps; when it reaches 1, the index moves to the
            // next entry, wrapping to 0.
            this._delta += MOTION_DELTA;
            if (this._delta >= 1.0f) {
                LiveSlideshow.this._index++;
                if (LiveSlideshow.this._index >= LiveSlideshow.this._entries.length)
                    LiveSlideshow.this._index = 0;

                return true;
            }

            return false;
        }

        @Override
        protected void paint(Graphics g, Dimension size) {
            // For example, with width 400 and delta 0.25, 100 px are given: the present image is
            // drawn at x = -100 and the next image at x = 300.
            int pixelsToGive = (int) ((float) size.width * this._delta);
            g.drawImage(LiveSlideshow.this._imgPresent, 0 - pixelsToGive, 0, LiveSlideshow.this._anchor);
            g.drawImage(LiveSlideshow.this._imgFuture, size.width - pixelsToGive, 0, LiveSlideshow.this._anchor);
        }
    }

    private class AnimatorFader extends AnimatorStrategy {
        protected boolean activate(Timer t) {
            // At 0.185 per 100 ms tick, delta passes 2.0 on the 11th tick (11 × 0.185 = 2.035), so
            // a fade takes about 1.1 s.
            this._delta = (float) (this._delta + 0.185);
            if (this._delta >= 2.0f) {
                LiveSlideshow.this._index++;
                if (LiveSlideshow.this._index >= LiveSlideshow.this._entries.length)
                    LiveSlideshow.this._index = 0;

                return true;
            }

            return false;
        }

        protected void paint(Graphics g, Dimension size) {
            Image img;
            float alpha;
            // For delta in [0, 1) the present image fades out with alpha = 1 − delta; for delta in
            // [1, 2) the next image fades in with alpha = delta − 1 (delta 1.295 gives 0.295);
            // from 2.0 on nothing is drawn.
            if (this._delta < 1.0f) {
                alpha = 1.0f - this._delta;
                img = LiveSlideshow.this._imgPresent;
            } else if (this._delta < 2.0f) {
                alpha = 2.0f - this._delta;
                alpha = 1 - alpha;
                img = LiveSlideshow.this._imgFuture;
            } else
                return;

            if (alpha < 0.0f || alpha > 1.0f) {
                LoggingManager.severe(AnimatorFader.class, "Bad alpha: " + alpha);
                alpha = 1.0f;
            }

            // Alpha never drops below 0.25: delta 0.925 would give 0.075, which is raised to 0.25.
            if (alpha < 0.25d)
                alpha = 0.25f;

            // The alpha is set on the whole anchor JXPanel, not only on this image.
            LiveSlideshow.this._anchor.setAlpha(alpha);
            g.drawImage(img, 0, 0, LiveSlideshow.this._anchor);
        }
    }

    /**
     * Decodes the next image on its own thread so the timer's event-thread callback is not
     * blocked.
     */
    private class LoadFutureLogic extends SafeThread {
        private LoadFutureLogic() {
            super(LoadFutureLogic.class.getName());
        }

        protected void safeRun() {
            loadFuture();
        }
    }

}
