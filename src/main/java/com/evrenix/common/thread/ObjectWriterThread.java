package com.evrenix.common.thread;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes an object to an {@link ObjectOutputStream} on its own thread and closes the stream afterwards.
 * <p> Any {@link IOException} from the write is kept and available from {@link #getErr()}.
 *
 */
public final class ObjectWriterThread extends SafeThread {

    private final ObjectOutputStream _oos;

    private final Serializable _objectToWrite;

    /**
     * Volatile so a thread calling getErr sees the value set by the writer thread.
     */
    private volatile IOException _ioe = null;

    /**
     * Keeps the references provided for the write operation.
     * @param objectToWrite    the object to serialize
     */
    public ObjectWriterThread(String threadName, ObjectOutputStream oos, Serializable objectToWrite) {
        super(threadName);

        _oos = oos;
        _objectToWrite = objectToWrite;
    }

    /**
     * @return Any exception that occured, otherwise null.
     */
    public final IOException getErr() {
        // Still null while the write is running; check after join.
        return _ioe;
    }

    @Override
    protected final void safeRun() {
        try {
            _oos.writeObject(_objectToWrite);
        } catch(IOException ioe) {
            this._ioe = ioe;
        } finally {
            try {
                _oos.close();
            } catch (IOException e) {
                if (this._ioe == null) {
                    this._ioe = e;
                }
            } catch (Exception e) { /*Ignore*/ }
        }
    }
}
