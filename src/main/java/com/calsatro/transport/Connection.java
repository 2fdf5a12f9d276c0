/*
 * Defines a two-way message link: whole objects are written and read, read and write counts and an
 * activity monitor are exposed, and the link can be closed.
 */
package com.calsatro.transport;

import com.calsatro.transport.activity.ActivityMonitor;

import java.io.IOException;
import java.io.Serializable;

public interface Connection
{	
	public ActivityMonitor getActivityMonitor();
	
	public boolean isCurrentlyActive();
	
	public int getNumReads();
	
	public int getNumWrites();
	
	public int available() throws IOException;
	
	public Object readObject() throws IOException, ClassNotFoundException;
	
	public void writeObject(Serializable obj) throws IOException;
	
	boolean isClosed();

	public void close();
}
