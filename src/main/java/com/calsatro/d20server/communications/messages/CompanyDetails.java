/*
 * Holds a company's ID, its name and the user IDs associated with it, and formats them as a single
 * line.
 */
package com.calsatro.d20server.communications.messages;

import com.calsatro.common.ObjectLibrary;

import java.io.Serializable;
import java.util.List;

public class CompanyDetails implements Serializable {
	private int _id;
	private String _name;
	/**
	 * This list is stored and returned by reference, so changes made through getUserIDs also show
	 * up here.
	 */
	private List<Integer> _userIDs;
	
	public CompanyDetails(int id, String name, List<Integer> userIDs){
		this._id=id;
		this._name=name;
		this._userIDs=userIDs;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getCompanyName(){
		return this._name;
	}
	
	public List<Integer> getUserIDs() {
		return _userIDs;
	}
	
	public boolean hasId(){
		// An ID of zero or below counts as not yet assigned.
		return this._id > 0;
	}
	
	@Override
	public String toString() {
		StringBuilder buf=new StringBuilder(64);
		// A null user list prints as nothing after the label. For example, id 4, name "X" and
		// users [1,2] give "ID: 4, name: X, Associated UserIDs: 1, 2".
		buf.append("ID: ").append(this._id).append(", name: ").append(this._name).append(", Associated UserIDs: ").append(this._userIDs==null?"":ObjectLibrary.formatCollection(this._userIDs, ", "));
		return buf.toString();
	}
}
