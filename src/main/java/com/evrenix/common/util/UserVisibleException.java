package com.evrenix.common.util;

import com.evrenix.jfx.thread.JFXThread;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * An exception whose message is meant to be shown to the user.
 * <br> The message must not be null or empty.
 */
public class UserVisibleException extends Exception {

    private static final long serialVersionUID = 8853270219247747803L;

    private boolean _shouldUserSeeLog = false;

    /**
     * @param message
     */
    public UserVisibleException(String message) {
        super(message);
        // Checked after super because super must come first; an invalid message makes the
        // constructor throw IllegalArgumentException instead.
        verifyMessage(message);
    }

    public UserVisibleException(String message, Throwable cause) {
        super(message, cause);
        verifyMessage(message);
    }

    /**
     * Copies the message and, if present, the cause of another {@link UserVisibleException}.
     *
     * @param uve the exception to copy
     */
    protected UserVisibleException(UserVisibleException uve) {
        this(uve.getMessage());
        final Throwable cause = (uve.getCause());
        if (null != cause) {
            // Allowed because this(String) leaves the cause unset; initCause works only once.
            initCause(cause);
        }
    }

    /**
     * @param message to be verified
     * @throws IllegalArgumentException if the message is null or empty
     */
    private static void verifyMessage(final String message) {
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException("A UserVisibleException MUST NOT have a null or \"\" (empty) message");
        }
    }

    /**
     * Flags that the user should be pointed to the log.
     *
     * @return this object
     */
    public final UserVisibleException seeLog() {
        // Returns this for chaining, e.g. throw new UserVisibleException("...").seeLog().
        _shouldUserSeeLog = true;
        return this;
    }

    /**
     * @return the flag set by {@link #seeLog()}. Default is false.
     */
    public final boolean shouldUserSeeLog() {
        return _shouldUserSeeLog;
    }


    /**
     * Receives an empty Optional when there is no exception to report.
     */
    public interface Callback extends Consumer<Optional<UserVisibleException>> {
    }


    public static void callback(final Callback callback) {
        // Sends an empty Optional, as the null exception is wrapped with ofNullable.
        callback(callback, null);
    }

    /**
     * Runs the callback on the JavaFX thread and waits for it.
     */
    public static void callback(final Callback callback, final UserVisibleException uve) {
        JFXThread.runSafeWait(() -> callback.accept(Optional.ofNullable(uve)));
    }
}
