/*
 * Runs a task's init, work, commit and cleanup steps on its own thread. For each target view, a
 * helper thread waits a delay and then has the view start blocking on the Swing event thread,
 * unless the helper has already been signalled, in which case it only requests focus. When run
 * ends, it signals every helper. The stoppable flag decides whether cancel may end the task early,
 * and jumpstart shuts down the previous thread, resets it and starts again.
 */
package com.calsatro.d20.laf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.StoppableRunnable;
import com.sengent.common.control.exception.InitializationException;

import javax.swing.SwingUtilities;

public abstract class BlockerControl extends StoppableRunnable {
    private final String _taskName;

    private final BlockerView[] _targets;

    private boolean _stoppable;
    private int _blockDelay = 350;

    public BlockerControl(Class<?> clazz, String banner, BlockerView target) {
        this(clazz.getName(), banner, target);
    }

    public BlockerControl(String taskName, String banner, BlockerView target) {
        this(taskName, banner, target, false);
    }

    public BlockerControl(String taskName, String banner, BlockerView target, boolean stoppable) {
        super(taskName);
        if (target == null)
            throw new IllegalArgumentException("target can't be null");

        _taskName = taskName;

        _targets = new BlockerView[]{target};
        _stoppable = stoppable;

        setBanner(banner);
    }

    public BlockerView getBlockerView() {
        return _targets[0];
    }

    public BlockerControl(String taskName, String banner, BlockerView[] targets, boolean stoppable) {
        super(taskName);
        if (targets == null)
            throw new IllegalArgumentException("targets can't be null");

        _taskName = taskName;

        // The caller's array is stored as given, not copied, and its elements are not
        // null-checked, so a null element fails at setBanner.
        _targets = targets;
        _stoppable = stoppable;

        setBanner(banner);
    }

    protected final void startImmediately() {
        // The delay must be set before startThread, because helpers read _blockDelay only when
        // their own threads run, after run has created them.
        setBlockDelay(0);
        startThread();
    }

    void jumpstart() throws InitializationException {
        try {
            // If the bounded shutdown of the previous thread fails, the error is logged and
            // rethrown as InitializationException, so reset and restart are skipped.
            shutDownAndJoin(1000L);
        } catch (Exception e) {
            String msg = "Failed to shut down existing thread";
            LoggingManager.severe(BlockerControl.class, msg, e);
            throw new InitializationException(msg).seeLog();
        }
        reset();
        startThread();
    }

    protected void setBlockDelay(int blockDelay) {
        _blockDelay = blockDelay;
    }

    protected void setBanner(String banner) {
        for (int i = 0; i < _targets.length; i++)
            _targets[i].setBanner(banner);
    }

    private class TargetBlocker extends StoppableRunnable {
        private final BlockerView _target;
        private boolean _stopBlockingWhenDone;

        private TargetBlocker(BlockerView target) {
            super(_taskName + "_TargetBlocker");
            _target = target;
            _stopBlockingWhenDone = true;
            // Each helper starts its own thread when constructed, so run has one going per target
            // before init is called.
            startThread();
        }

        private void setStopBlockingWhenDone(boolean stopBlockingWhenDone) {
            _stopBlockingWhenDone = stopBlockingWhenDone;
        }

        public void run() {
            fluidSleep(_blockDelay);
            // If the helper is no longer alive after the delay, the view is never told to block
            // and only gets a focus request. With the default delay of 350, a task that ends
            // sooner shows no blocker.
            if (!stillAlive()) {
                _target.requestComponentFocus();
                return;
            }

            try {
                // invokeAndWait runs startBlocking on the event thread and holds this helper until
                // it finishes; a failure is only logged, and the helper goes on to wait.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        _target.startBlocking();
                    }
                });
            } catch (Exception e) {
                LoggingManager.severe(TargetBlocker.class, "invokeAndWait( start ) tripped.", e);
            }

            // Long.MAX_VALUE leaves the sleep with no practical limit, so the steps below run only
            // once fluidSleep returns early. run's finally signals each helper when the task is
            // over.
            fluidSleep(Long.MAX_VALUE);

            if (_stopBlockingWhenDone) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            _target.stopBlocking();
                        }
                    });
                } catch (Exception e) {
                    LoggingManager.severe(TargetBlocker.class, "invokeAndWait( stop ) tripped.", e);
                }
            }
        }
    }

    public final void run() {
        TargetBlocker[] blockers = new TargetBlocker[_targets.length];
        for (int i = 0; i < _targets.length; i++)
            blockers[i] = new TargetBlocker(_targets[i]);

        // stillAlive is checked before each step, so a cancel between steps skips the rest.
        // cleanup runs whenever init returned, even if work or commit was skipped. An exception
        // from any step jumps to recognizeUnexpectedException and skips cleanup.
        try {
            //
            // Call the protected lifecycle methods
            //
            if (stillAlive()) {
                init();
                if (stillAlive()) {
                    work();
                    if (stillAlive()) {
                        commit();
                    }
                }
                cleanup();
            }
        } catch (Throwable t) {
            recognizeUnexpectedException(t);
        } finally {
            for (int i = 0; i < blockers.length; i++) blockers[i].signalDeath();
        }
    }

    protected void recognizeUnexpectedException(Throwable t) {
        LoggingManager.severe(BlockerControl.class, "Unexpected exception: ", t);
    }

    protected void init() {
    }

    protected void work() {
    }

    protected void commit() {
    }

    protected void cleanup() {
    }

    protected void setStoppable(boolean stoppable) {
        _stoppable = stoppable;
    }

    public boolean isStoppable() {
        return _stoppable;
    }

    void cancel() {
        // A non-stoppable task rejects cancel with UnsupportedOperationException; otherwise this
        // control is signalled, and its stillAlive checks in run gate the remaining steps.
        if (!_stoppable)
            throw new UnsupportedOperationException("This blocking task is not stoppable and cannot be cancelled.");

        signalDeath();
    }
}
