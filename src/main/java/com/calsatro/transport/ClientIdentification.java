/*
 * Carries a client identifier in zipped, checksummed form together with a request number and an
 * optional host UUID. It travels either through Java serialization, which keeps only the request
 * number and the checksummed data, or through encode and decode on a StateByteBuffer, which also
 * carry the host UUID. getClientID unzips the identifier back into its original object.
 */
package com.calsatro.transport;

import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.util.ChecksummedData;

import java.io.IOException;
import java.io.Serializable;

public class ClientIdentification implements Serializable
{
	private static final long serialVersionUID = 8997937452379665665L;
	
	private short _reqNum;
	private ChecksummedData _clientIDZipped;

    private transient byte[] _clientIDZippedData;

    /**
     * Optional UUID identifying the host of this client.
     */
    private transient String _hostUuid;

	/* ******** CONSTRUCTORS ********** */
		
	public ClientIdentification()
	{
		// reserved for deserialization reading
	}
			
	public ClientIdentification(Serializable clientID) throws IOException
	{
		try 
		{
			// An IOException from zipping passes through unchanged; any other exception becomes an
			// IOException naming the client ID.
			_clientIDZipped = ObjectLibrary.generateZippedObject(clientID);
            _clientIDZippedData = _clientIDZipped.getData();
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
		catch(Exception e)
		{
			// this should never happen
			throw new IOException("Unable to zip clientID: "+clientID.toString()+", msg: "+e.getMessage());
		}
	}
	
	/* ******** METHODS ********** */

	public Serializable getClientID() throws Exception 
	{
		return ObjectLibrary.decodeZippedObject(_clientIDZipped);
	}
	
	public String toString()
	{
		return "";
	}

	public short getRequestNumber()
	{
		return _reqNum;
	}
	
	public void setRequestNumber(short reqNum)
	{
		_reqNum = reqNum;
	}

    public String getHostUuid()
    {
        return _hostUuid;
    }

    public void setHostUuid(String _hostUuid)
    {
        this._hostUuid = _hostUuid;
    }

    public void encode(StateByteBuffer buffer)
    {
        // The field order here must match decode: request number, raw zipped bytes, then host
        // UUID.
        buffer.writeShort(_reqNum);
        buffer.writeByteArray(_clientIDZippedData);
        buffer.writeString(_hostUuid);
    }

    public void decode(StateByteBuffer buffer)
    {
        _reqNum = buffer.readShort();
        _clientIDZippedData = buffer.readByteArray();
        // The checksummed wrapper is rebuilt from the raw bytes so getClientID works after
        // decoding.
        _clientIDZipped = new ChecksummedData(_clientIDZippedData);
        _hostUuid = buffer.readString();
    }

    public int getStateSize()
    {
        return -1;
    }

    public int getSerializableId()
    {
        return 5;
    }
}
