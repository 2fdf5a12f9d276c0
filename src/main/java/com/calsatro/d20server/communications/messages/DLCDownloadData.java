/*
 * Describes a product download: a product ID, a URL, the whole file's MD5 and the ordered segments
 * the file is split into. Each segment is a DLCDownloadSegment.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;
import java.util.ArrayList;

public class DLCDownloadData implements Serializable {
	private int _productID;
	private String _url;
	private String _fullFileMD5;
	private ArrayList<DLCDownloadSegment> _segments;
	
	public DLCDownloadData(int productID, String fullFileMD5, String url, ArrayList<DLCDownloadSegment> segments){
		this._productID=productID;
		this._fullFileMD5=fullFileMD5;
		this._url=url;
		this._segments=segments;
	}

	public int getProductID() {
		return _productID;
	}

	public ArrayList<DLCDownloadSegment> getSegments() {
		return _segments;
	}
	
	public String getURL(){
		return this._url;
	}

	public int getNumSegments() {
		// Throws if the segment list was passed in as null.
		return this._segments.size();
	}

	public boolean matchesMD5(String md5){
		// An exact, case-sensitive string match, so MD5 hex strings must use the same letter case
		// on both sides.
		return this._fullFileMD5.equals(md5);
	}

}
