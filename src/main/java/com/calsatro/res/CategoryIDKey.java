/*
 * Holds a mutable category and short ID pair with value equality, so it can serve as a map key;
 * the no-argument constructor starts it at the unknown markers, a null category and ID -1.
 */
package com.calsatro.res;

/**
 * Key pairing a category with a short ID.
 */
public class CategoryIDKey
	{
	public static final String UNKNOWN_CATEGORY = null;
	public static final short UNKNOWN_ID = -1;
	
	private String _category;
	private short _id;
	
	public CategoryIDKey(){
		_category = UNKNOWN_CATEGORY;
		_id = UNKNOWN_ID;
	}
	public CategoryIDKey(String category, short id){
		_category = category;
		_id = id;
	}

	public String getCategory()
		{
		return _category;
		}

	/**
	 * The setters change the values that equals and hashCode use, so don't change a key while it
	 * sits in a hash-based collection.
	 */
	public void setCategory(String category)
		{
		_category = category;
		}

	public short getID()
		{
		return _id;
		}

	public void setID(short id)
		{
		_id = id;
		}

	@Override
	public boolean equals(Object other){
		if( other==null || (!(other instanceof CategoryIDKey))) return false;
		
		CategoryIDKey key = (CategoryIDKey)other;
		// Keys are equal when the IDs match and the categories are both null or equal, with letter
		// case counted.
		return _id==key._id && ((_category==null)?(key._category==null):(_category.equals(key._category)));
	}

	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		
		result = prime * result + _id;
		// Lowercasing still gives equal keys equal hashes, but keys that differ only in letter
		// case share a hash while staying unequal.
		result = prime * result + ((_category == null) ? 0 : _category.toLowerCase().hashCode());
		
		return result;
	}

	@Override
	public String toString(){
		// A default key prints as "null:-1".
		return _category+":"+Short.toString(_id);
	}
	}
