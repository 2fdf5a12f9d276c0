/*
 * Edits a zip archive by writing a new copy into a temporary file and replacing the original only
 * when close runs with changes made. The constructor indexes the existing entries in _entries.
 * outputStreamFor writes a new entry into the staging ZipOutputStream and keeps the mutex held
 * until the returned stream is closed; inputStreamFor does the same for reading. close copies
 * every source entry that was not removed or replaced into the staging archive, then renames the
 * temp file over the source, while revert discards it.
 */
package com.calsatro.common.util;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zipper
{
	/**
	 * Passed as the constructor's compress argument; it sets the method for entries that do not
	 * inherit one from an entry they replace.
	 */
	public static final boolean COMPRESSED = true;
	public static final boolean UNCOMPRESSED = false;
	
	/**
	 * Passed as appending to outputStreamFor; true copies the old entry's bytes into the new
	 * stream before the caller writes.
	 */
	public static final boolean APPEND = true;
	public static final boolean OVERWRITE = false;
	
	private final static int COMPRESSION_LEVEL = Deflater.BEST_COMPRESSION;
	
	/**
	 * Also the target that the staging file is renamed to in close when anything changed.
	 */
	private File _sourceFile = null; // the source file before changes are applied
	/**
	 * Its temp file is only created on the first write or flush, so an archive closed without
	 * changes leaves no file behind.
	 */
	private DelayedOutputStream _destDelayedOutputStream = null; // temp file until changes are applied
	/**
	 * Null when the file is missing or is not a zip; close and revert then skip it, and there is
	 * nothing to copy.
	 */
	private ZipFile _sourceZipFile = null;
	private ZipOutputStream _destZipOutputStream = null;
	
	/**
	 * Default method for new entries; an entry that replaces an existing one keeps the method of
	 * the entry it replaces.
	 */
	private int _compression = ZipOutputStream.DEFLATED;
	private boolean _closed = false;
	/**
	 * Set by removeFile and outputStreamFor; in close it decides whether the staging archive
	 * replaces the source or is thrown away.
	 */
	private boolean _modified = false;
	
	/**
	 * Guards every public method; stream-returning methods leave it held until the returned stream
	 * is closed.
	 */
	private SimpleMutex _lock = new SimpleMutex();
	
	@SuppressWarnings("unchecked")
	private Map _entries = new HashMap(); //<ArchiveFilePath,ZipEntry>
	@SuppressWarnings("unchecked")
	private Map _written = new HashMap(); //<ArchiveFilePath,ZipEntry> entries written since opening
	
	private static Object _idLock = new Object();
	private static int _idPool = 0;
	
	/**
	 * One counter is shared by all instances, and the static lock keeps two threads from receiving
	 * the same number.
	 */
	private static int generateNewID()
	{
		synchronized ( _idLock )
		{
			return _idPool++;
		}
	}
	
	public Zipper( File archiveFile, boolean compress ) throws IOException
	{
		_sourceFile = archiveFile;
		try { _sourceZipFile = new ZipFile( _sourceFile ); 
			for ( Enumeration e = _sourceZipFile.entries() ; e.hasMoreElements() ; )
			{
				ZipEntry current = (ZipEntry)e.nextElement();
				_entries.put( current.getName(), current );
			}
		} catch ( Exception e ) { _sourceZipFile = null;
			// Opening fails only when the file exists and FileLibrary judges it zipped; otherwise
			// the archive starts with an empty entry map.
			if ( _sourceFile.isFile() && FileLibrary.isFileZipped( _sourceFile ) )
			{
				IOException ioe = new IOException( "Could not open archive: " + e.getMessage() );
				ioe.initCause( e );
				throw ioe;
			}
		}
		// a missing or empty file, or one that is no zip (e.g. plain XML), is treated as a new, empty archive

		_destDelayedOutputStream = new DelayedOutputStream( _sourceFile.getName(), ".tmp" );
		_destZipOutputStream = new ZipOutputStream( new FastBufferedOutputStream( _destDelayedOutputStream ) );
		_destZipOutputStream.setLevel( COMPRESSION_LEVEL );
		
		// The field keeps the default for new entries; ArchiveOutputStream sets the stream method
		// again for each entry.
		_compression = ( compress ? ZipOutputStream.DEFLATED : ZipOutputStream.STORED );
		_destZipOutputStream.setMethod( compress ? ZipOutputStream.DEFLATED : ZipOutputStream.STORED );	
	}
	
	public Zipper( File archiveFile ) throws IOException
	{
		this( archiveFile, true );
	}
	
	/**
	 * Checks both maps, because a path written in this session is taken out of _entries and lives
	 * only in _written.
	 */
	public boolean entryExists( String archiveFilePath ) throws ZipException
	{
		try {
			_lock.acquire();
			
			ZipEntry entry = (ZipEntry)_entries.get( archiveFilePath );
			return ( entry != null || _written.containsKey( archiveFilePath ) );
			
		} catch ( InterruptedException ie ) { throw new ZipException( ie.getMessage() ); } finally { _lock.release(); }
	}

	/**
	 * Merges pending source paths with paths written in this session. _entries only shrinks after
	 * construction, so a path never sits in both maps and the list has no duplicates.
	 */
	public String [] getCurrentEntries() throws ZipException
	{
		try {
			_lock.acquire();
			
			//<String archiveFilePath>, directory entries excluded
			ArrayList entryKeys = new ArrayList( _entries.size() );
			
			ArrayList allKeys = new ArrayList( _entries.keySet() );
			allKeys.addAll( _written.keySet() );
			Iterator iter = allKeys.iterator();
			while( iter.hasNext() )
			{
				String key = (String)iter.next();
				if( !key.endsWith( "/" ) )
					entryKeys.add( key );
			}
			
			return (String [])entryKeys.toArray( new String[0] );
			
		} catch ( InterruptedException ie ) { throw new ZipException( ie.getMessage() ); } finally { _lock.release(); }			
	}
		
	/**
	 * Looks in the source entries first, then in the written ones; a written STORED entry only
	 * gets its size and CRC once its stream is closed.
	 */
	public ZipEntry getZipEntry( String archiveFilePath ) throws ZipException
	{
		try {
			_lock.acquire();
			
			ZipEntry entry = (ZipEntry)_entries.get( archiveFilePath );
			if ( entry == null ) entry = (ZipEntry)_written.get( archiveFilePath );
			if ( entry == null ) throw new ZipException( "Archive does not contain specified File Path: " + archiveFilePath );
			return entry;
			
		} catch ( InterruptedException ie ) { throw new ZipException( ie.getMessage() ); } finally { _lock.release(); }
	}
	
	/**
	 * Drops references after close or revert so the instance no longer reaches the files; _written
	 * is not cleared.
	 */
	private final void clean()
	{
		_entries = null;
		_sourceZipFile = null;
		_destZipOutputStream = null;
		_sourceFile = null;
		_destDelayedOutputStream = null;
	}
	
	/** 
	 * <b>Synchronized</b><br>
	 * @return True if the archiveFilePath was found in the archive and deleted
	 */
	public boolean removeFile( String archiveFilePath ) throws IOException
	{
		// Only takes the path out of the pending copy list, so close leaves it out of the new
		// archive. A path that exists only in _written returns false.
		try {
			_lock.acquire();
			if( _closed ) throw new RuntimeException( "Tried to modify a closed Archive" );
			
			boolean found = _entries.remove( archiveFilePath ) != null;
			if ( found ) _modified = true;
			return found;
			
		} catch ( InterruptedException ie ) { throw new ZipException( ie.getMessage() ); } finally 
		{ _lock.release(); }
	}
	
	/** <b>Synchronized</b> */
	public OutputStream outputStreamFor( String archiveFilePath, boolean appending ) throws ZipException, IOException
	{
		// On success the lock stays held and is released by ArchiveOutputStream.close through
		// writeAccomplished, so the caller must close the stream on the same thread, and other
		// threads block until then.
		try {
			
			_lock.acquire();
			if( _closed ) 
			{
				// The RuntimeException is not caught below, so the lock is released here.
				_lock.release(); // release lock here since we're not going to return
				throw new RuntimeException( "Tried to modify a closed Archive" );
			}
				
			_modified = true;
			
			// Removing the path keeps close from copying the old version after the new one.
			ZipEntry found = (ZipEntry)_entries.remove( archiveFilePath );
			final ZipEntry entry = new ZipEntry( archiveFilePath );
			// Example: replacing a STORED entry in a compressed archive gives a STORED entry.
			entry.setMethod( found != null ? found.getMethod() : _compression );
			entry.setComment( entry.getMethod() == ZipEntry.DEFLATED ? "compressed" : "uncompressed" );
			
			// For DEFLATED this already calls putNextEntry on the shared staging stream, so only
			// one entry can be open at a time, which the held lock keeps across threads.
			OutputStream out = new ArchiveOutputStream( entry );
			// Kept apart from _entries, which close() copies from the source, so that queries see
			// the new entry.
			_written.put( archiveFilePath, entry );
			// we should have the lock if no exception was thrown
			if ( found != null && appending ) copyEntryToStream( entry, out );

			return out; // RELEASE (after writing)
			
		} catch ( IOException e ) { // may still be locked on failure
			_lock.release();
			throw e;
		} catch ( InterruptedException ie ) { 
			throw new ZipException( ie.getMessage() ); 
		}
		
	}
	
	/**
	 * <b>Synchronized</b>
	 */
	public OutputStream outputStreamFor( String archiveFilePath ) throws IOException
	{
		return outputStreamFor(archiveFilePath, false);
	}
	
	/**
	 * Reads from the source archive, so it only works while _sourceZipFile is open, which is
	 * before close finishes.
	 */
	private void copyEntryToStream( ZipEntry entry, OutputStream out ) throws IOException
	{
		InputStream in = _sourceZipFile.getInputStream( entry );
		try { ObjectLibrary.pipeStreams(in, out, 4096, false); } 
		finally { if (in != null) in.close(); }
	}
	
	/**
	 * Balances the acquire that outputStreamFor left held.
	 */
	private void writeAccomplished()
	{
		_lock.release();
	}
	
	/** 
	 *  <b>Synchronized</b>
	 *  
	 *  @param archiveFilePath the File Path within the archive - note: wildcards and regular expressions are not supported
	 *  @throws ZipException If the specified archiveFilePath within the archive was not found
	 */
	public InputStream inputStreamFor( String archiveFilePath ) throws ZipException, IOException
	{
		// Returns a stream over a source entry and keeps the lock until that stream is closed,
		// through readAccomplished. Only paths in _entries are looked up.
		try {
			
			_lock.acquire();
			if( _closed ) 
			{
				_lock.release(); // release here since we're not going to return 
				throw new RuntimeException( "Tried to modify a closed Archive" );
			}
			
			ZipEntry current = (ZipEntry)_entries.get( archiveFilePath );
			// ZipException is an IOException, so the catch below releases the lock.
			if ( current == null ) throw new ZipException( archiveFilePath + " does not exist" ); // RELEASE
			
			InputStream in = _sourceZipFile.getInputStream( current );

			return new ArchiveInputStream( in ); // RELEASE (after reading)
			
		} catch ( IOException e ) { // can still be locked on failure
			_lock.release();
			throw e;
		} catch ( InterruptedException ie ) { 
			throw new ZipException( ie.getMessage() ); 
		}
	}
	
	/**
	 * Balances the acquire that inputStreamFor left held.
	 */
	private void readAccomplished()
	{
		_lock.release();
	}
	
	/**
	 * Order matters. Remaining entries are copied before the source is closed because the copy
	 * reads from it, and the zip stream is closed, flushing its buffer and writing the directory,
	 * before the rename. Without changes, nothing was written, so the delayed stream is closed
	 * directly and no temp file exists.
	 */
	public void close() throws ZipException, IOException
	{
		try { 
			_lock.acquire();
			
			if (!_closed) { // closing more than once has no further effect
			
				if ( _sourceZipFile != null ) 
				{
					if ( _modified ) copyRemainingFilesFromSourceToDestination();	
					_sourceZipFile.close();
				}
				if ( _modified )
				{
					_destZipOutputStream.close();
					_destDelayedOutputStream.renameTemporaryTo( _sourceFile );
				}
				else
				{
					_destDelayedOutputStream.close();
					_destDelayedOutputStream.deleteTemporaryFile();
				}
			}
			_closed = true;
			clean();
			
		} catch ( IOException e ) {
			
			// On failure the staging file is discarded and the instance marked closed before the
			// exception is rethrown.
			_destDelayedOutputStream.close();
			_destDelayedOutputStream.deleteTemporaryFile();
			_closed = true;
			clean();
			
			throw e;
		}
		catch ( InterruptedException ie ) { throw new ZipException( ie.getMessage() ); }
		finally { _lock.release(); }
	}
	
	/**
	 * Removes each entry as it is copied, so _entries ends empty.
	 */
	private void copyRemainingFilesFromSourceToDestination() throws IOException
	{
		for ( Iterator iter = _entries.values().iterator() ; iter.hasNext() ; )
		{
			ZipEntry current = (ZipEntry)iter.next();
			iter.remove();
			
			ZipEntry entry = new ZipEntry( current.getName() );
			entry.setMethod( current.getMethod() );
			// ZipOutputStream needs the size and CRC of a STORED entry before its data, so both
			// are copied from the source entry.
			entry.setSize( current.getSize() );
			entry.setCrc( current.getCrc() );
			entry.setComment( current.getComment() );
			_destZipOutputStream.putNextEntry( entry );
			copyEntryToStream( entry, _destZipOutputStream );
		}
	}
	
	/**
	 * Throws away the staging data without touching the source file. A modified archive closes the
	 * zip stream so its temp file is released before deletion.
	 */
	public void revert () throws ZipException, IOException
	{
		try {
			_lock.acquire();
			if (_closed) return;
			
			if (_sourceZipFile != null) _sourceZipFile.close();
			
			if (_modified) _destZipOutputStream.close();
			else _destDelayedOutputStream.close();
	
			_destDelayedOutputStream.deleteTemporaryFile();
			
			_closed = true;
			clean();
		} catch (InterruptedException ie) { throw new ZipException(ie.getMessage()); }
		finally { _lock.release(); }
	}
	
	/**
	 * Opens its file only on the first write or flush; in temporary mode it creates a temp file
	 * with root as the name prefix.
	 */
	private class DelayedOutputStream extends OutputStream
	{
		private final boolean _append = false; // unsupported as of yet
		
		private String _fileName = null;
		private String _extension = null;
		
		private boolean _temporary = false;
		private File _file = null;
		
		private boolean _closed = false;
		
		private FileOutputStream _out = null; // governs opening and closing of file object
		
		private DelayedOutputStream( String root, String extension )
		{
			_temporary = true;
			_fileName = root;
			_extension = extension;
		}
		
		/**@see java.io.OutputStream#flush() */
		public void flush() throws IOException 
		{
			openFile();
			_out.flush();
		}
		/**@see java.io.OutputStream#close() */
		public void close() throws IOException
		{
			// A second close has no effect. In temporary mode _file is kept so the file can still
			// be renamed or deleted.
			if ( !_closed )
			{
				_closed = true;
				if ( _out != null )
					_out.close();
				
				_fileName = null;
				_extension = null;
				_out = null;
				if (!_temporary) _file = null;
			}
		}
		/**@see java.io.OutputStream#write(int) */
		public void write(int b) throws IOException 
		{
			openFile();
			_out.write( b );
		}
		/**@see java.io.OutputStream#write(byte[], int, int) */
		public void write(byte[] bytes, int offset, int length) throws IOException 
		{
			openFile();
			_out.write( bytes, offset, length );
		}
		/**@see java.io.OutputStream#write(byte[]) */
		public void write(byte[] bytes) throws IOException 
		{
			openFile();
			_out.write( bytes, 0, bytes.length );
		}
		
		public File getTemporaryFile() throws IOException
		{
			if (_temporary) return _file;
			return null;
		}
		
		/**
		 * Returns true only when a temp file was created and deleted; false if the stream was
		 * never opened or deletion failed.
		 */
		public boolean deleteTemporaryFile() 
		{
			if (!_closed) throw new IllegalStateException("Stream must be closed before underlying File can be deleted");
			boolean exists = (_temporary && _file != null);
			if (exists)
			{
				try { FileLibrary.deleteOrThrow( _file );  } 
				catch ( IOException ex ) { return false; }
			}
			return exists;
		}
		
		/**
		 * If the stream was never opened, nothing is renamed and the source stays as it was.
		 */
		public void renameTemporaryTo( File newFile ) throws IOException
		{
			if (!_closed) throw new IllegalStateException("Stream must be closed before underlying File can be renamed");
			boolean exists = (_temporary && _file != null);
			if (exists)
				FileLibrary.renameOrThrow( _file, newFile );
		}
		
		private void openFile() throws IOException
		{
			if (_closed) throw new IOException("Tried to access closed DelayedOutputStream");
			if ( _out == null )
			{
				if (_temporary)
				{
					String tmpPrefix = _fileName;
					// Example: root "ab" becomes prefix "padab", because File.createTempFile
					// rejects prefixes shorter than three characters.
					if (tmpPrefix.length() < 3) tmpPrefix = "pad" + tmpPrefix;
					_file = File.createTempFile( tmpPrefix, _extension );
					// Clearing _fileName makes the next branch open _file instead of a path named
					// after root.
					_fileName = null;
					_extension = null;
				}
				if ( _fileName != null ) _out = new FileOutputStream( _fileName, _append );
				else if ( _file != null ) _out = new FileOutputStream( _file );
			}
		}
	}
	
	/**
	 * Holds up to size bytes in memory and records whether it ever had to spill to its target, so
	 * a small STORED entry can skip the temp file.
	 */
	private class FastBufferedOutputStream extends FilterOutputStream
	{
		private final int _size;
		
		private byte[] _buffer;
		private int _current = 0;
		/**
		 * True once a full buffer was written out; after that the data is split between disk and
		 * memory.
		 */
		private boolean _flushed = false;
		private int _bytesWritten = 0;
		
		private FastBufferedOutputStream( OutputStream out )
		{
			this( out, 4096 );
		}
		
		private FastBufferedOutputStream( OutputStream out, int size )
		{
			super( out );
			_size = size;
			_buffer = new byte[size];
		}
		
		/**@see java.io.OutputStream#close() */
		public void close() throws IOException
		{
			flush();
			_buffer = null;
			_current = 0;
			super.close();
		}
		
		/**@see java.io.OutputStream#flush() */
		public void flush() throws IOException 
		{
			if ( _current > 0 )
			{
				out.write( _buffer, 0, _current );
				out.flush();
				_current = 0;
				_flushed = true;
			}
		}
		
		/**@see java.io.OutputStream#write(int) */
		public void write(int b) throws IOException 
		{
			// Flushes only when the buffer is full. With size 4096, the 4097th byte triggers a
			// flush of 4096 bytes first.
			if ( _current >= _buffer.length ) flush();
			_buffer[_current++] = (byte)b;
			_bytesWritten++;
		}

		/**@see java.io.OutputStream#write(byte[], int, int) */
		public void write(byte[] bytes, int offset, int length) throws IOException 
		{
			while ( --length >= 0 ) write( bytes[offset++] );
		}
		
		/**
		 * Counts every byte passed to write; used as the size of a STORED entry.
		 */
		public int getBytesWritten() { return _bytesWritten; }
		
		/**
		 * If it never spilled, all data is still in the buffer, so it goes straight to destination
		 * and true is returned. Otherwise close pushes the rest to the underlying file, and false
		 * tells the caller to copy that file.
		 */
		public boolean exportBufferAndClose( OutputStream destination ) throws IOException
		{
			if ( !_flushed ) { destination.write( _buffer, 0, _current ); _current = 0; } 
			close();
			return !_flushed; 
		}
	}
	
	/**
	 * Forwards every call. Its close releases the lock taken by inputStreamFor, so it must be
	 * closed once, on the reading thread.
	 */
	private class ArchiveInputStream extends InputStream
	{
		private final InputStream _wrapped;
		public ArchiveInputStream( InputStream wrapped )
		{
			_wrapped = wrapped;
		}
	    public int available() throws IOException { return _wrapped.available(); }
	    public void reset() throws IOException { _wrapped.reset(); }
	    public long skip(long n) throws IOException { return _wrapped.skip(n); }
	    public int read() throws IOException { return _wrapped.read(); }
	    public int read(byte[] b) throws IOException { return _wrapped.read(b); }
	    public void mark(int limit) { _wrapped.mark(limit); }
		public boolean markSupported() { return _wrapped.markSupported(); }
		public int read(byte[] b, int o, int l) throws IOException { return _wrapped.read(b, o, l); }
		public void close() throws IOException { _wrapped.close(); readAccomplished(); }
	}
	
	/**
	 * DEFLATED data goes straight into the staging zip stream. A STORED entry needs its size and
	 * CRC before putNextEntry, so its bytes are staged and the entry header is written on close.
	 */
	private class ArchiveOutputStream extends OutputStream
	{
		private final ZipEntry _entry;
		private final CRC32 _crc = new CRC32();
		
		private OutputStream _out;
		private DelayedOutputStream _stream;
		
		public ArchiveOutputStream( ZipEntry entry ) throws IOException
		{
			_entry = entry;
			
			// Makes the entry's method the default on the staging stream.
			_destZipOutputStream.setMethod( entry.getMethod() );
			
 			if ( entry.getMethod() == ZipEntry.DEFLATED ) // stream directly to compressed buffer
 			{
 				_destZipOutputStream.putNextEntry( entry );
 				_out = _destZipOutputStream; 
 			}
 			else // stream to disk until closed
 			{
 				// A second temp file, separate from the staging archive.
 				_stream = new DelayedOutputStream( "TempArchive", ".tmp" );
 				_out = new FastBufferedOutputStream( _stream );
 			}
		}

		/**@see java.io.OutputStream#flush() */
		public void flush() 
		{
			// intentionally a no-op
		}

		/**@see java.io.OutputStream#write(int) */
		public void write(int b) throws IOException 
		{
			// Only write(int) is overridden, so OutputStream's array writes arrive here byte by
			// byte and the CRC covers every byte.
			_crc.update( b );
			_out.write(b);
		}

		/**@see java.io.OutputStream#close() */
		public void close() throws IOException
		{
			if ( _entry.getMethod() != ZipEntry.DEFLATED ) // we will have delayed writing the data
			{
				FastBufferedOutputStream fastBufferStream = (FastBufferedOutputStream)_out;
	
				// Size and CRC are set before putNextEntry, as a STORED entry requires.
				_entry.setCrc( _crc.getValue() );
				_entry.setSize( fastBufferStream.getBytesWritten() );
				
				_destZipOutputStream.putNextEntry( _entry );
 				
 				if ( !fastBufferStream.exportBufferAndClose( _destZipOutputStream ) )
 				{
 					// transfer the data into the zipOutputStream from the temp file
 					InputStream in = null;
 					try { in = new FileInputStream( _stream.getTemporaryFile() );
		 					ObjectLibrary.pipeStreams(in, _destZipOutputStream, 4096, false); } 
		 				finally { if (in != null) in.close(); }
		 			// delete the temp file
		 			_stream.deleteTemporaryFile();
 				}
			}
			// For a DEFLATED entry, closeEntry fills in the size and CRC itself.
			_destZipOutputStream.closeEntry();
			writeAccomplished();
		}
	}
	
	/**
	 * Reentrant lock: the owning thread may acquire it again and must release it as many times.
	 */
	private class SimpleMutex
	{
		private Thread _owner = null;
		private int _lockCount = 0;
		private final int _id = generateNewID();
		
		private synchronized void acquire() throws InterruptedException
		{
			// Waits on this mutex's monitor; release's notify wakes one waiter, which tries again.
			while (!acquireWithoutBlocking())
				wait(Long.MAX_VALUE);
		}
		// allows for non-blocking
		private synchronized boolean acquireWithoutBlocking()
		{
			if (_owner == null)
			{
				_owner = Thread.currentThread();
				_lockCount = 1;
				return true;
			}
			else if (_owner == Thread.currentThread()) 
			{ _lockCount++; return true; }
			else // has an owner and owner is not current thread
				return false;
		}
		
		public synchronized void release()
		{
			// Because of this check, a stream returned by inputStreamFor or outputStreamFor must
			// be closed on the thread that opened it.
			if (_owner != Thread.currentThread())
				throw new RuntimeException("Thread calling release() does not own Mutex");
			_lockCount--;
			// Example: after two acquires, the first release leaves the count at 1 with the owner
			// kept, and the second frees the lock.
			if (_lockCount <= 0) {
				_owner = null;
				notify();
			}
		}
	}
}
