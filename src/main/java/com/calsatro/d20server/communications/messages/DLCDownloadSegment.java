/*
 * Describes one byte range of a download by its ID, MD5, start position and length. It builds the
 * HTTP Range header needed to fetch that range, optionally resuming partway through.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.common.util.net.HTTPHeader;

import java.io.Serializable;

public class DLCDownloadSegment implements Serializable {
	private int _id;
	private String _segmentMD5;
	private long _startPosition;
	private long _length;
	
	public DLCDownloadSegment(int id, String segmentMD5, long startPosition, long length) {
		this._id=id;
		this._segmentMD5=segmentMD5;
		this._startPosition=startPosition;
		this._length=length;
	}

	public int getID() {
		return this._id;
	}
	
	public long getLength() {
		return this._length;
	}
	
	/**
	 * File name for this segment, built from the segment ID.
	 */
	public String getSegmentFilename() {
		// For example, ID 3 gives "3.seg".
		return this._id+".seg";
	}

	public boolean matchesLengthAndMD5(long len, String md5) {
		return this._length == len && this.matchesSegmentMD5(md5);
	}
	
	public boolean matchesSegmentMD5(String md5){
		return this._segmentMD5.equals(md5);
	}

	public HTTPHeader getRangeHeader() {
		return getRangeHeader(0);
	}
	
	public HTTPHeader getRangeHeader(long skipFirstBytes) {
		long start=this._startPosition + skipFirstBytes;
		// The stop position is inclusive in an HTTP range. For example, start 1000, length 500 and
		// skip 100 give "bytes=1100-1499".
		long stop=this._startPosition+_length-1;
		String rangeVal="bytes="+start+"-"+stop;
		return new HTTPHeader("Range",rangeVal);
	}
	
	
}
