package com.evrenix.common.util;

/**
 * Thrown when no entity is known for a requested key.
 * <br> See {@link EntityDataProvider}.
 */
public final class UnknownEntityException extends Exception {

    /**
     * Checked, so callers of fetchEntityData must catch or declare it.
     */
    public UnknownEntityException(String msg) {
        super(msg);
    }

    public UnknownEntityException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
