/*
 * Client end of a server connection, over a plain socket or a socket.io connection. Writes frame
 * every message with one leading byte: 1 before a serialized object, or a bare ping or logoff
 * code. Reads skip that byte and deserialize the object. Each write records its time, which
 * ClientMonitor.keepAlive and ClientTransmitter.sendPing use to decide whether a heartbeat is due.
 * With a socket.io connection the write methods return without sending anything.
 */
package com.calsatro.transport.client;

import com.calsatro.d20.common.transport.socketio.SIOConnection;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.ConnectionImpl;
import com.calsatro.transport.activity.ActivityNotifier;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

public final class ConnectionToServer extends ConnectionImpl {
    /**
     * Volatile because it is written by the sending thread and read by the monitor thread.
     */
    private volatile long _lastOutgoingTimestamp;

    /**
     * Constructs and initializes the Connection
     * @param sock The socket connected to the server.
     * @throws IOException If I/O errors occur in setting up the streams
     */
    protected ConnectionToServer(Socket sock, ActivityNotifier activityNotifier) throws IOException {
        super(sock, activityNotifier);
    }

    protected ConnectionToServer(SIOConnection sioConn, ActivityNotifier activityNotifier) throws IOException {
        super(sioConn, activityNotifier);
    }

        /**
         * For a plain socket, reads time out after 20000 ms, and small writes such as the one-byte
         * ping are sent without Nagle delay. Setting the timestamp here means the first heartbeat
         * is due one interval after the connection opens, not at once.
         */
        @Override
    protected void init() throws IOException {
        if (_socket != null) {
            _socket.setSoTimeout(20000);
            _socket.setTcpNoDelay(true);
        }
        this._lastOutgoingTimestamp = System.currentTimeMillis();
    }

    protected long getlastOutgoingTimestamp() {
        return this._lastOutgoingTimestamp;
    }

        /**
         * The activity monitor is stopped in finally, so incoming activity is ended even when the
         * read fails.
         */
        @Override
    protected Object doReadObject() throws IOException, ClassNotFoundException {
        try {
            _activityMonitor.startIncomingActivity();
            /* Object type */_in.readByte();
            Object obj = _in.readObject();
            this._numberOfReads++;
            return obj;
        } finally {
            _activityMonitor.stopIncomingActivity();
        }
    }

        @Override
    protected void doWriteObject(Serializable obj) throws IOException {

        // if we are socketIO, then
        if (_socketIOConnection != null) {
            // we cant use regular sockets, just return
            return;
        }
        // object marker
        _out.writeByte(1);
        _out.writeObject(obj);
        _out.flush();
        this._numberOfWrites++;
        this._lastOutgoingTimestamp = System.currentTimeMillis();
    }

    /**
     * Synchronized on the connection like ping, so these two markers never interleave with each
     * other.
     */
    protected synchronized void logoff() throws IOException {
        // if we are socketIO, then
        if (_socketIOConnection != null) {
            // we cant use regular sockets, just return
            return;
        }
        // logoff marker
        _out.writeByte(CommonProperties.LOGOFF_CODE);
        _out.flush();
        this._numberOfWrites++;
        this._lastOutgoingTimestamp = System.currentTimeMillis();
    }

    protected synchronized void ping() throws IOException {
        // if we are socketIO, then
        if (_socketIOConnection != null) {
            // we cant use regular sockets, just return
            return;
        }
        // ping marker
        _out.writeByte(CommonProperties.PING_CODE);
        _out.flush();
        this._numberOfWrites++;
        this._lastOutgoingTimestamp = System.currentTimeMillis();
    }
}
