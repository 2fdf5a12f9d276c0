/*
 * Unchecked base exception for transport errors, plus a static helper that rethrows an error from
 * a remote method call in a form that carries the local stack trace. The helper builds a new
 * instance of the failure's own class through that class's (String, Throwable) constructor, using
 * the remote method name in the message and the original error as the cause. Those constructors
 * are found by reflection and cached per class name, including failed lookups, so each class is
 * inspected at most once.
 */
package com.calsatro.transport2.common.exceptions;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.transport2.common.RemoteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javolution.util.FastComparator;
import javolution.util.FastMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransportException extends RuntimeException {
    private static final long serialVersionUID = -3488942350886698731L;

    private static final Log logger = LogFactory.getLog(TransportException.class);

    // Constructor lookup
    private static final Object NULL_CONSTRUCTOR = new Object();
    /**
     * Maps a class name to its Constructor, or to NULL_CONSTRUCTOR for classes without a (String,
     * Throwable) constructor; keys are compared by string content.
     */
    private static final FastMap _exConstructors = new FastMap(64).setKeyComparator(FastComparator.STRING);

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable t) {
        super(message, t);
    }

    // Utility used to provide local stack trace info on behalf of remote exceptions
    public static void throwWrappedWithLocalInfo(RemoteStatement stmt, Exception e) throws TransportException,
            InvocationTargetException {
        String errMsg = "Error invoking remote method: " + stmt.getMethodName();
        RuntimeException runEx;
        Constructor cons;
        InvocationTargetException ite;
        Throwable cause;
        Throwable wrapper;
        // Checked causes are rewrapped so the caller still sees an InvocationTargetException whose
        // cause has the same class. Example: an IOException cause becomes new IOException("Error
        // invoking remote method: " + name, cause), held inside a new InvocationTargetException.
        if (e instanceof InvocationTargetException) {
            cause = e.getCause();
            if (cause instanceof RuntimeException) {
                // Unchecked causes are rethrown as they are, without local stack information.
                runEx = (RuntimeException) cause;
                throw runEx;
            } else {
                cons = lookupExceptionConstructor(cause);
                if (cons == null) {
                    if (logger.isErrorEnabled()) {
                        logger.error("Unable to wrap remote error cause (" + cause.getClass().getName()
                                + ") due to missing chaining constructor.", new LocalException(errMsg));
                    }
                    // Without a chaining constructor, the original InvocationTargetException is
                    // rethrown unchanged.
                    ite = (InvocationTargetException) e;
                } else {
                    try {
                        wrapper = (Throwable) cons.newInstance(new Object[]{errMsg, cause});
                    } catch (Exception eee) {
                        if (logger.isErrorEnabled()) {
                            logger.error("Unable to wrap remote error cause (" + cause.getClass().getName()
                                    + ") due to failure to invoke chaining constructor.", new LocalException(errMsg,
                                    eee));
                        }
                        // If calling the constructor fails, the unwrapped cause is used instead.
                        wrapper = cause;
                    }

                    ite = new InvocationTargetException(wrapper);
                }

                throw ite;
            }
        } else if (e instanceof TransportException) {
            // Wrap TransportExceptions to provide local stack trace

            try {
                // A null constructor makes newInstance throw, so the catch below handles both a
                // missing constructor and a failed call.
                cons = lookupExceptionConstructor(e);
                wrapper = (TransportException) cons.newInstance(new Object[]{errMsg, e});
            } catch (Exception eee) {
                wrapper = new LocalException("Unhandled error wrapping TransportException. errMsg:"
                        + ObjectLibrary.buildCollapsedExceptionMessage(eee), e);
            }

            throw (TransportException) wrapper;
        } else {
            // Any other exception type is wrapped in LocalException with the original as its
            // cause.
            throw new LocalException("Unhandled Exception type", e);
        }
    }

    // PRIVATE
    private static Constructor lookupExceptionConstructor(Throwable t) {
        Object consObj;
        Class exClazz = t.getClass();
        String name = exClazz.getName();

        // The first read is unlocked; on a miss, the lookup repeats under the map's lock so that
        // only one thread reflects on and stores a given class.
        consObj = _exConstructors.get(name);
        if (consObj == null) {
            synchronized (_exConstructors) {
                consObj = _exConstructors.get(name);
                if (consObj == null) {
                    try {
                        consObj = exClazz.getConstructor(new Class[]{String.class, Throwable.class});
                    } catch (Exception eee) {
                        if (logger.isErrorEnabled()) {
                            logger.error("Unable to locate chaining constructor for: " + name, eee);
                        }
                        // Caching the sentinel prevents repeated reflection and repeated error
                        // logging for the same class.
                        consObj = NULL_CONSTRUCTOR;
                    }

                    _exConstructors.put(name, consObj);
                }
            }
        }

        Constructor cons;
        // Converts the sentinel back to null for callers.
        if (consObj == NULL_CONSTRUCTOR) {
            cons = null;
        } else {
            cons = (Constructor) consObj;
        }

        return cons;
    }
}
