/*
 * Provides the shared base for connections built either on a socket with Java object streams or on
 * an SIOConnection. Subclasses supply init, doReadObject and doWriteObject, and each constructor
 * calls init last, after its own fields are set. readObject, writeObject and close are
 * synchronized on the instance, so they never overlap on one connection, and every write is
 * bracketed by start and stop calls on the activity monitor that tracks this link.
 */
package com.calsatro.transport;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.transport.socketio.SIOConnection;
import com.calsatro.transport.activity.ActivityMonitor;
import com.calsatro.transport.activity.ActivityNotifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * An instance of this class represents a bi-directional link between two Nodes on the network.
 */
public abstract class ConnectionImpl implements Connection 
{
	public static final boolean READING = true;
	public static final boolean IDLE = false;

	protected Socket _socket;
    protected SIOConnection _socketIOConnection;
	protected ActivityMonitor _activityMonitor;
	protected ObjectInputStream _in;
	protected ObjectOutputStream _out;
	
	protected int _numberOfReads;
	protected int _numberOfWrites;
	
	protected int _numberOfReadsTries;
	protected int _numberOfWritesTries;
	
	protected ConnectionImpl(Socket sock, ActivityNotifier activityNotifier) throws IOException
	{
		_socket = sock;
		_activityMonitor = new ActivityMonitor(this, activityNotifier);
        _socketIOConnection = null;

		// The output stream is created first because the ObjectInputStream constructor blocks
		// until it reads the peer's stream header; if both ends opened input first, neither header
		// would ever be sent.
		_out = new ObjectOutputStream(_socket.getOutputStream());
		_in = new ObjectInputStream(_socket.getInputStream());		

		try
		{
			_numberOfReads = 0;
			_numberOfWrites = 0;
			
			_numberOfReads = 0;
			_numberOfWrites = 0;
		}
		catch(Exception e) // if an error occurs at this point it is almost certainly recoverable
		{
			LoggingManager.warn(this.getClass(), "An error occurred in the networking layer which is likely recoverable. "+e.getMessage());
		}
		
		// init runs inside the base constructor, before any subclass field initializers have run.
		init();
	}

    protected ConnectionImpl(SIOConnection socketIOConnection, ActivityNotifier activityNotifier) throws IOException
    {
        _socketIOConnection = socketIOConnection;
        _activityMonitor = new ActivityMonitor(this, activityNotifier);
        // The socket and object streams stay null here, and close skips its stream and socket
        // steps for such connections.
        _socket = null;
        _out = null;
        _in = null;

        try
        {
            _numberOfReads = 0;
            _numberOfWrites = 0;
        }
        catch(Exception e) // if an error occurs at this point it is almost certainly recoverable
        {
            LoggingManager.warn(this.getClass(), "An error occurred in the networking layer which is likely recoverable. "+e.getMessage());
        }

        init();
    }
	
	protected abstract void init() throws IOException;
	
	public ActivityMonitor getActivityMonitor()
	{
		return _activityMonitor;
	}
	
	public boolean isCurrentlyActive()
	{
		return _activityMonitor.isCurrentlyActive();		
	}
		
	public int getNumReads()
	{
		return _numberOfReads;
	}
	
	public int getNumWrites()
	{
		return _numberOfWrites;
	}

	protected Socket getSocket()
	{
		return _socket;
	}
	
	public int available() throws IOException
	{
        return _in.available();
	}
	
	public synchronized Object readObject() throws IOException, ClassNotFoundException
	{
        return doReadObject();
	}

    protected abstract Object doReadObject() throws IOException, ClassNotFoundException;

    public synchronized void writeObject(Serializable obj) throws IOException
	{
		try
		{
			_activityMonitor.startOutgoingActivity();

            // An IOException is rethrown to the caller, while other exceptions from the subclass
            // write are swallowed.
            try
			{
				doWriteObject(obj);
			}
			catch(IOException e)
			{
				throw e;
			}
			catch(Exception e)
			{
			}
			try
			{
				// reset clears the object stream's table of objects already written, so later
				// writes send fresh copies instead of back-references and the table does not keep
				// growing; any failure here is ignored.
				_out.reset();
			}
			catch(Exception e)
			{
			}
		}
		finally
		{
			// Runs even when the write throws, keeping the start and stop calls on the monitor
			// paired.
			_activityMonitor.stopOutgoingActivity();
		}
	}

    protected abstract void doWriteObject(Serializable obj) throws IOException;

    public boolean isClosed()
	{
		return _socket.isClosed();
	}

	public synchronized void close()
	{
		// Each close step has its own try, so one failure never skips the remaining ones.
		try
		{
			_activityMonitor.close();
		}
		catch(Exception e) {}
		
		if(_socket != null)
		{
			try
			{
				_in.close();
			}
			catch(Exception e) {}
				
			try
			{
				_out.close();
			}
			catch(Exception e) {}
					
			try
			{
				_socket.shutdownInput();
			}
			catch(Exception e) {}
			
			try
			{
				_socket.shutdownOutput();
			}
			catch(Exception e) {}

		
			try
			{
				_socket.close();
			}
			catch(Exception e) {}
		}
	}
}
