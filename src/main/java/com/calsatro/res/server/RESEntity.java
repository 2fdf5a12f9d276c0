/*
 * Describes one stored entity of a category by its short ID, filename key and MD5, all of which
 * are serialized. It writes itself as 'id:md5' manifest lines and 'id:filenameKey:md5' metadata
 * lines, and parseFromMetaData reads the metadata form back. stepFilenameToAvoidCollision asks a
 * ServerCategory for the file behind the key and renames the key until no file exists there.
 */
package com.calsatro.res.server;

import com.calsatro.res.RESCommon;
import com.calsatro.util.CryptUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.StringTokenizer;

public final class RESEntity
	implements Serializable
{
	private static final long serialVersionUID = 2091433099788580543L;
	
	// permanent entity data
	private final String _category;
	
	private String _filenameKey;
	private short _id;
	private String _md5;
	
	// transient entity data
	private transient String _priorLocation = null;
	
	protected RESEntity( String category, String filenameKey, short id, String md5 )
	{
		_category = category;
		_filenameKey = filenameKey;
		_id = id;
		_md5 = md5;
	}
	
	/**
	 * Keeps the old key so that isMoved reports true until completeMove runs; the prior location
	 * is transient, so a deserialized entity never reports a move.
	 */
	public void move( String filenameKey )
	{
		_priorLocation = _filenameKey;
		_filenameKey = filenameKey;
	}
	
	public boolean isMoved()
	{
		return null != _priorLocation;
	}
	
	public String peekPriorLocation()
	{
		return _priorLocation;
	}
	
	public void completeMove()
	{
		_priorLocation = null;
	}
	
	public String toString()
	{
		return _category +"] "+ _id +" -> "+ _filenameKey;
	}
	
	public String getCategory()
	{
		return _category;
	}
	
	public String getFilenameKey()
	{
		return _filenameKey;
	}
	
	public short getID()
	{
		return _id;
	}
	
	public void setID( short id )
	{
		_id = id;
	}
	
	public String getMD5()
	{
		return _md5;
	}
	
	protected void setMD5( String md5 )
	{
		_md5 = md5;
	}
	
	protected void writeManifest( Writer manifestWriter )
		throws IOException
	{
		manifestWriter.write( String.valueOf( _id ) );
		manifestWriter.write( ':' );
		manifestWriter.write( _md5 );
		manifestWriter.write( RESCommon.NL );
	}
	
	protected void writeMetaData( Writer metaDataWriter )
		throws IOException
	{
		metaDataWriter.write( String.valueOf( _id ) );
		metaDataWriter.write( ':' );
		metaDataWriter.write( _filenameKey );
		metaDataWriter.write( ':' );
		metaDataWriter.write( _md5 );
		metaDataWriter.write( RESCommon.NL );
	}
	
	static RESEntity parseFromMetaData( String category, String metaData, boolean addCryptExtension ) throws IOException
	{
		// Fields are split on ':' and only the first three tokens are read; a missing token or an
		// ID that does not parse as a short ends in the IOException below.
		StringTokenizer tok = new StringTokenizer( metaData, String.valueOf( ':' ) );
		
		try
		{
			String idStr = tok.nextToken();
			String filename = tok.nextToken();
			String md5 = tok.nextToken();
			
			short id = Short.parseShort( idStr );
			
			// When requested, a filename that CryptUtil does not already report as encoded gets
			// the extension CryptUtil supplies appended.
			if( addCryptExtension )
				if( !CryptUtil.isEncoded( filename ) )
					filename += CryptUtil.addExtension();
			
			return new RESEntity( category, filename, id, md5 );
		}
		catch( Exception e )
		{
			throw new IOException( "Corrupted or invalid meta data. Category "+ category +", Meta Data Line: "+ metaData );
		}
	}
	
	protected File stepFilenameToAvoidCollision( ServerCategory cat )
	{
		File file = cat.entityFileForFilenameKey( _filenameKey );
		
		String noExt = null;
		String ext = null;
		String candidateKey = null;
		
		int counter = 0;
		// Example: if 'map.png' exists, the key is tried as 'map(1).png', then 'map(2).png', until
		// a free name is found; a key with no dot gets the counter at its end.
		while( file.exists() )
		{
			if( noExt == null )
			{
				int extF = _filenameKey.lastIndexOf( '.' );
				noExt = _filenameKey.substring( 0, ( extF == -1 ) ? _filenameKey.length() : extF );
				ext = ( extF == -1 ) ? "" : _filenameKey.substring( extF );
			}
			
			counter++;
			
			candidateKey = new StringBuilder( noExt.length() + ext.length() + 5 )
				.append( noExt ).append( '(' )
				.append( counter ).append( ')' )
				.append( ext )
				.toString();
			
			file = cat.entityFileForFilenameKey( candidateKey );
		}
		
		if( counter > 0 )
			_filenameKey = new String( candidateKey );
		
		return file;
	}
	
	/**
	 * Equality and hash use only the MD5, so entities with different IDs, categories or filename
	 * keys but the same MD5 compare equal.
	 */
	public boolean equals( Object o )
	{
		if( o instanceof RESEntity )
		{
			RESEntity r = (RESEntity) o;
			if( _md5.equals( r._md5 ) )
				return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		return _md5.hashCode();
	}
}
